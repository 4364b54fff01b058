/*
 * Draws a circular progress ring: a filled center disc, a full background ring and a progress arc
 * that starts at the top. onMeasure works out the ring rectangle and the disc from the measured
 * size, and onDraw reads those values together with mAngle. mAngle is set either directly by
 * setProgress or by the ValueAnimator that start() runs from -360 to 0 over mDuration, so the ring
 * shrinks like a countdown and the listener hears when the angle reaches 0.
 */
package com.daldatia.view.toolview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daldatia.R;

import skin.support.widget.SkinCompatView;

public class CHArcView extends SkinCompatView {

    public Context mContext;
    public Paint mPaint;
    /**
     * Sweep in degrees for the progress arc; negative values sweep counter-clockwise from the top,
     * positive values clockwise.
     */
    public float mAngle = 0;
    public RectF rectF;
    public ValueAnimator mAnimator;
    public OnArcViewListener mOnArcViewListener;
    public int mDuration;//进度条完成动画时间
    public int mCenterX;//中心原X坐标
    public int mCenterY;//中心原Y坐标
    public int mCenterRadius;//中心圆半径


    // attr 属性
    public int mArcWidth;//圆弧宽度
    public int mArcDivideWidth;//圆弧距离控件边缘宽度
    public int mArcColor;//圆弧颜色
    public int mArcBgColor;//圆弧背景颜色
    public int mCenterColor;//中心原颜色

    public interface OnArcViewListener {
        /**
         * 倒计时完成回调
         */
        void onArcAnimationEnd();
    }

    public CHArcView(Context context) {
        this(context, null);
    }

    public CHArcView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Each attribute missing from the layout falls back to the default given below: 10px
        // widths, a blue arc, and a white background and center.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Arc, 0, 0);
        try {
            mArcWidth = typedArray.getDimensionPixelSize(R.styleable.Arc_arc_width, 10);
            mArcDivideWidth = typedArray.getDimensionPixelSize(R.styleable.Arc_arc_divide_width, 10);
            mArcColor = typedArray.getColor(R.styleable.Arc_arc_arc_color, Color.BLUE);
            mArcBgColor = typedArray.getColor(R.styleable.Arc_arc_bg_color, Color.WHITE);
            mCenterColor = typedArray.getColor(R.styleable.Arc_arc_center_color, Color.WHITE);
        } finally {
            typedArray.recycle();
        }
        init();
        initAnimator();
    }

    //初始paint
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);// 圆角端点
        rectF = new RectF();
    }

    //显示动画
    private void initAnimator() {
        // Going from -360 to 0, the progress arc starts as a full counter-clockwise ring and
        // shrinks to nothing.
        mAnimator = ValueAnimator.ofFloat(-360, 0);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                // Completion is detected by the value reaching exactly 0. cancel() in stop()
                // leaves the value where it stopped, so a cancelled countdown does not report
                // completion.
                if ((mAngle == 0) && mOnArcViewListener != null) {
                    mOnArcViewListener.onArcAnimationEnd();
                }
                postInvalidate();
            }
        });

    }

    /**
     * 设置动画时长
     *
     * @param duration
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * 开始加载动画
     */
    public void start() {
        if (mAnimator == null) {
            initAnimator();
        }
        // The duration is applied on every start, so a setDuration call made between runs takes
        // effect; mDuration stays 0 until setDuration is called.
        mAnimator.setDuration(mDuration);
        mAnimator.start();

    }

    /**
     * 取消动画
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 设置圆弧宽度
         */
        mPaint.setStrokeWidth(mArcWidth);
        // The disc is filled, so the stroke width set above only matters for the two STROKE arcs
        // below.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterColor);
        canvas.drawCircle(mCenterX, mCenterY, mCenterRadius, mPaint);

        /**
         * 设置绘制弧的模式
         * STROKE 只在自定义路径上绘制
         * FILL 在自定义路径内绘制
         * FILL_AND_STROKE 在自定义路径内部和自定义路径上绘制
         */
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mArcBgColor);
        // 背景弧
        canvas.drawArc(rectF, 0, 360, false, mPaint);

        // 进度弧
        mPaint.setColor(mArcColor);
        // Angle 270 is the top of the circle in canvas degrees; for example, mAngle -180 draws the
        // left half.
        canvas.drawArc(rectF, 270, mAngle, false, mPaint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 圆弧绘制区
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Insetting by half the stroke keeps the ring inside the bounds: a width of 200 with an
        // arc width of 10 gives a rectangle from 5 to 195.
        int rectSize = mArcWidth / 2;// 第一个画弧矩形的原点
        rectF.set(rectSize, rectSize, width - rectSize, height - rectSize);

        // 中心圆绘制区
        mCenterX = width / 2;
        mCenterY = height / 2;
        // The radius uses the width only and leaves room for the ring and the gap on both sides:
        // (200 - 2*10 - 2*10)/2 = 80.
        mCenterRadius = (width - mArcWidth * 2 - mArcDivideWidth * 2) / 2;
    }

    /**
     * 倒计时动画接口
     *
     * @param callback
     */
    public void setOnArcViewListener(OnArcViewListener callback) {
        this.mOnArcViewListener = callback;
    }

    /**
     * 直接赋值进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // progress*360 is computed in int before the float division; for example, 25 gives 90
        // degrees clockwise from the top.
        mAngle = progress * 360 / 100f;
        postInvalidate();
    }

    /**
     * 设置进度条画笔宽度
     *
     * @param arcWidth
     */
    public void setArcWidth(int arcWidth) {
        // The stroke width changes at the next draw, but the ring rectangle and the disc radius
        // keep the old value until the next measure pass.
        this.mArcWidth = arcWidth;
    }

    /**
     * 距离控件边缘的宽度
     */
    public void setArcDivideWidth(int arcDivideWidth){
        this.mArcDivideWidth = arcDivideWidth;
    }
    /**
     * 设置进度条颜色
     *
     * @param arcColor 进度弧颜色
     */
    public void setArcColor(int centerColor,int arcColor,int arcBgColor) {
        this.mCenterColor = centerColor;
        this.mArcColor = arcColor;
        this.mArcBgColor = arcBgColor;
        postInvalidate();
    }
}
