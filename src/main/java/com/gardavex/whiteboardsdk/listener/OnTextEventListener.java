package com.gardavex.whiteboardsdk.listener;

/**
 * 插入、删除文字，移动焦点
 */

public interface OnTextEventListener {

    /**
     * 将文字插入、删除到页面上
     */
    void onTextEvent();
}
