package com.ralvovo.interfaces;

import com.gardavex.whiteboardsdk.model.ShareDoc;

/**
 * Whiteboard to screen callbacks: the document list changed, a default document or a warm-up
 * video was found, a window was maximised, full screen was toggled.
 */
public interface IWBStateCallBack {

    // 文档列表变化
    void onRoomDocChange();

    // 默认文档
    void onDefaultDoc(ShareDoc shareDoc);

    // 暖场视频
    void setWarmVideo(ShareDoc shareDoc);

    // 窗口最大化
    void onWindowlarge();

    // 白板全屏
    void onWhiteBoardFullScreen(String whiteboardId, boolean isFullScreen);
}
