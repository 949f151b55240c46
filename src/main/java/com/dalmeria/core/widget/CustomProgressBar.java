/*
 * Draws a horizontal progress bar as two filled rounded rectangles: a grey track the full size of
 * the view and a red bar whose width tracks progress out of 100. setProgress and onSizeChanged
 * both rebuild the bar rectangle from the stored progress and the view size. So a value set before
 * layout, when the width is still 0, is redrawn at the right length once the size is known.
 */
package com.dalmeria.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomProgressBar extends View {
    private float mCurrentProgress = 0f;
    /**
     * Half the view height, used for both corner radii so each end of the track and the bar is a
     * full semicircle.
     */
    private float mRadius = 0f;

    private int mHeight;
    private int mWidth;
    private Paint mProgressPaint;
    private Paint mBackgroundPaint;
    private RectF mBgRectF=new RectF();
    private RectF mProgressRectF=new RectF();

    public CustomProgressBar(Context context) {
        super(context);
        this.init(); //初始化进度与背景画笔
    }

    private void init() {
        mProgressPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#EA4C43"));

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackgroundPaint.setColor(Color.parseColor("#EFEFEF"));
    }

    public void setProgress(int progress) {
        // Compares the float field to the int argument, so repeating the same value skips the
        // rebuild and the redraw.
        if (mCurrentProgress == progress) return; //判断当前的进度与之前进度是否相等 如果相等  直接返回
        mCurrentProgress = progress;
        mProgressRectF.left=0;
        mProgressRectF.top=0;
        // Progress is not clamped: 40 on a 500-pixel-wide view gives right = 0.4 * 500 = 200,
        // while 150 would run past the right edge.
        mProgressRectF.right=(mCurrentProgress/100f)*mWidth;
        mProgressRectF.bottom=mHeight;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth=getWidth();
        mHeight=getHeight();
        mRadius=h/2f;
        mBgRectF.left = 0;
        mBgRectF.right = mBgRectF.left + getMeasuredWidth();
        mBgRectF.top = 0;
        mBgRectF.bottom = mBgRectF.top + getMeasuredHeight();

        // Recomputed here because a setProgress call made before layout used a width of 0 and left
        // the bar empty.
        mProgressRectF.left=0;
        mProgressRectF.top=0;
        mProgressRectF.right=(mCurrentProgress/100f)*mWidth;
        mProgressRectF.bottom=mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background goes first so the progress bar paints over the track.
        drawBackground(canvas);
        drawForeground(canvas);
    }

    protected void drawForeground(Canvas canvas) {
        canvas.drawRoundRect(mProgressRectF, mRadius, mRadius, mProgressPaint);
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawRoundRect(mBgRectF, mRadius, mRadius, mBackgroundPaint);
    }
}
