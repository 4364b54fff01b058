package com.gardavex.whiteboardsdk;

/**
 * Platform layer configuration
 */
public class Config {
    // enableEvent 是否启用文档相关事件 消息回调事件 通知消息事件
    public static boolean enableEvent = false;
}
