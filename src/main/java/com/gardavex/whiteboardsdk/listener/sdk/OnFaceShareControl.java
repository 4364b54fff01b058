package com.gardavex.whiteboardsdk.listener.sdk;

/**
 * 视频控件
 */

public interface OnFaceShareControl {

    /**
     * 视频事件
     * @param action
     * @param object
     */
    void onFaceShareEvent(int action,Object object);
}
