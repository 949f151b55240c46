/*
 * Shows a round grey label that counts down seconds and closes its host Activity when the count
 * reaches zero or when it is tapped. addLayout creates it with a count of 3 and pins it to the
 * top-right of a RelativeLayout. onResume and onPause start and stop the one-second ticks that run
 * posts to itself through the shared Handler.
 */
package com.dalmeria.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeria.core.utils.ToolsUtils;

public class CountDownView extends TextView implements java.lang.Runnable {
    /**
     * Seconds left to show. addLayout sets it to 3; a view built only through the constructor
     * keeps 0, so its first tick shows "0s" and finishes at once.
     */
    private int mIndex;
    private Handler mHandler = new Handler();
    private Paint mPaint = new Paint();

    public CountDownView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFCCCCCC);

        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(getResources().getColor(android.R.color.white));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops pending ticks so no later run fires after this finish; the cast needs the
                // view's context to be an Activity.
                mHandler.removeCallbacksAndMessages(null);
                ((Activity) getContext()).finish();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save(); //方法用于保存画布当前状态
        // Drawn before super.onDraw so the text lands on top of the circle; with addLayout's
        // square size, a radius of half the width fills the view edge to edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
        canvas.restore(); //方法用于回退到save()之前的画布状态
        super.onDraw(canvas);
    }

    public static final CountDownView addLayout(final Context context, ViewGroup parent) {
        CountDownView countDownView = new CountDownView(context);
        countDownView.mIndex = 3;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ToolsUtils.dis2px(context, 35), ToolsUtils.dis2px(context, 35));
        layoutParams.rightMargin = ToolsUtils.dis2px(context, 25);
        layoutParams.topMargin = ToolsUtils.dis2px(context, 25);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(countDownView, layoutParams);
        return countDownView;
    }

    private void start(long time) {
        if (mHandler != null) {
            mHandler.postDelayed(this, time);
        }
    }

    public void onResume() {
        start(0);
    }

    /**
     * Only removes pending ticks and leaves mIndex alone, so a later onResume carries on from the
     * remaining count.
     */
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        // From 3 this shows 3s, 2s and 1s a second apart, then 0s, and that fourth run finishes
        // the Activity; each tick is posted before the decrement.
        setText(mIndex + "s");
        if (mIndex > 0) {
            start(1000L);
            mIndex--;
        } else {
            ((Activity) getContext()).finish();
        }
    }
}
