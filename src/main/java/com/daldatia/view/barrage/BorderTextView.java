/*
 * A TextView that paints a straight line along each of its four edges in border_color before
 * drawing its text, so the text sits on top of the border.
 */
package com.daldatia.view.barrage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class BorderTextView extends TextView {

	/**
	 * A colour value handed straight to Paint.setColor, not a resource id.
	 */
	public int border_color;

	public BorderTextView(Context context,int border_color) {
		this(context, null, border_color);
	}

	public BorderTextView(Context context,  AttributeSet attrs,int border_color) {
		super(context, attrs);
		this.border_color = border_color;
	}

	@Override
    public void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(border_color);
        p.setStrokeWidth(5f);
		// Each 5 px stroke is centred on an edge, so part of it lies outside the view's bounds.
		canvas.drawLine(0, 0, this.getWidth(), 0, p);
		canvas.drawLine(0, 0, 0, this.getHeight(), p);
		canvas.drawLine(this.getWidth(), 0, this.getWidth(),
				this.getHeight(), p);
		canvas.drawLine(0, this.getHeight(), this.getWidth(),
				this.getHeight(), p);
        super.onDraw(canvas);
	}
}
