/*
 * Size popup for the eraser's width, built on the pop_eraser layout.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;

import com.ralvovo.R;

/**
 * Popup for the eraser's width, reported through onToolsListener.
 */
public class ToolsEraserPopupWindow extends ToolsSizePopupWindow {

    public onToolsListener listener;

    public ToolsEraserPopupWindow(Context context, boolean leftArrows) {
        // The eraser width starts at 10 until the user moves the slider.
        super(context, R.layout.pop_eraser, leftArrows, 10);
    }

    public void setListener(onToolsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSizeChanged(int size) {
        // With no listener set, size reports are dropped.
        if (listener != null) {
            listener.onEraserSizeChanged(size);
        }
    }

    public interface onToolsListener {
        void onEraserSizeChanged(int size);
    }
}
