/*
 * A ViewPager whose paging can be switched off with setScroll while the pager still receives touch
 * events.
 */
package com.daldatia.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CHViewPager extends ViewPager {

    public boolean isScroll = true;

    public CHViewPager(@NonNull Context context) {
        super(context);
    }

    public CHViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When scrolling is off, the pager never intercepts, so child views keep their
            // touches. An IllegalArgumentException from the base interception is printed and
            // treated as no interception.
            return isScroll ? super.onInterceptTouchEvent(ev) : false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onTouchEvent(ev);
        }
        // With scrolling off, the event is consumed without reaching the pager, so no page drag
        // starts.
        return true;
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
