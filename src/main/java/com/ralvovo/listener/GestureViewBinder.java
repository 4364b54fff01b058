/*
 * Lets a user pan and pinch-zoom a target view by routing the container's touch events.
 * Single-finger events go to a scroll detector, multi-finger sequences to a scale detector. After
 * each multi-finger event, the scale factor is pushed to the scroll listener and an optional
 * onReturnScale callback. On API 23 and below, create returns null when the view is or contains a
 * SurfaceView. setScaling toggles both listeners and refits the target on its next pre-draw.
 */
package com.ralvovo.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class GestureViewBinder {
    public onReturnScale scaleCallback; // 返回 缩放比例的监听
    public ScaleGestureListener scaleGestureListener; // 处理缩放手势的监听 ScaleListener

    // 根据 ScaleGestureListener 来创建 一个 ScaleGestureDetector
    public ScaleGestureBinder scaleGestureBinder;

    public ScrollGestureListener scrollGestureListener; // 处理滑动的监听 ScrollListener

    // 根据 ScrollGestureListener 来创建一个 ScrollGestureDetector
    public ScrollGestureBinder scrollGestureBinder;

    // 标记 手势是否 开启
    public boolean gestureEnabled = true;
    /**
     * Mirrors the last value given to setScaling; the touch routing never reads it.
     */
    public boolean scaling = false;

    public View targetView;
    public ViewGroup container;

    public GestureViewBinder(Context context, ViewGroup container, View targetView) {
        this.targetView = targetView;
        this.container  = container;
        scaleGestureListener = new ScaleGestureListener(targetView, container);
        scrollGestureListener = new ScrollGestureListener(targetView, container);
        scaleGestureBinder = new ScaleGestureBinder(context, scaleGestureListener);
        scrollGestureBinder = new ScrollGestureBinder(context, scrollGestureListener);
        targetView.setClickable(false);
        // gestureEnabled is rewritten by the multi-finger branch below, so it also records whether
        // a multi-finger sequence is under way.
        container.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 单指操作时候，执行滑动
                if (event.getPointerCount() == 1 && gestureEnabled) {
                    return scrollGestureBinder.onTouchEvent(event);
                }
                // 两指操作时候，执行缩放
                if (event.getPointerCount() == 2 || !gestureEnabled) {
                    // getAction() compares the raw action, so this is true only on ACTION_UP, when
                    // the last finger lifts. Until then gestureEnabled stays false, so
                    // single-pointer events left after one finger lifts still come here instead of
                    // to scrolling.
                    gestureEnabled = event.getAction() == MotionEvent.ACTION_UP;
                    // 释放时候，对其进行边界校验
                    if (gestureEnabled) {
                        // Runs once per sequence, at the final ACTION_UP, and only changes
                        // anything if scaling is enabled and the stored scale is below 1.
                        scaleGestureListener.clampMinScale();
                    }
                    // 将当前缩放比例同步给滑动监听
                    scrollGestureListener.applyScale(scaleGestureListener.getScaleFactor());
                    if (scaleCallback != null) {
                        scaleCallback.onScale(scaleGestureListener.getScaleFactor());
                    }
                    return scaleGestureBinder.onTouchEvent(event);
                }
                // Reached with three or more pointers while gestureEnabled is true; the event is
                // left unconsumed.
                return false;
            }
        });
    }

    /**
     * 当前设备是否运行在 23之上
     */
    public static boolean isSdkAbove23() {
        // Strictly greater than M, so a device on API 23 itself counts as not above.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }


    public static boolean isSurfaceView(View view) {
        return view instanceof SurfaceView;
    }

    /**
     * 判断视图的子视图中是否包含一个 surfaceView
     */
    public static boolean containsSurfaceView(View view) {
        // Collects every descendant and stops at the first SurfaceView. The view itself is not
        // checked here, which is why create also calls isSurfaceView.
        List<View> childViews = getAllChildViews(view);
        boolean isSurfaceViewContains = false;
        for (int i = 0; i < childViews.size(); i++) {
            if (isSurfaceView(childViews.get(i))) {
                isSurfaceViewContains = true;
                break;
            }
        }
        return isSurfaceViewContains;
    }

    /**
     * 创建 GestureViewBinder
     */
    public static  GestureViewBinder  create(Context context, ViewGroup container, View view) {
        // 如果 >23 则可以直接 使用 GestureViewBinder 进行 缩放操作
        if (isSdkAbove23()) {
            return  new GestureViewBinder(context, container, view);
        }
        // 如果在 23 或 23 以下, 那么就是要判断
        // 视图本身或其子视图中是否包含 surfaceView
        else {
            if (isSurfaceView(view) || containsSurfaceView(view)) {
                // Callers get null here, with no gesture handling for that view, and must check
                // for it.
                return null;
            }
            else {
                return new GestureViewBinder(context, container, view);
            }
        }
    }

    public final void fitTargetToContainer() {
        // 等待目标视图完成测量
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself on the first call makes this a one-shot measurement, taken once
                // layout has given both views real sizes.
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                float w1 = targetView.getWidth();
                float h1 = targetView.getHeight();
                float w2 = container.getWidth();
                float h2 = container.getHeight();

                ViewGroup.LayoutParams param =targetView.getLayoutParams();
                // Example: a 400x300 target in an 800x700 container gives rate 2 and h3 600, which
                // fits, so the target becomes 800x600. In an 800x500 container h3 is too tall, and
                // the height branch gives rate 5/3, w3 about 666.7, and finally 666x500.
                float rate = w2 / w1;
                float h3 = h1 * rate;
                if (w1 < w2 && h3 <= h2) {
                    // 如果放大了后，h3 小于等于 h2。 则需要进行校正
                    param.width = (int) w2;
                    param.height = (int) h3;
                }
                else { // target视图的高度比容器小，则按高度放大
                    // If neither fit succeeds, for example when the target is already at least as
                    // large as the container in both directions, param is left unchanged and the
                    // target is never shrunk.
                    if (h1 < h2) {
                        rate = h2 / h1;
                        float w3 = w1 * rate;
                        if (w3 <= w2) {
                            param.height = (int) h2;
                            param.width = (int) w3;
                        }
                    }
                }
                targetView.setLayoutParams(param);
                return true;
            }
        });

    }

    /**
     * 设置 缩放是否可用
     * @param scaling 缩放是否可用
     */
    public void setScaling(boolean scaling) {
        // Passes the flag to both listeners before refitting. fitTargetToContainer only registers
        // a listener, so the new size applies at the next pre-draw.
        this.scaling = scaling;
        scaleGestureListener.setScaleEnabled(scaling);
        scrollGestureListener.setLocked(scaling);
        fitTargetToContainer();
    }


    public void resetScale() {
        // clampScale returns the view to scale 1 only while scaling is enabled, but the scroll
        // listener is reset either way.
        if (scaleGestureListener != null && scrollGestureListener != null) {
            scaleGestureListener.clampScale();
            scrollGestureListener.reset();
        }
    }

    /**
     * Pre-order and depth-first: each child is followed by all its descendants before the next
     * sibling. The starting view is not included, and a non-ViewGroup yields an empty list.
     */
    public static List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                allChildren.add(viewChild);
                //再次 调用本身（递归）
                allChildren.addAll(getAllChildViews(viewChild));
            }
        }
        return allChildren;
    }

    /**
     * 返回缩放比例的回调
     */
    public  interface onReturnScale {
        /**
         * 返回的缩放比例
         * @param scaleFactor 缩放的比例
         */
        void onScale(float scaleFactor);
    }
}
