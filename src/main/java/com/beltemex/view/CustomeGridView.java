/*
 * Draws a grid line under each visible cell of the grid after the cells themselves are drawn.
 */
package com.beltemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.beltemex.R;

public class CustomeGridView extends GridView {
	public CustomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		View localView = getChildAt(0);
		if (localView != null) {
			// Columns are derived from the first child's width; for example, a 700 px grid with
			// 100 px cells gives 7.
			int i = getWidth() / localView.getWidth(); // 列数
			int count = getChildCount();
			System.out.println("子view的总数childCount==" + count);
			Paint localPaint;
			localPaint = new Paint();

			// Stroke style in the shared grey colour; a new Paint is created on every draw.
			localPaint.setStyle(Paint.Style.STROKE);
			localPaint.setColor(getContext().getResources().getColor(R.color.pub_grey));
			// All three branches draw the same line along the cell's bottom edge, so every visible
			// child gets one whatever its column or row.
			for (int j = 0; j < count; j++) {
				View cellView = getChildAt(j);
				int k=j+1;
				if (k % i == 0) {
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(), localPaint);
				} else if (k > count - count % i) {
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(), localPaint);
				} else {
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(), localPaint);
				}
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
