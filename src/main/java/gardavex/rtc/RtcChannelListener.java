/*
 * Declares the callbacks an RtcChannel delivers to the object passed to its setListener method.
 * Every method returns void and takes the channel id as its first argument, so a single listener
 * can tell apart events from several channels. Most of the other arguments are plain strings,
 * ints, longs and booleans, with stats carried in the Structs types.
 */
package gardavex.rtc;

public interface RtcChannelListener {
    void onActiveSpeaker(String channelId, String uid);

    void onAddPublishStreamUrl(String channelId, String url);

    void onAudioEffectFinish(String channelId, int soundId);

    void onAudioVolumeIndication(String channelId, String uid, int volume, boolean speaking);

    void onChannelError(String channelId, int err, String description);

    void onChannelMediaRelayStateChanged(String channelId, int state, int error);

    void onChatMessageArrival(String channelId, String fromAccount, String text, String record);

    void onClientRoleChanged(String channelId, int oldRole, int newRole);

    void onConnectionLost(String channelId);

    void onConnectionStateChanged(String channelId, int state);

    /**
     * Its parameters are a different list from the four strings delMsg takes on RtcChannel, so
     * arguments cannot be passed through unchanged.
     */
    void onDelMsg(String channelId, String payload, String senderId, String id, String msgId, String sourceId, String descr, long timestamp, long senderTs, String timeUnix);

    void onFirstRemoteAudioFrame(String channelId, String uid);

    void onHistoryDataReady(String channelId);

    void onJoinChannelSuccess(String channelId, String uid);

    void onLeaveChannel(String channelId, Structs.RtcStats stats);

    void onLocalMovieStateChanged(String channelId, String movieUrl, int state, int code);

    void onLocalUserEvicted(String channelId, int reason);

    void onMovieProgress(String channelId, String movieUrl, long duration, long progress);

    void onNetworkQuality(String channelId, String uid, int txQuality, int rxQuality);

    /**
     * Its parameters are a different list from the arguments of pubMsg on RtcChannel.
     */
    void onPubMsg(String channelId, String userId, String userId2, String requesterId, String msg, String fileId, String fileDrawable, String filePreviewId, long timestamp, long senderTs, String timeStr, boolean isSavedHistory);

    void onRejoinChannelSuccess(String channelId, String uid);

    void onRemoteAudioStateChanged(String channelId, String uid, int state, int reason);

    void onRemoteAudioStats(String channelId, Structs.RemoteAudioStats stats);

    /**
     * streamId sits between width and height in the parameter list, so any caller or
     * implementation matching arguments by position must keep that order.
     */
    void onRemoteVideoSizeChange(String channelId, String uid, int width, String streamId, int height, int rotation);

    /**
     * Takes two int state values, state and state2, alongside type.
     */
    void onRemoteVideoStateChanged(String channelId, String streamId, int state, String desc, int type, int state2, String userId);

    void onRemoteVideoStats(String channelId, Structs.RemoteVideoStats stats);

    void onRemovePublishStreamUrl(String channelId, String url);

    void onRequestToken(String channelId);

    void onRtcStats(String channelId, Structs.RtcStats stats);

    void onSetProperty(String channelId, String publisherId, String property, String jsonParam);

    /**
     * Delivers the message body as a raw byte array instead of a string.
     */
    void onStreamMessage(String channelId, String uid, byte[] data);

    /**
     * onRequestToken and this callback carry only the channel id; renewToken on RtcChannel is the
     * method that takes a new token string.
     */
    void onTokenPrivilegeWillExpire(String channelId);

    void onTranslateMessageArrival(String channelId, String userId, String sourceLang, String rawText);

    void onUserJoined(String channelId, String uid, String extra, boolean elapsed, String requesterId);

    void onUserOffline(String channelId, String uid, int reason);

    void onUserPublished(String channelId, String uid, int duration, String streamId);

    void onUserUnpublished(String channelId, String uid, int duration, String streamId);
}
