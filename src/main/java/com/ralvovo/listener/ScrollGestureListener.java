/*
 * Pans and zooms a target view inside its parent by writing its translationX/Y, and keeps it
 * within four edge limits. The first onDown records the view's layout size and the container size.
 * applyScale, given a new zoom factor, recomputes the limits from the scaled size and pulls the
 * view back when the zoom leaves it past one. onScroll passes finger movement to
 * translateX/translateY, which clamp offsetX/offsetY to those limits. The limit math treats the
 * scaled view as growing by (scaledWidth - baseWidth) / 2 on each side of its layout bounds.
 */
package com.ralvovo.listener;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动/缩放手势监听
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * 当前缩放倍数
     */
    public float scale = 1f;

    /**
     * X轴偏移量
     */
    public float offsetX = 0;

    /**
     * Y轴偏移量
     */
    public float offsetY = 0;

    /**
     * 缩放后的宽度
     */
    public float scaledWidth = 0;

    /**
     * 缩放后的高度
     */
    public float scaledHeight = 0;
    /**
     * 缩放前的宽度
     */
    public float previousScaledWidth = 0;

    /**
     * 缩放前的高度
     */
    public float previousScaledHeight = 0;

    /**
     * 是否初始化
     */
    public boolean initialized = false;

    /**
     * 原始view的宽度
     */
    public int baseWidth = 0;

    /**
     * 原始view的高度
     */
    public int baseHeight = 0;
    /**
     * 父容器宽度
     */
    public int containerWidth = 0;

    /**
     * 父容器高度
     */
    public int containerHeight = 0;

    /**
     * 向左移动的最大偏移量
     */
    public float maxOffsetLeft = 0;

    /**
     * 向上移动的最大偏移量
     */
    public float maxOffsetTop = 0;

    /**
     * 向右移动的最大偏移量
     */
    public float maxOffsetRight = 0;

    /**
     * 向下移动的最大偏移量
     */
    public float maxOffsetBottom = 0;

    /**
     * 操作目标VIEW
     */
    public View targetView;

    /**
     * 当前VIEW 父类
     */
    public ViewGroup container;

    /**
     * 禁锢模式,限制滑动偏移量
     */
    public boolean locked = false;

    /**
     * Only stores the two views; sizes and limits stay zero until the first onDown, so a scale or
     * pan before it works against zero bounds.
     */
    public ScrollGestureListener(View targetView, ViewGroup container) {
        this.targetView = targetView;
        this.container = container;
    }

    /**
     * 应用缩放
     *
     * @param newScale
     */
    public void applyScale(float newScale) {
        // Needs the base sizes from onDown, because before it baseWidth is 0 and both scaled sizes
        // come out 0. Zoom-in and zoom-out are told apart by comparing newScale with the old scale
        // field, so that field must only be updated at the end.
        scaledWidth = baseWidth * newScale;
        scaledHeight = baseHeight * newScale;

        //缩放后的宽度小于容器的宽度
        if (scaledWidth < containerWidth) {

            //禁锢模式下重置x偏移量
            if (locked) {
                // Once offsetX is zeroed, neither compensation test below can match, so a locked
                // view narrower than the container snaps back to its layout position.
                offsetX = 0;
                targetView.setTranslationX(0);
            }

            //计算左移和右移的最大偏移量
            maxOffsetLeft = targetView.getLeft() - (scaledWidth - baseWidth) / 2;
            // While narrower than the container, each limit is the room between a scaled edge and
            // the matching container edge. Example: container 1000, view laid out at 300..700
            // (base 400), scale 1.2 gives scaledWidth 480, so left is 300 - 40 = 260 and right is
            // 1000 - 700 - 40 = 260.
            maxOffsetRight = container.getWidth() - targetView.getRight() - (scaledWidth - baseWidth) / 2;

            //放大且VIEW左侧超出左移最大偏移量
            if (newScale > scale && offsetX < 0 && (-offsetX) > maxOffsetLeft) {
                //向右移动(宽度差的一半)
                float leftSpace = (scaledWidth - previousScaledWidth) / 2;
                // Moves right by half the width growth since the last call, the amount the left
                // edge spread outward; growing from 400 to 480 shifts 40.
                targetView.setTranslationX(targetView.getTranslationX() + leftSpace);
                offsetX = offsetX + leftSpace;
            }
            //放大且VIEW右侧超出右移最大偏移量
            else if (newScale > scale && offsetX > 0 && offsetX > maxOffsetRight) {
                //向左移动(宽度差的一半)
                float rightSpace = (scaledWidth - previousScaledWidth) / 2;
                targetView.setTranslationX(targetView.getTranslationX() - rightSpace);
                offsetX = offsetX - rightSpace;
            }

        } else {
            //计算左移和右移的最大偏移量
            maxOffsetLeft = (scaledWidth - baseWidth) / 2 - (container.getWidth() - targetView.getRight());
            // While wider than the container, each limit is how far the scaled view overhangs the
            // opposite edge, so a pan can go until that edge meets the container. Example:
            // container 1000, view 300..700, scaledWidth 1200 gives an overhang of 400 per side,
            // so left is 400 - 300 = 100 and right is 400 - 300 = 100.
            maxOffsetRight = (scaledWidth - baseWidth) / 2 - targetView.getLeft();

            //缩小且VIEW左侧超出左移最大偏移量
            if (newScale < scale && offsetX < 0 && (-offsetX) > maxOffsetLeft) {
                //向右移动(宽度差的一半)
                float leftSpace = (previousScaledWidth - scaledWidth) / 2;
                // Shrinking cuts the overhang by half the width lost, so the view moves right by
                // that much to get back toward the smaller left limit.
                targetView.setTranslationX(targetView.getTranslationX() + leftSpace);
                offsetX = offsetX + leftSpace;
            }
            //缩小且VIEW右侧超出右移最大偏移量
            else if (newScale < scale && offsetX > 0 && offsetX > maxOffsetRight) {
                //向左移动(宽度差的一半)
                float rightSpace = (previousScaledWidth - scaledWidth) / 2;
                targetView.setTranslationX(targetView.getTranslationX() - rightSpace);
                offsetX = offsetX - rightSpace;
            }
        }


        // Uses the same limit rules as the X axis; here the limits are computed before the locked
        // reset, which leaves them unchanged.
        if (scaledHeight < containerHeight) {
            maxOffsetTop = targetView.getTop() - (scaledHeight - baseHeight) / 2;
            maxOffsetBottom = container.getHeight() - targetView.getBottom() - (scaledHeight - baseHeight) / 2;


            //禁锢模式下重置y偏移量
            if (locked) {
                offsetY = 0;
                targetView.setTranslationY(0);
            }


            //放大且VIEW上侧超出上移最大偏移量
            if (newScale > scale && offsetY < 0 && (-offsetY) > maxOffsetTop) {
                //向下移动(高度差的一半)
                float topSpace = (scaledHeight - previousScaledHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() + topSpace);
                offsetY = offsetY + topSpace;
            }
            //放大且VIEW下侧超出下移最大偏移量
            else if (newScale > scale && offsetY > 0 && offsetY > maxOffsetBottom) {
                //向上移动(高度差的一半)
                float bottomSpace = (scaledHeight - previousScaledHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() - bottomSpace);
                offsetY = offsetY - bottomSpace;
            }
        } else {
            //计算上移和下移的最大偏移量
            maxOffsetTop = (scaledHeight - baseHeight) / 2 - (container.getHeight() - targetView.getBottom());
            maxOffsetBottom = (scaledHeight - baseHeight) / 2 - targetView.getTop();

            //缩小且VIEW上侧超出上移最大偏移量
            if (newScale < scale && offsetY < 0 && (-offsetY) > maxOffsetTop) {
                //向下移动(高度差的一半)
                float topSpace = (previousScaledHeight - scaledHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() + topSpace);
                offsetY = offsetY + topSpace;
            }
            //缩小且VIEW下侧超出下移最大偏移量
            else if (newScale < scale && offsetY > 0 && offsetY > maxOffsetBottom) {
                //向上移动(高度差的一半)
                float bottomSpace = (previousScaledHeight - scaledHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() - bottomSpace);
                offsetY = offsetY - bottomSpace;
            }
        }

        // Saved as the size the next applyScale measures its growth or shrink against; scale is
        // set last for the same reason.
        previousScaledWidth = scaledWidth;
        previousScaledHeight = scaledHeight;
        this.scale = newScale;
    }


    /**
     * X轴偏移
     *
     * @param distanceX X轴偏移量
     */
    public final void translateX(float distanceX) {
        // A move is accepted if the new offset stays strictly inside the limit for its direction;
        // otherwise the offset snaps to that limit. Example: maxOffsetLeft 100, offsetX -80 and
        // distanceX -50 give -130, which is past -100, so offsetX becomes -100. A zero distance,
        // or a new offset exactly on the limit, matches no branch and leaves offsetX unchanged.
        if ((distanceX < 0 && -(offsetX + distanceX) < maxOffsetLeft)
                || (distanceX > 0 && offsetX + distanceX < maxOffsetRight)) {
            offsetX += distanceX;
            //左右偏移
            targetView.setTranslationX(offsetX);
        } else {
            if (distanceX < 0 && -(offsetX + distanceX) > maxOffsetLeft) {
                offsetX = -maxOffsetLeft;
                targetView.setTranslationX(-maxOffsetLeft);
                return;
            }
            if (distanceX > 0 && offsetX + distanceX > maxOffsetRight) {
                offsetX = maxOffsetRight;
                targetView.setTranslationX(maxOffsetRight);
                return;
            }

        }
    }

    /**
     * Y轴偏移
     *
     * @param distanceY Y轴偏移量
     */
    public final void translateY(float distanceY) {
        // Clamps the vertical axis the same way as translateX: upward moves are limited by
        // maxOffsetTop and downward moves by maxOffsetBottom.
        if ((distanceY < 0 && -(offsetY + distanceY) < maxOffsetTop)
                || (distanceY > 0 && offsetY + distanceY < maxOffsetBottom)) {
            offsetY += distanceY;
            //上下偏移
            targetView.setTranslationY(offsetY);
        } else {
            //向上偏移超出最大偏移量
            if (distanceY < 0 && -(offsetY + distanceY) > maxOffsetTop) {
                offsetY = -maxOffsetTop;
                targetView.setTranslationY(-maxOffsetTop);
                return;
            }
            //向下偏移超出最大偏移量
            if (distanceY > 0 && offsetY + distanceY > maxOffsetBottom) {
                offsetY = maxOffsetBottom;
                targetView.setTranslationY(maxOffsetBottom);
            }
        }

    }


    /**
     * Captures the base sizes and limits once, at the first touch, so the view and container must
     * already be laid out; reset() clears initialized so they are read again. Returning true lets
     * the GestureDetector report the down event as handled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (!initialized) {
            initialized = true;
            //初始可移动范围
            maxOffsetLeft = targetView.getLeft();
            // At scale 1 the limits are simply the gaps between the view's layout bounds and the
            // container edges.
            maxOffsetTop = targetView.getTop();
            maxOffsetRight = container.getWidth() - targetView.getRight();
            maxOffsetBottom = container.getHeight() - targetView.getBottom();
            //原始大小
            baseWidth = targetView.getWidth();
            baseHeight = targetView.getHeight();
            // The previous and current scaled sizes start at the base size, so the first
            // applyScale measures growth from scale 1.
            previousScaledWidth = baseWidth;
            previousScaledHeight = baseHeight;
            scaledWidth = baseWidth;
            scaledHeight = baseHeight;
            //容器宽度高度
            containerWidth = container.getWidth();
            containerHeight = container.getHeight();
        }
        return true;
    }

    /**
     * 当上下左右滑动时触发
     *
     * @param e1        The first down motion event that started the scrolling.
     * @param e2        The move motion event that triggered the current onScroll.
     * @param distanceX The distance along the X axis that has been scrolled since the last
     *                  call to onScroll. This is NOT the distance between {@code e1}
     *                  and {@code e2}.
     * @param distanceY The distance along the Y axis that has been scrolled since the last
     *                  call to onScroll. This is NOT the distance between {@code e1}
     *                  and {@code e2}.
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //取反得到view应移动的方向
        float realDistanceX = -distanceX;
        float realDistanceY = -distanceY;

        // Unlocked at scale 1 or below, both axes pan within the limits. When locked or zoomed in,
        // an axis pans only if the scaled view is larger than the container along it.
        if (!locked && !(scale > 1)) {
            //左右偏移
            translateX(realDistanceX);
            //上下偏移
            translateY(realDistanceY);
        } else {
            if (scaledWidth > containerWidth) {
                //左右偏移
                translateX(realDistanceX);
            }
            if (scaledHeight > containerHeight) {
                //上下偏移
                translateY(realDistanceY);
            }
        }
        // Hands the negated distances to the base class and returns its result, which is false for
        // SimpleOnGestureListener.
        return super.onScroll(e1, e2, realDistanceX, realDistanceY);
    }

    /**
     * 当点击事件(手指抬起时触发)
     *
     * @param e The up motion event that completed the first tap
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float rectLeft = 0;
        float rectTop = 0;
        float rectRight = 0;
        float rectBottom = 0;


        // The tap area is the scaled view's rectangle, built from layout position, scale and the
        // current offset, and clamped to the container on any axis where it overflows. Example:
        // view 100..500, base 400, scaled 600, offset 0 gives 0..600 horizontally.
        if (scaledWidth > containerWidth) {
            rectLeft = 0;
        } else {
            rectLeft = targetView.getLeft() - (scaledWidth - baseWidth) / 2 + offsetX;
        }

        if (scaledHeight > containerHeight) {
            rectTop = 0;
        } else {
            rectTop = targetView.getTop() - (scaledHeight - baseHeight) / 2 + offsetY;
        }

        if (scaledWidth > containerWidth) {
            rectRight = containerWidth;
        } else {
            // Reduces to getRight() + (scaledWidth - baseWidth) / 2 + offsetX, the scaled right
            // edge after panning; for example 700 + 40 + 0 = 740.
            rectRight = container.getWidth() - (container.getWidth() - targetView.getRight() - (scaledWidth - baseWidth) / 2) + offsetX;
        }


        if (scaledHeight > containerHeight) {
            rectBottom = containerHeight;
        } else {
            rectBottom = container.getHeight() - (container.getHeight() - targetView.getBottom() - (scaledHeight - baseHeight) / 2) + offsetY;
        }
        RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        // Only taps inside that rectangle click the view; the base result is returned either way.
        if (rectF.contains(e.getX(), e.getY())) {
            targetView.performClick();
        }
        return super.onSingleTapUp(e);
    }


    /**
     * Takes effect at the next applyScale or onScroll; nothing moves here.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Clears the translation and zoom state and sets initialized to false, so the next onDown
        // reads sizes and limits again from the current layout.
        targetView.setTranslationX(0);
        targetView.setTranslationY(0);
        scale = 1f;
        offsetX = 0;
        offsetY = 0;
        scaledWidth = 0;
        previousScaledWidth = 0;
        previousScaledHeight = 0;
        initialized = false;
        baseWidth = 0;
        baseHeight = 0;
        containerWidth = 0;
        containerHeight = 0;
        maxOffsetLeft = 0;
        maxOffsetTop = 0;
        maxOffsetRight = 0;
        maxOffsetBottom = 0;
    }
}
