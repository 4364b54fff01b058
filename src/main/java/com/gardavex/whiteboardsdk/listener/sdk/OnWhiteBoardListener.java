package com.gardavex.whiteboardsdk.listener.sdk;

public interface OnWhiteBoardListener {

    /**
     * 已加入白板服务器
     */
    void onWhiteBoardReady();

    /**
     * 已接收到数据
     *
     * @param data
     */
    void onWhiteBoardData(Object data);

    /**
     * 已发送消息
     *
     * @param message
     */
    void onWhiteBoardMessage(String message);


    /**
     * 白板服务器断开连接
     */
    void onWhiteBoardClosed();

    /**
     * 文档页码变化
     *
     * @param uuid
     */
    void onPageChanged(String uuid);


    /**
     * 白板用户删除
     *
     * @param peerId
     */
    void onUserLeft(String peerId);


    /**
     * 视频在线变化状态
     *
     * @param syncType   //播放同步 不能跳转
     * @param pptPage    //当前页码
     * @param url        //视频的地址
     * @param mediaState //播放状态
     * @param mediaName  //视频的名称

     */
    void onAVFileFromLibraryStatus(String syncType, int pptPage, String url, int mediaState, String mediaName);

    /**
     * 视频在线变化位置
     *
     * @param syncType  播放同步 能跳转
     * @param pptPage   //当前页码
     * @param url       //视频的地址
     * @param mediaTime //播放的时间
     */
    void onAVFileFromLibraryPosition(String syncType, int pptPage, String url, long mediaTime);


    /**
     * 网络状态
     *
     * @param state
     */
    void onConnectionStateChanged(int state);

    /**
     * 错误回调
     *
     * @param errorCode
     * @param errorMessage
     */
    void onError(int errorCode, String errorMessage);

    void onHistoryDataReady();

    void onUserJoined(String string, String name, boolean excess, String msg);

    void onPubMsg(String id, String name, String string, String type, String key,
                  String value, String msgData, long revc, long timestamp, String msgObject,
                  boolean bol);

    void onDelMsg(String id, String name, String string, String type, String key,
                  String value, long revc, long timestamp, String msgData);


    void onVoiceClipFileReady(String url, String uuid, long duration);

    void onDecompressFinished(String uuid, boolean result);

    void onMovieStateChanged(String id, int state, int time);
}
