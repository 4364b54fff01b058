package com.gardavex.whiteboardsdk.listener.sdk;

/**
 * 文本框的输入
 */

public interface OnEditTextInputControl {

    /**
     * 显示输入框
     * @param x
     * @param y
     * @param width
     * @param height
     */
    void showTextInput(float x, float y, int width, int height);

    /**
     * 隐藏输入框
     */
    void removeEditText();

    /**
     * 变化输入框
     * @param text
     */
    void changeTextInput(String text);
}
