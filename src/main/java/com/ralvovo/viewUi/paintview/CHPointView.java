/*
 * Draws one round color swatch: a filled circle in mColor over a white circle whose radius is 3 px
 * larger, both centered in the view's measured size. setColor and setRadius update the fields and
 * post a redraw, so they may be called off the UI thread.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralvovo.R;

public class CHPointView extends View {

    public int mRectWidth = 60;
    public int mRectHeight = 60;

    /**
     * Dot radius in pixels; setRadius halves a diameter by integer division, so 15 gives 7, and
     * the white ring is drawn at 7 + 3 = 10.
     */
    public int mRadius = 10;
    public Context mContext;
    public Paint mPaint;
    public int mColor;

    public CHPointView(Context context) {
        this(context,null);
    }

    public CHPointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CHPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mColor = mContext.getResources().getColor(R.color.draw_yellow);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // white ring behind the colored dot
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mRectWidth/2, mRectHeight/2, mRadius + 3, mPaint);
        mPaint.setColor(mColor);
        canvas.drawCircle(mRectWidth/2, mRectHeight/2, mRadius , mPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the measured size so onDraw centers on it; 60 by 60 gives a center of (30, 30).
        mRectWidth = getMeasuredWidth();
        mRectHeight = getMeasuredHeight();
    }

    public void setColor(int color) {
        mColor = color;
        postInvalidate();
    }

    public void setRadius(int diameter) {
        mRadius = diameter / 2;
        postInvalidate();
    }
}
