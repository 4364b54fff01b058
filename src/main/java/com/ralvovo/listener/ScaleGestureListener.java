/*
 * Tracks a pinch scale for one target view. onScale sets scaleX and scaleY to lastScale times the
 * detector's factor, capped at 3, and onScaleEnd stores the result as the base for the next pinch.
 * The clamp methods snap back to 1 only while scaleEnabled is true.
 */
package com.ralvovo.listener;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    public float scaleFactor = 1;
    public float lastScale = 1;
    public View targetView;
    public boolean scaleEnabled = false;

    public ScaleGestureListener(View targetview, ViewGroup container) {
        this.targetView = targetview;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * 缩小后还原为原始大小
     */
    public void clampMinScale() {
        // Reads lastScale, so it acts on the value stored by the latest onScaleEnd, not on a pinch
        // still in progress.
        if (scaleEnabled) {
            if (lastScale < 1) {
                scaleFactor = 1;
                targetView.setScaleX(scaleFactor);
                targetView.setScaleY(scaleFactor);
                lastScale = scaleFactor;
            }
        }
    }
    /**
     * 缩小或放大后都还原为原始大小
     */
    public void clampScale() {
        clampMinScale();
        if (scaleEnabled) {
            // clampMinScale has already handled values below 1, so together the two checks return
            // any scale other than 1 to 1.
            if (lastScale > 1) {
                scaleFactor = 1;
                targetView.setScaleX(scaleFactor);
                targetView.setScaleY(scaleFactor);
                lastScale = scaleFactor;
            }
        }

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // 获取手势放大因子
        scaleFactor = detector.getScaleFactor();
        // Because onScale returns false, ScaleGestureDetector keeps measuring from the pinch's
        // start, so its factor is cumulative and times lastScale gives the absolute scale.
        // Example: lastScale 2 and factor 1.8 give 3.6, capped to 3.
        scaleFactor *= lastScale;
        // 最大缩放为 3 倍
        if (scaleFactor > 3) {
            // The view is held at 3, which becomes lastScale when the gesture ends.
            scaleFactor = 3f;
            targetView.setScaleX(scaleFactor);
            targetView.setScaleY(scaleFactor);
            return false;
        }
        targetView.setScaleX(scaleFactor);
        targetView.setScaleY(scaleFactor);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // 最后缩放值
        lastScale = scaleFactor;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }
}
