/*
 * Callback contract for a whiteboard room. It reports connection state and error codes, room join,
 * close and rejoin, departed peers, and published and deleted messages with their IDs, expiry and
 * timestamps. It also reports shared documents and the playback status and position of library
 * media files.
 */
package com.gardavex.whiteboardsdk.listener;

import com.gardavex.whiteboardsdk.model.ShareDoc;

/**
 * 课堂监听者
 */

public interface GardaVexWhiteBoardObserver {

    /**
     * 网络状态
     * @param status
     */
    void onConnectionStateChanged(int status);

    /**
     * 错误回调
     * @param errorCode
     * @param errorMessage
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 进入白板成功
     */
    void onRoomJoined();


    void onRoomClosed();


    void onRoomMessage(String message);


    void onUserLeft(String peerId);


    void onPubMsg(String msgID, String msgName, String toID, String pubID, String associatedMsgID,
                  String data, String messageObjec, long expires, long timeStamp, String extendedData,
                  boolean isFromBacklog);


    void onDelMsg(String msgID, String msgName, String associatedMsgID, String inStatus,
                  String associatedUserID, String resultStr, long expires, long timeStamp,
                  String extendedData);


    void onDocShared(ShareDoc file);


    void onRoomRejoined(String uuid);


    void onAVFileFromLibraryStatus(String syncType, int pptPage, String url, int mediaState,
                                   String mediaName);


    void onAVFileFromLibraryPosition(String syncType, int pptPage, String url, long mediaTime);
}
