/*
 * Draws a level meter of 35 thin vertical bars spread across the view's width. onMeasure must run
 * before drawing, since it sets the height and the gap between bars that onDraw reads. setVolume
 * turns a 0–255 volume into how many bars, from the left, are painted blue rather than white, then
 * schedules a redraw.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.daldatia.R;

public class MicCheckView extends View {
    public static final int TOTAL_LINE = 35;
    public Context mContext;
    public Paint mPaint;
    public int mLineWidth;
    public int mSpaceWidth;
    public int mHeight;
    public int mProgress;

    public MicCheckView(Context context) {
        this(context, null);
    }

    public MicCheckView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void drawLine(int index, Canvas canvas) {
        int blue = ContextCompat.getColor(mContext, R.color.blue_btn);
        int white = ContextCompat.getColor(mContext, R.color.white);
        // Bars with index up to mProgress are blue, so a progress of 0 leaves every bar white and
        // 35 turns them all blue.
        int color = index > mProgress ? white : blue;
        this.mPaint.setColor(color);
        canvas.drawLine(getX(index), 5, getX(index), mHeight - 5, mPaint);
    }

    private int getX(int index) {
        // Centre x of a bar, counting from 1; with the gap from onMeasure the first centre sits
        // half a bar width in and the last lands near the right edge.
        return (index - 1) * (mLineWidth + mSpaceWidth) + mLineWidth / 2;
    }

    private void init() {
        // 计算线条的宽度
        this.mLineWidth = (int) mContext.getResources().getDimension(R.dimen.dp_3);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mLineWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i <= TOTAL_LINE; i++) {
            drawLine(i, canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.mHeight = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Shares the width left after the bars among the 34 gaps; e.g. width 350 and bar width 6
        // give (350 - 210) / 34 = 4 px.
        this.mSpaceWidth = (width - mLineWidth * TOTAL_LINE) / (TOTAL_LINE - 1);
    }

    public void setVolume(int volume) {
        // E.g. volume 128 gives 128 / 255 * 35 = 17.56, truncated to 17 blue bars.
        int progress = (int) (volume / 255.0F * TOTAL_LINE);
        mProgress = progress;
        postInvalidate();
    }
}
