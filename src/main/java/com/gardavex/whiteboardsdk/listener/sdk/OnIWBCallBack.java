package com.gardavex.whiteboardsdk.listener.sdk;

/**
 * 白板解码器层回调
 */

public interface OnIWBCallBack {

    /**
     * 文档加载结束
     */
    void onDocumentLoadFinished(boolean result);

    /**
     * 预加载文档结束
     */
    void documentPreloadingEnd();

    void onPageFinished();

    /**
     * 文档信息
     * @param data
     */
    void onDocumentInfo(String data);

    /**
     * 在H5页面里添加视频插件
     * @param id
     */
    void updateH5DocRecvVideo(String id);

    /**
     * 播放文件
     * @param url
     * @param loops
     * @param id
     */
    void playAVFileFromLibrary(String url,String loops,String id);

    /**
     * 取消播放
     * @param id
     */
    void unplayAVFileFromLibrary(String id);

    /**
     * 显示视频窗口
     * @param boolVisible
     */
    void visibleVideoView(String boolVisible,boolean  isAudio);

    /**
     * 调整播放窗口
     * @param id
     * @param x
     * @param y
     * @param width
     * @param height
     */
    void layoutVideoView(String id, double x ,double y,double width,double height);

    /**
     * 暂停播放
     * @param id
     * @param playStatus
     */
    void pauseAVFileFromLibrary(String id,boolean playStatus);


    void startRecordingVoiceClip( String time, int id);

    void stopRecordingVoiceClip(String time);

    void pausePlayingMovie(String id,boolean status);

    void startPlayingMovie(String path, String id, boolean status);

    void stopPlayingMovie(String id);

    void setMoviePosition(String id, long pos );
}
