package com.gardavex.whiteboardsdk.model;

/**
 * name() returns these lowercase names exactly.
 */
public enum PageType {
    //放大
    enlarge,
    //缩小
    narrow,
    //全屏
    fullScreen,
    //取消全屏
    exitFullScreen
}
