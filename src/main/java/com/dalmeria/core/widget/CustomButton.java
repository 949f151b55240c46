/*
 * Button whose background is rebuilt as a pressed/default state list of solid shapes every time a
 * style setter runs. Each setter stores one field and calls updateBackground, so setters work in
 * any order and the last call reflects every stored value. Colors stay 0 until set. Corners are
 * rounded only when fillet is on and radii are set.
 */
package com.dalmeria.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

public class CustomButton extends Button {
    private boolean mFillet;
    private float[] mCornerRadii;
    private int mBackColor;
    private int mBackColorSelected;

    public CustomButton(Context context) {
        super(context);
    }

    /**
     * 文字颜色 按下状态同色
     */
    public void setTextColori(int color) {
        // The pressed state and the empty default state map to the same color, so pressing leaves
        // the text color unchanged.
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{color, color}));
    }

    /**
     * 是否圆角
     */
    public void setFillet(boolean fillet) {
        mFillet = fillet;
        updateBackground();
    }

    /**
     * 四个角的圆角半径 共8个值
     */
    public void setCornerRadii(float[] cornerRadii) {
        // The array is kept by reference and handed to GradientDrawable, which expects eight
        // values, two per corner.
        mCornerRadii = cornerRadii;
        updateBackground();
    }

    /**
     * 默认背景色
     */
    public void setBackColor(int backColor) {
        mBackColor = backColor;
        updateBackground();
    }

    /**
     * 按下时背景色
     */
    public void setBackColorSelected(int backColorSelected) {
        mBackColorSelected = backColorSelected;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come first, because StateListDrawable picks the first matching
        // entry and the empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createDrawable(mBackColorSelected));
        drawable.addState(new int[]{}, createDrawable(mBackColor));
        setBackground(drawable);
    }

    private GradientDrawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // With fillet off or radii null, the shape keeps square corners.
        if (mFillet && mCornerRadii != null) {
            drawable.setCornerRadii(mCornerRadii);
        }
        return drawable;
    }
}
