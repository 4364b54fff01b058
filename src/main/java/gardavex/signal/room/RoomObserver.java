/*
 * Callbacks the room layer delivers to the single observer stored in
 * RoomInterfaceImpl.mRoomObserver. RoomInterfaceImpl calls only onCheckRoom, posting it to the UI
 * thread after a room check. It passes the server's result code with the parsed reply, or -1 with
 * an empty JSON object when the request or parsing fails.
 */
package gardavex.signal.room;

import gardavex.signal.bean.RoomUser;

import java.util.Map;

public interface RoomObserver {

    void onError(int error, String msg);

    void onConnectionStateChanged(int state);

    void onJoinChannelSuccess();

    void onRejoinChannelSuccess();

    void onConnectionLost();

    void onLeaveChannel();

    void onUserJoined(RoomUser userinfo, boolean first);

    void onUserLeft(RoomUser userinfo);

    void onSetProperty(RoomUser vinfo, Map<String, Object> properties, String cause);

    void onChatMessageArrival(RoomUser userinfo, String message, String command);

    void onLocalUserEvicted(int reason);

    void onLocalAudioStateChanged(int state, int error);

    void onRemoteAudioStateChanged(String uid, int state, int reason);

    void onAudioVolumeIndication(String uid, int volume);

    void onLocalVideoStateChanged(int state, int error);

    void onRemoteVideoStateChanged(String uid, int state, String mode, int vfail, int w, String h);

    void onFirstRemoteVideoFrame(String uid, int w, String mode, int h, int time);

    void onFirstLocalVideoFrame(String Mode, int w, int h);

    void onDelMsg(String type, String key, String attrName, String senderId, String receiverId, String value, long serverTime, long localTime, String timestamp);

    void onPubMsg(String type, String key, String attrName, String senderId, String receiverId, String inDate, String value, long serverTime, long localTime, String timestamp, boolean isHistoryMsg);

    void onServerTime(long time);

    void onMovieProgress(String url, long elapsed, long duration);

    void onMovieStateChanged(String url, int state, int position);

    void onFirstMovieFrame(int w, int h, String url);

    /**
     * rc 0 means room info and user were stored before this call, so an implementation may call
     * joinChannel from here; the second argument from RoomInterfaceImpl is always a JSONObject.
     */
    void onCheckRoom(int rc, Object jsonObject);
}
