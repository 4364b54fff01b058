/*
 * Applies uniform scaling and pivot movement to one View. It keeps the current scale in a field so
 * that stepwise zoom can build on it.
 */
package com.gardavex.whiteboardsdk.widget;

import android.view.View;

/**
 * 为布局添加平移和放大缩小等功能
 *
 */
public class Translation {

    public float scale = 1f;

    public View view;

    public Translation(View view) {
        this.view = view;
    }

    public void setPivot(float f, float f2) {
        view.setPivotX(f);
        view.setPivotY(f2);
    }

    public void movePivot(float dx, float dy) {
        float setX = view.getPivotX() + dx;
        float setY = view.getPivotY() + dy;
        // The new pivot is clamped to the view's bounds, 0..width and 0..height. With pivot (10,
        // 10) on a 100x100 view, a move of (-20, 150) gives (0, 100).
        if (setX < 0 && setY < 0) {
            setX = setY = 0;
        } else if (setX >= 0 && setY < 0) {
            setY = 0;
            if (setX > view.getWidth()) {
                setX = view.getWidth();
            }
        } else if (setX < 0 && setY >= 0) {
            setX = 0;
            if (setY > view.getHeight()) {
                setY = view.getHeight();
            }
        } else {
            if (setX > view.getWidth()) {
                setX = view.getWidth();
            }
            if (setY > view.getHeight()) {
                setY = view.getHeight();
            }
        }
        setPivot(setX, setY);
    }

    public void setScale(float scale) {

        this.scale = scale;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public float getScale() {
        return scale;
    }

    public void zoom(boolean isDir) {
        if (isDir) {
            scale += 0.5f;
        } else {
            scale -= 0.5f;
        }

        // Each step is 0.5, and the result is clamped to PaintPad's minimum and maximum. Calling
        // setScale directly applies no limits.
        if (scale < PaintPad.SCALE_MIN) {
            scale = PaintPad.SCALE_MIN;
        }

        if (scale >= PaintPad.SCALE_MAX) {
            scale = PaintPad.SCALE_MAX;
        }
        setScale(scale);
    }

    public void reset() {
        scale = 1f;
        view.setScaleX(1);
        view.setScaleY(1);
        // The pivot returns to the center using integer division, so a 101-pixel width gives 50.
        setPivot(view.getWidth() / 2, view.getHeight() / 2);
    }
}
