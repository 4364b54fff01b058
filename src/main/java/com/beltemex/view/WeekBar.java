/*
 * Draws seven day labels in equal columns across the view's padded content area, after the normal
 * text drawing. It uses the view's own paint, which the constructor sets to centred alignment and
 * a colour resource.
 */
package com.beltemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.quabetra.R;

public class WeekBar extends AppCompatTextView {

    public String[] days = {"日", "一", "二", "三", "四", "五", "六"};
    public TextPaint textPaint = getPaint();

    public WeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(context.getResources().getColor(R.color.pub_grey));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int widthSize = getMeasuredWidth() - right - left;
        int heightSize = getMeasuredHeight() - top - bottom;

        for (int i = 0; i < days.length; i++) {
            // Multiplying before dividing spreads the integer remainder: 703 px of content gives
            // edges at 0, 100, 200, 301, 401, 502, 602 and 703, so the last cell ends exactly at
            // the content edge.
            Rect rect = new Rect(i * widthSize / days.length + left, top, (i + 1) * widthSize / days.length + left, top + heightSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float top1 = fontMetrics.top;
            float bottom1 = fontMetrics.bottom;
            // FontMetrics top is negative, so subtracting the mean of top and bottom centres the
            // glyph box; top -40 and bottom 10 put the baseline 15 px below the cell centre.
            int baseLineY = (int) (rect.centerY() - top1 / 2 - bottom1 / 2);
            canvas.drawText(days[i], rect.centerX(), baseLineY, textPaint);
        }
    }
}
