/*
 * Lays out Config.COLORS in a grid of COLUMNS columns, each cell 28 dp square, and sizes itself
 * from the colour count. onTouchEvent maps a tap's position to a cell index. The palette keeps two
 * indices: cleanDefaultColor forgets the picked colour but leaves its ring drawn until
 * changeColorSelect copies the default back into the marked index.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quabetra.Config;

/**
 * Palette of the pen colours in Config.COLORS, COLUMNS swatches a row. A tap picks a colour: it
 * becomes the default (defaultIndex) and the marked one (mSelectIndex), and the listener gets it.
 */
public class ColorSelectorView extends View {

    public static final int COLUMNS = 8;

    // 选中的默认颜色，小于0表示没有
    public int defaultIndex = -1;
    // 标记的颜色，小于0表示没有
    public int mSelectIndex = -1;
    public int mCellSize;
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnClickColorListener mListener;

    public ColorSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 28 dp converted to pixels. Every position and size below is a multiple of this value.
        mCellSize = (int) (28 * context.getResources().getDisplayMetrics().density);
    }

    public void setColorSelectResultListen(OnClickColorListener listener) {
        this.mListener = listener;
    }

    /**
     * 重新标记当前的默认颜色
     */
    public void changeColorSelect() {
        mSelectIndex = defaultIndex;
        invalidate();
    }

    /**
     * 清除默认颜色
     */
    public void cleanDefaultColor() {
        defaultIndex = -1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds the row count up. For 24 colours and 8 columns that is (24 + 7) / 8 = 3 rows.
        int rows = (Config.COLORS.length + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(resolveSize(COLUMNS * mCellSize, widthMeasureSpec), resolveSize(rows * mCellSize, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Swatch radius is 0.35 of a cell. The ring below is 0.48 of a cell and is drawn first, so
        // the swatch covers its centre and leaves a grey band.
        float radius = mCellSize * 0.35f;
        for (int i = 0; i < Config.COLORS.length; i++) {
            // For i = 10 this gives column 2 and row 1, so the centre is at (2.5, 1.5) cells.
            float cx = (i % COLUMNS + 0.5f) * mCellSize;
            float cy = (i / COLUMNS + 0.5f) * mCellSize;
            // The marked colour gets a grey ring around it.
            if (i == mSelectIndex) {
                mPaint.setColor(Color.GRAY);
                canvas.drawCircle(cx, cy, mCellSize * 0.48f, mPaint);
            }
            mPaint.setColor(Color.parseColor(Config.COLORS[i]));
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap at (2.5, 1.2) cells gives row 1, column 2, so index 1 * 8 + 2 = 10.
            int index = (int) (event.getY() / mCellSize) * COLUMNS + (int) (event.getX() / mCellSize);
            // The x bound stops a tap right of the last column from giving column 8 and wrapping
            // to the next row's first colour.
            if (event.getX() < COLUMNS * mCellSize && index >= 0 && index < Config.COLORS.length) {
                defaultIndex = index;
                mSelectIndex = index;
                invalidate();
                if (mListener != null) {
                    // The listener receives the parsed colour int, not the "#RRGGBB" string.
                    mListener.onClickColor(Color.parseColor(Config.COLORS[index]));
                }
            }
        }
        // Every event is consumed, including ACTION_DOWN, which is what lets the later ACTION_UP
        // reach this view.
        return true;
    }

    public interface OnClickColorListener {
        void onClickColor(int color);
    }
}
