/*
 * Spinner that draws a rounded background and twelve radial strokes whose opacity steps around the
 * circle. A repeating linear ValueAnimator counts from 12 down to 1 every 1500 ms. Each new
 * integer triggers a redraw, and onDraw turns that value into an alpha for each stroke. show and
 * hide start and cancel the animator, and detaching pauses it until the next attach.
 */
package com.daldatia.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.daldatia.R;

/**
 * 自定义Loading图
 */
@SuppressLint("ViewConstructor")
public class CHLoading extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Loading背景的颜色
     */
    public int mBgColor;
    /**
     * Loading背景的圆角
     */
    public float mBgRadius;
    public Context mContext;
    /**
     * 中间小竖线的颜色
     */
    public int mLineColor;
    /**
     * 小竖线的宽度
     */
    public int mLineWidth;
    /**
     * 小竖线的长度
     */
    public int mLineLength;
    public RectF rectF = new RectF();
    public int mCenterX;
    public int mCenterY;
    public ValueAnimator mAnimator;
    public int mValue;
    public int mLastValue;
    public Paint mPaint;
    public int mDuration;
    /**
     * Records whether the animator was running when the view detached, so that attaching again can
     * resume it.
     */
    private boolean mRunningBeforeDetach;

    public CHLoading(Context context) {
        this(context, null);
    }

    public CHLoading(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
        // initPaint must run first because it sets mDuration, which initAnimator reads; in the
        // other order the animator would get a duration of 0.
        initAnimator();
    }

    /**
     * 初始化属性动画
     */
    private void initAnimator() {
        // The value goes 12, 11, ... 1 and then restarts at 12, which moves the brightest stroke
        // one step per change.
        mAnimator = ValueAnimator.ofInt(12, 1);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(this);
    }

    private void initPaint() {
        mDuration = 1500;
        mBgColor = mContext.getResources().getColor(R.color.loading_bg_color);
        mLineColor = Color.WHITE;
        // getDimension returns pixels for the current density. The stroke sizes are truncated to
        // whole pixels.
        mBgRadius = mContext.getResources().getDimension(R.dimen.dp_22);
        mLineWidth = (int) mContext.getResources().getDimension(R.dimen.dp_3);
        mLineLength = (int) mContext.getResources().getDimension(R.dimen.dp_11);
        mPaint = new Paint();
        // 打开抗锯
        mPaint.setAntiAlias(true);
        //画实心
        mPaint.setStyle(Paint.Style.FILL);
        //设置画笔两端显示的效果
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void hide() {
        setVisibility(GONE);
        mAnimator.cancel();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mValue = (int) animation.getAnimatedValue();
        // Redrawing only when the integer changes gives 12 redraws per 1500 ms cycle, about one
        // every 125 ms, however often the animator calls back.
        if (mValue != mLastValue) {
            postInvalidate();
            mLastValue = mValue;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画背景
        mPaint.setColor(mBgColor);
        // rectF and the center come from onMeasure, so the background fills the whole measured
        // box.
        canvas.drawRoundRect(rectF, mBgRadius, mBgRadius, mPaint);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
        //画12根竖线，每根都要改变透明度
        for (int j = 0; j < 12; ++j) {
            //设置透明度
            int alpha = ((j - 1 + mValue) % 12) * 255 / 12;
            // The alpha is ((j - 1 + mValue) % 12) * 255 / 12. With mValue 12, stroke 0 gets 11 *
            // 255 / 12 = 233 and stroke 1 gets 0, so a fully transparent slot follows the
            // brightest stroke.
            mPaint.setAlpha(alpha);
            // Each stroke runs from mLineLength + mLineWidth/2 to 2 * mLineLength above the
            // center. Twelve 30-degree rotations add up to 360, which leaves the canvas back where
            // it started.
            canvas.drawLine(mCenterX, mCenterY - mLineLength - mLineWidth / 2.0F,
                                            mCenterX, mCenterY- mLineLength * 2, mPaint);
            //每次旋转30度
            canvas.rotate(30, mCenterX, mCenterY);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The center is the midpoint of the measured size, with integer division; for example, a
        // width of 101 gives 50.
        mCenterX = width / 2;
        mCenterY = height / 2;
        rectF.set(0,0, width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator restarts only if it was running before detaching and the view is still
        // visible, so a spinner hidden meanwhile stays stopped.
        if (mRunningBeforeDetach && mAnimator != null && getVisibility() == VISIBLE) {
            mAnimator.start();
        }
        mRunningBeforeDetach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // The running state must be read before cancel, because cancel stops the animator.
            mRunningBeforeDetach = mAnimator.isStarted();
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Rebuilds the animator if it is missing, then starts it. Calling start again restarts the
        // cycle from 12.
        if (mAnimator == null) {
            initAnimator();
        }
        mAnimator.start();
    }
}
