/*
 * Builds a confirm dialog with a title, a message and a cancel/confirm button pair, all laid out
 * in code instead of from XML. The Builder collects texts, colors and listeners, and build hands
 * them to the constructor, which copies them into fields. Views are created only in onCreate, so
 * the texts and colors are fixed from that point. The listeners are read at click time, so the
 * dialog's own setters still take effect after it is shown.
 */
package com.dalmeria.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.core.utils.DisplayUtils;

public class CustomDialog extends AlertDialog {

    private String mTitle;
    private String mContent;

    private String mCancelBtnText;
    private String mSureBtnText;

    /**
     * Plain ints with no default, so a button whose color was never set on the Builder gets 0,
     * which as an ARGB value is fully transparent.
     */
    int mSureBtnTextColor;
    int mCancelBtnTextColor;

    private View.OnClickListener mOnCancelListener;
    private View.OnClickListener mOnSureListener;

    private TextView mTitleTV;
    private TextView mContentTV;

    private CustomButton mCancelBtn;
    private CustomButton mSureBtn;

    private GradientDrawable mGradientDrawable;

    /**
     * Only copies values; no view exists until onCreate runs on first show, so mTitleTV and the
     * buttons are null before then.
     */
    public CustomDialog(Builder builder) {
        super(builder.mContext);
        this.mTitle = builder.mTitle;
        this.mContent = builder.mContent;
        this.mCancelBtnText = builder.mCancelBtnText;
        this.mSureBtnText = builder.mSureBtnText;
        this.mCancelBtnTextColor = builder.mCancelBtnTextColor;
        this.mSureBtnTextColor = builder.mSureBtnTextColor;
        this.mOnCancelListener = builder.mOnCancelListener;
        this.mOnSureListener = builder.mOnSureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getContext());
    }

    private void initView(Context context) {
        // White card with rounded corners of DisplayUtils.dip2px(context, 13), used as the
        // background of the vertical root layout.
        mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        mGradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, 13));
        LinearLayout contentLinearLyout = new LinearLayout(context);
        contentLinearLyout.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices take the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentLinearLyout.setBackground(mGradientDrawable);
        } else {
            contentLinearLyout.setBackgroundDrawable(mGradientDrawable);
        }
        // Width is fixed at DisplayUtils.dip2px(context, 300) and height wraps the title, message
        // and button row, so long text makes the dialog taller, not wider.
        FrameLayout.LayoutParams layoutParamsContent = new FrameLayout.LayoutParams(DisplayUtils.dip2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentLinearLyout, layoutParamsContent);

        // 标题
        mTitleTV = new TextView(context);
        mTitleTV.setTextSize(16);
        mTitleTV.setTextColor(Color.parseColor("#333333"));
        mTitleTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.gravity = Gravity.CENTER;
        layoutParamsTitle.topMargin = DisplayUtils.dip2px(context, 20);
        contentLinearLyout.addView(mTitleTV, layoutParamsTitle);
        mTitleTV.setText(mTitle);

        // 提示文案
        mContentTV = new TextView(context);
        mContentTV.setTextSize(14);
        mContentTV.setTextColor(Color.parseColor("#333333"));
        mContentTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // MATCH_PARENT width minus 18 on each side lets multi-line message text wrap inside the
        // card, while the title only wraps its own text.
        LinearLayout.LayoutParams layoutParamsContentTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsContentTV.gravity = Gravity.CENTER;
        layoutParamsContentTV.topMargin = DisplayUtils.dip2px(context, 20);
        layoutParamsContentTV.leftMargin = DisplayUtils.dip2px(context, 18);
        layoutParamsContentTV.rightMargin = DisplayUtils.dip2px(context, 18);
        contentLinearLyout.addView(mContentTV, layoutParamsContentTV);
        mContentTV.setText(mContent);

        /* 按钮 */
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParamsButtonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsButtonLayout.topMargin = DisplayUtils.dip2px(context, 20);
        contentLinearLyout.addView(buttonLayout, layoutParamsButtonLayout);

        mCancelBtn = new CustomButton(context);
        mCancelBtn.setTextSize(15);
        mCancelBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mCancelBtn.setTextColor(mCancelBtnTextColor);
        mCancelBtn.setGravity(Gravity.CENTER);
        // The same color goes to both setTextColor and setTextColori, so the button shows the
        // Builder's color either way.
        mCancelBtn.setTextColori(mCancelBtnTextColor);
        mCancelBtn.setFillet(true);
        int dp11 = DisplayUtils.dip2px(context, 11);
        // Only the last pair of radii is non-zero here, while the confirm button uses only the
        // third pair, so the two buttons get mirrored corners.
        mCancelBtn.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, dp11, dp11});
        // Fully transparent at rest so the white card shows through; the selected state uses a
        // light black tint.
        mCancelBtn.setBackColor(Color.parseColor("#00000000"));
        mCancelBtn.setBackColorSelected(Color.parseColor("#0F000000"));
        // Zero width with weight 1 on both buttons splits the row into two equal halves, cancel on
        // the left and confirm on the right.
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(
                0, DisplayUtils.dip2px(context, 48), 1);
        cancelLayoutParams.gravity = Gravity.CENTER;
        buttonLayout.addView(mCancelBtn, cancelLayoutParams);
        mCancelBtn.setText(mCancelBtnText);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the dialog is already closing when the
                // callback runs, and a null listener only dismisses.
                dismiss();
                if (mOnCancelListener != null){
                    mOnCancelListener.onClick(v);
                }
            }
        });

        mSureBtn = new CustomButton(context);
        mSureBtn.setTextSize(15);
        mSureBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mSureBtn.setTextColor(mSureBtnTextColor);
        mSureBtn.setGravity(Gravity.CENTER);
        mSureBtn.setTextColori(mSureBtnTextColor);
        mSureBtn.setFillet(true);
        mSureBtn.setCornerRadii(new float[]{0, 0, 0, 0, dp11, dp11, 0, 0});
        mSureBtn.setBackColor(Color.parseColor("#00000000"));
        mSureBtn.setBackColorSelected(Color.parseColor("#0F000000"));
        LinearLayout.LayoutParams sureLayoutParams = new LinearLayout.LayoutParams(
                0, DisplayUtils.dip2px(context, 48), 1);
        sureLayoutParams.gravity = Gravity.CENTER;
        buttonLayout.addView(mSureBtn, sureLayoutParams);
        mSureBtn.setText(mSureBtnText);
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSureListener != null){
                    mOnSureListener.onClick(v);
                }
            }
        });
    }

    /**
     * 取消监听
     */
    public CustomDialog setOnCancelListener(View.OnClickListener listener) {
        // Replaces any listener set through the Builder; the click handler reads this field when
        // clicked, so a call after show still applies.
        this.mOnCancelListener = listener;
        return this;
    }

    /**
     * 确认监听
     */
    public CustomDialog setOnSureListener(View.OnClickListener listener) {
        this.mOnSureListener = listener;
        return this;
    }

    /**
     * Holds every value that the CustomDialog constructor copies; any setter left uncalled leaves
     * null text, a 0 color or no listener.
     */
    public static class Builder {

        public Context mContext;

        public String mTitle;
        public String mContent;

        public String mCancelBtnText;
        public String mSureBtnText;

        int mCancelBtnTextColor;
        int mSureBtnTextColor;

        private View.OnClickListener mOnCancelListener;
        private View.OnClickListener mOnSureListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * 标题
         */
        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * 内容
         */
        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        /**
         * 取消按钮内容
         */
        public Builder setCancelBtnText(String btTxt) {
            this.mCancelBtnText = btTxt;
            return this;
        }

        /**
         * 确定按钮内容
         */
        public Builder setSureBtnText(String btTxt) {
            this.mSureBtnText = btTxt;
            return this;
        }

        /**
         * 取消按钮颜色
         */
        public Builder setCancelBtnTextColor(int cancelBtnTextColor) {
            this.mCancelBtnTextColor = cancelBtnTextColor;
            return this;
        }

        /**
         * 确定按钮颜色
         */
        public Builder setSureBtnTextColor(int sureBtnTextColor) {
            this.mSureBtnTextColor = sureBtnTextColor;
            return this;
        }

        /**
         * 取消按钮点击监听事件
         */
        public Builder setOnCancelListener(View.OnClickListener listener) {
            this.mOnCancelListener = listener;
            return this;
        }

        /**
         * 确认按钮点击监听事件
         */
        public Builder setOnSureListener(View.OnClickListener listener) {
            this.mOnSureListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the Builder's current values; the dialog still has to
         * be shown by the caller.
         */
        public CustomDialog build() {
            return new CustomDialog(this);
        }

    }
}
