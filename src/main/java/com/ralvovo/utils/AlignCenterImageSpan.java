/*
 * Draws an image span centred vertically on the text's visual midline rather than resting it on
 * the baseline.
 */
package com.ralvovo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AlignCenterImageSpan extends ImageSpan {

    protected AlignCenterImageSpan() {
        super((Bitmap) null);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        //获取行高
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        //获取文本中心线
        int transY = (y + fm.descent + y + fm.ascent) / 2;
        //获取图片所需的Drawable
        Drawable b = getDrawable();
        //计算需要画图片的Y位置坐标
        transY = transY - b.getBounds().bottom / 2;
        //绘制图片
        canvas.save();
        // Example: baseline 100, ascent -40 and descent 10 give a midline of 85; with a bounds
        // bottom of 30 the image is translated to 70, taking its bounds to start at 0.
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
