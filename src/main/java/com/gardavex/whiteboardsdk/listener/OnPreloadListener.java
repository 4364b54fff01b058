package com.gardavex.whiteboardsdk.listener;

/**
 * 预加载文件
 */
public interface OnPreloadListener {

    /**
     * 开始预加载文件
     */
    void onPreloadStart();

    /**
     * 预加载进度
     * @param progress
     */
    void onPreloadProgress(int progress);

    /**
     * 预加载结束
     */
    void onPreloadDone();

    /**
     * 预加载取消
     */
    void onPreloadCancel();


}
