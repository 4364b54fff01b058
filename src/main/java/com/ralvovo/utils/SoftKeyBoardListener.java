/*
 * Infers soft keyboard shows and hides from changes in the activity window's visible height,
 * checked on every global layout of the decor view. The first layout records a baseline, and later
 * jumps larger than 200 pixels are reported to the listener. The baseline moves only when a jump
 * is reported.
 */
package com.ralvovo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/***
 * 监听键盘
 */

public class SoftKeyBoardListener {
    public View decorView;
    /**
     * Despite its name, holds the last recorded visible frame height, and stays 0 until the first
     * layout.
     */
    public int keyboardHeight = 0;
    public OnSoftKeyBoardChangeListener changeListener;

    public SoftKeyBoardListener(Activity activity) {
        //activity的根视图
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int height = r.height();
                if (keyboardHeight == 0) {
                    keyboardHeight = height;
                } else {
                    if (keyboardHeight == height) {
                        return;
                    } else {
                        // Example: baseline 2000 then 1200 reports shown with 800 and stores 1200;
                        // going back to 2000 reports hidden with 800. A change of 200 or less is
                        // ignored and the baseline kept.
                        if (keyboardHeight - height > 200) {
                            if (changeListener != null) {
                                changeListener.onKeyboardShown(keyboardHeight - height);
                            }
                            keyboardHeight = height;
                        } else if (height - keyboardHeight > 200) {
                            if (changeListener != null) {
                                changeListener.onKeyboardHidden(height - keyboardHeight);
                            }
                            keyboardHeight = height;
                        }
                    }
                }
            }
        });
    }

    public final void setChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.changeListener = listener;
    }


    /**
     * Returns nothing, so the listener can't be swapped later through this path; changes seen
     * while changeListener is null still move the baseline.
     */
    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity)
                .setChangeListener(listener);
    }


    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int keyboardHeight);
    }
}
