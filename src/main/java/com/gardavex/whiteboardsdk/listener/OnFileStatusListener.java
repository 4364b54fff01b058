package com.gardavex.whiteboardsdk.listener;

import com.gardavex.whiteboardsdk.model.ShareDoc;

import org.json.JSONObject;

/**
 * 监听文件加载状态
 */

public interface OnFileStatusListener {


    /**
     * 开始加载文件
     * @param docInfo
     */
    void onLoadFileStart(ShareDoc docInfo);

    /**
     * 加载文件成功
     * @param filedId
     */
    void onLoadFileFinish(String filedId);

    /**
     * 加载文件失败
     * @param fileUuid
     */
    void onLoadFileFailed(String fileUuid);

    /**
     * 将字幕 叠加到画面
     * @param streamId
     * @param url
     * @param layout
     * @param region
     */
    void onAddInjectStreamUrl(String streamId, String url, String layout, JSONObject region);

    /**
     * 开始播放音频数据
     * @param latexMathML
     * @param mimeType
     */
    void onStartPlayAudio(String latexMathML, String mimeType);

    /**
     * 停止播放音频数据
     * @param id
     * @param mimeType
     */
    void onStopPlayAudio(String id, String mimeType);
}
