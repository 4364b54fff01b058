/*
 * Callback set for preload start, percentage progress, completion and cancellation, and for the
 * playback position or player status of a document identified by docid, page and ver.
 */
package com.ralvovo.listener;

public interface OnSessionToViewListener {

    // 预加载开始
    void onPreloadStart();

    // 预加载进度
    void onPreloadProgress(int precentage);

    // 预加载完成
    void onPreloadDone();

    // 预加载取消
    void onPreloadCancel();

    /**
     * 播放 document
     */
    void onAVFileFromLibraryPosition(String docid, int page,
                                      String ver, long position);

    /**
     * 播放器状态 document
     * @param status 播放器状态
     */
    void onAVFileFromLibraryStatus(String docid, int page,
                                      String ver, int status, String userid);
}
