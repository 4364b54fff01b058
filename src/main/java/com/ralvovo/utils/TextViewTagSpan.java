/*
 * Replaces a text range with a tag: a rounded rectangle drawn behind the text, with the text
 * centred inside it. getSize measures the text with the span's own paint and stores the total
 * width, which computeRect reads during draw, so draw relies on an earlier getSize for the same
 * text. The background uses the paint passed in by the caller, while the label uses the span's own
 * paint.
 */
package com.ralvovo.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public class TextViewTagSpan extends ReplacementSpan {

    public Paint.Style style;
    public Paint paint;
    public int width;
    public int backgroundColor;
    public int cornerRadius;
    public int paddingLeft;
    public int paddingRight;
    public int extraLeft;
    public int extraRight;

    /**
     * 默认实现
     */
    public TextViewTagSpan(int labelColor, int backgroundColor, int labelSize, int radius) {
        // Default padding and extra spacing are both 10 on each side.
        this(labelColor, backgroundColor, labelSize, radius, 10, 10);
    }

    /**
     * 左右padding值一样
     */
    public TextViewTagSpan(int labelColor, int backgroundColor, int labelSize, int radius, int padding, int dividing) {
        // padding fills both paddings and dividing fills both extras, with a filled background.
        this(Paint.Style.FILL, labelColor, backgroundColor, labelSize, radius, padding, padding, dividing, dividing);
    }

    /**
     * 最基本实现，左右padding值可以不一致
     */
    public TextViewTagSpan(Paint.Style style, int labelColor, int backgroundColor, int labelSize, int radius,
                           int paddingLeft, int paddingRight, int extraLeft, int extraRight) {
        this.style = style;
        this.backgroundColor = backgroundColor;
        this.cornerRadius = radius;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.extraLeft = extraLeft;
        this.extraRight = extraRight;

        paint = new Paint();
        paint.setTextSize(labelSize);
        paint.setColor(labelColor);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * 计算圆角矩形的坐标
     */
    public final RectF computeRect(float x, int y, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float strokeWidth = paint.getStrokeWidth();
        // Paddings sit outside the rectangle and extras inside it. Example: text 60 with paddings
        // and extras of 10 each gives width 100; with stroke 0 the rectangle runs from x+10.5 to
        // x+90.5. Its height follows the caller's paint metrics around baseline y, not the label
        // size.
        return new RectF(
                x + strokeWidth + 0.5f + paddingLeft,
                y + fm.ascent,
                x + width + strokeWidth + 0.5f - paddingRight,
                y + fm.descent);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measured with the span's own paint, so labelSize rather than the line's text size sets
        // the tag width.
        width = (int) this.paint.measureText(text, start, end) + paddingLeft + paddingRight + extraLeft + extraRight;
        return width;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        RectF rect = computeRect(x, y, paint);
        drawBackground(canvas, paint, rect);
        drawLabel(canvas, text, start, end, x, rect);
    }

    public final void drawBackground(Canvas canvas, Paint paint, RectF rect) {
        // Sets colour, style and antialiasing on the caller's paint, and those settings stay on
        // that object after drawing.
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        paint.setStyle(style);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    public final void drawLabel(Canvas canvas, CharSequence text, int start, int end, float x, RectF rect) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Half the rectangle width plus paddingLeft lands on its centre, less the stroke and
        // half-pixel offset, because the label paint is centre-aligned.
        float xPos = (rect.right - rect.left) / 2.0f + paddingLeft + x;
        // Puts the text's vertical middle on the rectangle's: with top 60, bottom 110, ascent -20
        // and descent 5 the baseline is 85 + 12.5 - 5 = 92.5.
        float yPos = (rect.bottom - ((rect.bottom - rect.top) / 2.0f)) + (fm.descent - fm.ascent) / 2.0f - fm.descent;
        canvas.drawText(text.subSequence(start, end).toString(), xPos, yPos, paint);
    }
}
