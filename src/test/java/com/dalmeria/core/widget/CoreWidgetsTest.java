package com.dalmeria.core.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreWidgetsTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static TextView find(CustomDialog d, String text) {
        List<TextView> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), views);
        for (TextView t : views) if (text.contentEquals(t.getText())) return t;
        throw new AssertionError("not shown: " + text);
    }

    private static int colorOf(View v) {
        return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void dialogShowsTextsAndButtonsDismissAndNotify() {
        Activity a = activity();
        List<String> fired = new ArrayList<>();
        CustomDialog d = new CustomDialog.Builder(a).setTitle("Title").setContent("Body")
                .setSureBtnText("OK").setCancelBtnText("No")
                .setOnSureListener(v -> fired.add("sure")).setOnCancelListener(v -> fired.add("cancel")).build();
        d.show();
        find(d, "Title");
        find(d, "Body");
        CustomButton sure = (CustomButton) find(d, "OK");
        CustomButton cancel = (CustomButton) find(d, "No");

        float r = (int) (a.getResources().getDisplayMetrics().density * 11 + 0.5f);
        assertArrayEquals(new float[]{0, 0, 0, 0, r, r, 0, 0},
                ((GradientDrawable) sure.getBackground().getCurrent()).getCornerRadii(), 0f);
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, r, r},
                ((GradientDrawable) cancel.getBackground().getCurrent()).getCornerRadii(), 0f);
        assertEquals(0x00000000, colorOf(sure));
        sure.setPressed(true);
        assertEquals(0x0F000000, colorOf(sure));
        sure.setPressed(false);
        assertEquals(0x00000000, colorOf(sure));

        sure.performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("sure"), fired);

        fired.clear();
        CustomDialog d2 = new CustomDialog.Builder(a).setCancelBtnText("Back")
                .setOnCancelListener(v -> fired.add("cancel")).setOnSureListener(v -> fired.add("sure")).build();
        d2.show();
        find(d2, "Back").performClick();
        assertFalse(d2.isShowing());
        assertEquals(Arrays.asList("cancel"), fired);
    }

    @Test
    public void countDownTicksEachSecondThenFinishesOrFinishesOnClick() {
        Activity a = activity();
        RelativeLayout parent = new RelativeLayout(a);
        a.setContentView(parent);
        CountDownView v = CountDownView.addLayout(a, parent);
        v.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3s", v.getText().toString());
        for (String s : new String[]{"2s", "1s", "0s"}) {
            assertFalse(a.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(s, v.getText().toString());
        }
        assertTrue(a.isFinishing());

        Activity b = activity();
        RelativeLayout p2 = new RelativeLayout(b);
        CountDownView v2 = CountDownView.addLayout(b, p2);
        v2.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        v2.performClick();
        assertTrue(b.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3s", v2.getText().toString());
    }

    @Test
    public void progressBarDrawsHalfForegroundOverFullBackground() {
        CustomProgressBar bar = new CustomProgressBar(activity());
        bar.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 20);
        bar.setProgress(50);
        List<String> calls = new ArrayList<>();
        bar.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
                calls.add(r.toShortString() + " " + rx + "/" + ry + " #" + Integer.toHexString(p.getColor()));
            }
        });
        assertEquals(Arrays.asList(
                "[0.0,0.0][200.0,20.0] 10.0/10.0 #ffefefef",
                "[0.0,0.0][100.0,20.0] 10.0/10.0 #ffea4c43"), calls);
    }
}
