package com.ralvovo.listener;

/**
 * Each call passes one string: either the message text or the file value.
 */
public interface OnSendClickListener {

    // 发送消息
    void onSendMessage(String message);

    // 发送文件
    void onSendFile(String file);
}
