/*
 * Draws a microphone icon at the left and, while the mic is open, three round-capped bars to its
 * right that grow taller from left to right. onMeasure sets the icon rectangle, bar width and
 * usable height that the bar geometry reads, so it must run before onDraw. setIndex picks how many
 * bars take the skin colour, openMic swaps icons and shows or hides the bars, and setMicIcon shows
 * another icon with the bars hidden.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.daldatia.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatView;

public class VolumeView extends SkinCompatView {
    public Context mContext;
    public Paint mPaint;
    public int mLineWidth = 5;
    public static final int TOTAL_LINE = 3;
    /**
     * Share of the usable height added per bar, roughly 0.2, so bars 1 to 3 are about 20, 40 and
     * 60 percent of it tall.
     */
    public double mStep = 0.19999999999999998;
    public int mPrecess = 1;
    public int mHeight;
    public int mMicWidth;
    public boolean openMic = true;
    public RectF mBitmapRect;
    public Bitmap mBitmap;
    public Bitmap mMicOpenBitmap;
    public Bitmap mMicCloseBitmap;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void drawLine(int index, Canvas canvas) {
        int col = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        // Bars with index up to mPrecess use the skin colour and the rest white; the default of 1
        // lights only the first bar.
        int color = index > mPrecess ? mContext.getResources().getColor(R.color.white) : col;
        this.mPaint.setColor(color);
        canvas.drawLine(getLeft(index), getTop(index), getLeft(index), getBottom(index), mPaint);
    }

    private int getBottom(int index) {
        // Adds the bar length back to its top, so every bar ends at the same bottom, about one bar
        // width above the usable height.
        return (int) (getTop(index) + mHeight * index * mStep - mLineWidth / 2);
    }

    private int getLeft(int index) {
        // Bars start 5 px right of the icon and repeat every two bar widths.
        return mLineWidth / 2 + mMicWidth + 5 + (index - 1) * (mLineWidth + mLineWidth);
    }

    private int getTop(int index) {
        return (int) (mHeight - mHeight * index * mStep - mLineWidth / 2);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapRect = new RectF();

        Drawable tempDrawable4 = SkinCompatResources.getDrawable(mContext, R.mipmap.icon_video_open_mic);
        Drawable tempDrawable5 = SkinCompatResources.getDrawable(mContext, R.mipmap.icon_video_close_mic);
        // Both mic drawables must be bitmap drawables, since they are cast here.
        mMicOpenBitmap = ((BitmapDrawable)tempDrawable4).getBitmap();
        mMicCloseBitmap = ((BitmapDrawable)tempDrawable5).getBitmap();

        mBitmap = mMicOpenBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
        }
        if (!openMic) {
            return;
        }
        for (int i = 1; i <= TOTAL_LINE; i++) {
            drawLine(i, canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        this.mHeight = getMeasuredHeight();
        this.mMicWidth = mHeight * 15 / 19;
        // The icon takes 15/19 of the height as width; the rest, less a 5 px gap, is split into
        // five bar widths. E.g. 60 x 38 gives a 30 px icon and (60 - 30 - 5) / 5 = 5 px bars
        // centred at x 37, 47 and 57.
        this.mLineWidth = (width - mMicWidth - 5) / (TOTAL_LINE + 2);
        mPaint.setStrokeWidth(mLineWidth);
        mBitmapRect.set(0, 0, mMicWidth, mHeight);
        // The icon rectangle was set from the full height first, so only the bars lose these 5 px.
        mHeight = mHeight - 5;
    }

    public void setIndex(int index) {
        // Skips the redraw when the level has not changed.
        if (mPrecess == index) {
            return;
        }
        mPrecess = index;
        postInvalidate();
    }

    public void openMic(boolean open) {
        mBitmap = open ? mMicOpenBitmap : mMicCloseBitmap;
        openMic = open;
        postInvalidate();
    }

    public void setMicIcon(int mipmap) {
        mBitmap = BitmapFactory.decodeResource(getResources(), mipmap);
        openMic = false;
        postInvalidate();
    }
}
