package com.ralvovo.listener;

/**
 * Each call passes one string: either the message text or the text being typed.
 */
public interface OnSendClickListener {

    // 发送消息
    void onSendMessage(String message);

    // 输入中的文字
    void onInputText(String text);
}
