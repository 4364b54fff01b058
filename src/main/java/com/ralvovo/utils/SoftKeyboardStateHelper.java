/*
 * Tracks whether the soft keyboard is open for an activity's content view and passes each change
 * to registered listeners. On every global layout it compares the root view height with the
 * visible frame height. The keyboardShowing flag makes each opening or closing notify once per
 * change.
 */
package com.ralvovo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    public View contentView;
    public int keyboardHeight;
    public boolean keyboardShowing;

    public SoftKeyboardStateHelper(Activity obj) {
        // A null activity leaves contentView null and registers nothing, so no notifications
        // arrive.
        if (null == obj){
            Log.i("dota", "contextObj is null");
            return;
        }
        contentView = findContentView(obj);
        if (null != contentView){
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public final View findContentView(Activity contextObj) {
        return contextObj.findViewById(android.R.id.content);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();

        // The difference also counts rows above the visible frame's top. Example: root 2400 and a
        // frame from 100 to 1500 give 1000, which is above 300, so listeners get 1000; a
        // difference of exactly 300 changes nothing either way.
        int heightDiff = screenHeight - (r.bottom - r.top);

        if (!keyboardShowing && heightDiff > 300) {
            keyboardShowing = true;
            notifyKeyboardOpened(heightDiff);
        }
        else if (keyboardShowing && heightDiff < 300) {
            keyboardShowing = false;
            notifyKeyboardClosed();
        }
    }

    public void addListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public final void notifyKeyboardOpened(int keyboardHeightInPx) {
        // Kept after closing, since notifyKeyboardClosed leaves it unchanged.
        this.keyboardHeight = keyboardHeightInPx;
        // Null listeners are skipped, and a listener added twice is notified twice.
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardOpened(keyboardHeightInPx);
            }
        }
    }

    public final void notifyKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardClosed();
            }
        }
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardOpened(int keyboardHeightInPx);

        void onKeyboardClosed();
    }
}
