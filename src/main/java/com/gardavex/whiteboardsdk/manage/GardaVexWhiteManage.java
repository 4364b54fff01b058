/*
 * Receives callbacks from the RTC engine and relays some of them to a single OnWhiteBoardListener,
 * holding them back until the host enables delivery. Each relayed callback is stored in
 * cacheMessages as an integer type code plus an argument array. flushCache replays that queue in
 * arrival order, unpacking arguments by position and removing each entry. Until enableFlush is
 * called, events only accumulate; after that, each newly queued event is flushed at once. The
 * document-address and decompression callbacks reach the listener directly, and most other engine
 * callbacks have empty bodies. The object is used as a process-wide singleton that also holds the
 * channel id, document address and page image URLs.
 */
package com.gardavex.whiteboardsdk.manage;

import android.text.TextUtils;

import gardavex.rtc.RtcEngineListener2;
import gardavex.rtc.Structs;

import com.gardavex.whiteboardsdk.listener.sdk.OnWhiteBoardListener;
import com.gardavex.whiteboardsdk.model.WhiteBoardCacheMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.chwebrtc.VideoFrame;
import org.json.JSONArray;
import org.json.JSONException;

public class GardaVexWhiteManage implements RtcEngineListener2 {
    /**
     * Only one listener is held at a time. While it is null, every dispatch does nothing, but
     * flushCache still removes the event, so it is lost.
     */
    public OnWhiteBoardListener listener;

    /**
     * Set as soon as a join succeeds, before the listener hears of it through the queued type-4
     * event; FileManage sends it as the upload userid.
     */
    public String channelId = "";                            //webrtc上的id
    /**
     * Filled by onDocAddr, which appends without clearing; release sets it to null.
     */
    public ArrayList<String> pageUrls;             //白板图片链接
    /**
     * Pending events in arrival order. Each entry's args must follow the exact positional layout
     * that flushCache expects for its type code.
     */
    public List<WhiteBoardCacheMessage> cacheMessages;
    /**
     * Last address received in onDocAddr, which also hands it to fetchRoomFile.
     */
    public String docAddr = "";
    /**
     * While false, relayed callbacks only queue. enableFlush sets it to true, and nothing in this
     * class sets it back to false.
     */
    public boolean flushEnabled = false;

    /**
     * release sets this to null, after which the next getInstance builds a fresh instance with an
     * empty cache and delivery disabled.
     */
    public static GardaVexWhiteManage instance = null;

    public static GardaVexWhiteManage getInstance() {
        // Double-checked: the class lock is taken only while no instance exists, and the inner
        // check stops two racing callers from both constructing one. This is the same monitor that
        // guards the cache.
        if (instance == null) {
            synchronized (GardaVexWhiteManage.class) {
                if (instance == null) {
                    instance = new GardaVexWhiteManage();
                }
            }
        }
        return instance;
    }

    public GardaVexWhiteManage() {
        listener = null;
        pageUrls = new ArrayList<>();
        // Adds and flushes also lock GardaVexWhiteManage.class, because the wrapper's own lock
        // does not cover iteration. Any new code that walks cacheMessages must take that class
        // lock too.
        cacheMessages = Collections.synchronizedList(new ArrayList<WhiteBoardCacheMessage>());
    }

    public void setListener(OnWhiteBoardListener listener){
        this.listener = listener;
    }

    public String getDocAddr() {
        return docAddr;
    }

    public ArrayList<String> getPageUrls() {

        return pageUrls;
    }

    public String getChannelId() {

        return channelId;
    }

    /**
     * flushCache reaches this for type 4, which is how the listener learns the id after a join. A
     * direct call notifies the listener at once and bypasses the cache.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        if (listener != null) {
            listener.onWhiteBoardMessage(channelId);
        }
    }

    /**
     * The first call drains everything queued so far, in order. Later calls simply flush again,
     * which does nothing when the cache is empty.
     */
    public void enableFlush() {
        flushEnabled = true;
        flushCache();
    }

    // 按缓存顺序分发回调，分发后移除
    public final void flushCache() {
        // The whole walk, including every listener callback it makes, runs while this class lock
        // is held, so a concurrent enqueueMessage waits until the queue is drained.
        synchronized (GardaVexWhiteManage.class) {
            Iterator<WhiteBoardCacheMessage> iterator = cacheMessages.iterator();
            while (iterator.hasNext()) {
                WhiteBoardCacheMessage cacheMessage = iterator.next();
                int messageType = cacheMessage.getType();
                Object[] args = cacheMessage.getArgs();
                // Codes: 4 join, 5 rejoin, 6 leave, 7 connection state, 8 and 9 library AV file
                // status and position, 10 published message, 11 deleted message, 12 history ready,
                // 13 error, 14 movie state, 17 and 18 user joined and left, 19 voice clip. Each
                // cast must match what the enqueuing callback stored: type 7 stores an Integer,
                // and (int) unboxes it.
                switch (messageType) {
                    case 17: {
                        dispatchUserJoined((String) args[0], (String) args[1], (boolean) args[2], (String) args[3]);
                        break;
                    }
                    case 18: {
                        dispatchUserLeft((String) args[0]);
                        break;
                    }
                    case 4: {
                        setChannelId((String) args[0]);
                        break;
                    }
                    case 5: {
                        dispatchRejoinChannel((String) args[0]);
                        break;
                    }
                    case 6: {
                        dispatchLeaveChannel((Structs.RtcStats) args[0]);
                        break;
                    }
                    case 7: {
                        dispatchConnectionState((int) args[0]);
                        break;
                    }
                    case 11: {
                        // The nine values stored by onDelMsg are read back by index 0 to 8, in the
                        // order they were queued.
                        String bytType = (String) args[0];
                        String id = (String) args[1];
                        String ts = (String) args[2];
                        String name = (String) args[3];
                        String fromId = (String) args[4];
                        String sender = (String) args[5];
                        // size and expires were boxed to Long when queued. The (long) cast unboxes
                        // them and would throw ClassCastException if another box type had been
                        // stored.
                        long size = (long) args[6];
                        long expires = (long) args[7];
                        String extraJson = (String) args[8];
                        dispatchDelMsg(bytType, id, ts, name, fromId, sender, size, expires, extraJson);
                        break;
                    }
                    case 10: {
                        // The eleven values stored by onPubMsg are read back by index 0 to 10 and
                        // passed on in the same order.
                        String bytType = (String) args[0];
                        String id = (String) args[1];
                        String ts = (String) args[2];
                        String name = (String) args[3];
                        String fromId = (String) args[4];
                        String sender = (String) args[5];
                        String toId = (String) args[6];
                        long size = (long) args[7];
                        long expires = (long) args[8];
                        String extraJson = (String) args[9];
                        boolean isLocal = (boolean) args[10];
                        dispatchPubMsg(bytType, id, ts, name, fromId, sender, toId, size, expires, extraJson, isLocal);
                        break;
                    }
                    case 12: {
                        dispatchHistoryDataReady();
                        break;
                    }
                    case 19: {
                        dispatchVoiceClipFileReady((String) args[0], (String) args[1], (long) args[2]);
                        break;
                    }
                    case 13: {
                        dispatchError((int) args[0], (String) args[1]);
                        break;
                    }
                    case 8: {
                        dispatchAVFileStatus((String) args[0], (int) args[1],
                                (String) args[2], (int) args[3], (String) args[4]);
                        break;
                    }
                    case 9: {
                        dispatchAVFilePosition((String) args[0], (int) args[1],
                                (String) args[2], (long) args[3]);
                        break;
                    }
                    case 14: {
                        dispatchMovieState((String) args[0],
                                (int) args[1], (int) args[2]);
                        break;
                    }
                    // Unknown codes fall through to the removal below, so they are discarded
                    // without dispatch.
                    default:
                        break;
                }
                // An entry is removed only after its dispatch returns, and only through the
                // iterator, which is the one kind of removal that keeps this walk valid.
                iterator.remove();
            }
        }
    }

    /**
     * With varargs, callers that pass new Object[]{...} hand that array over as args itself, while
     * enqueueMessage(7, state) wraps the boxed int in a one-element array.
     */
    public final void enqueueMessage(int type, Object... args) {
        synchronized (GardaVexWhiteManage.class) {
            if (cacheMessages != null) {
                WhiteBoardCacheMessage cacheMessage = new WhiteBoardCacheMessage();
                cacheMessage.setType(type);
                cacheMessage.setArgs(args);
                cacheMessages.add(cacheMessage);
            }
        }
    }

    //SDK回调函数
    @Override
    public void onHookLocalVideoFrame(String videoSourceId, VideoFrame videoFrame) {

    }

    @Override
    public void onHookRemoteVideoFrame(String xPeerId, String xFromRealPeerId, String videoSourceId, VideoFrame videoFrame) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(Structs.LastmileProbeResult result) {

    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {

    }

    @Override
    public void onFirstLocalAudioFrame() {

    }

    @Override
    public void onFirstLocalVideoFrame(String videoSourceId, int width, int height) {

    }

    @Override
    public void onFirstRemoteAudioFrame(String peerId) {

    }

    @Override
    public void onServerRecordStateChange(int state, long serialno, long startTs, long duration, long size) {

    }

    @Override
    public void onActiveSpeaker(String peerId) {

    }

    @Override
    public void onUserPublished(String peerId, int mediaType, String extra) {

    }

    @Override
    public void onUserUnpublished(String peerId, int mediaType, String extra) {

    }

    @Override
    public void onTranslateMessageArrival(String licode, String speakerId, String message) {

    }

    @Override
    public void onConnectionStateChanged(int state) {
        // Queue first, then flush only when delivery is enabled, so events keep their arrival
        // order whether or not the host is ready.
        enqueueMessage(7, state);
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onVoiceClipFileReady(String licode, String accessUrl, long size) {
        // The size is boxed to Long here, and flushCache reads it back as the third argument for
        // type 19.
        enqueueMessage(19, new Object[]{licode, accessUrl, size});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onVoiceTranslateTextReady(String licode, String text) {

    }

    @Override
    public void onAVFileFromLibraryStatus(String licode, int type, String filePath, int status, String error) {
        // The five values are queued in parameter order and read back by index 0 to 4 for type 8.
        enqueueMessage(8, licode, type, filePath, status, error);
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onAVFileFromLibraryPosition(String licode, int type, String filePath, long position) {
        // position is boxed as a Long, which the (long) cast for type 9 expects at index 3.
        enqueueMessage(9, licode, type, filePath, position);
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String peerId, int uid, String videoSourceId, int width, int height) {

    }

    @Override
    public void onNetworkQuality(String peerId, int txQuality, int rxQuality) {

    }

    @Override
    public void onAudioRouteChanged(int routing) {

    }

    @Override
    public void onChannelForceClosed(String serial, int reason) {

    }

    @Override
    public void onServerTime(long serverTimestamp) {

    }

    @Override
    public void onLocalVideoSizeChange(String videoSourceId, int width, int height) {

    }

    @Override
    public void onLocalVideoStateChanged(String videoSourceId, int localState, int error) {

    }

    @Override
    public void onRemoteAudioStateChanged(String peerId, int state, int reason) {

    }

    @Override
    public void onRemoteVideoStateChanged(String peerId, int uid, String videoSourceId, int state, int reason, String netattr) {

    }

    @Override
    public void onFirstMovieFrame(int width, int height, String video) {

    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover, String videoSourceId) {

    }

    @Override
    public void onLocalUserEvicted(int type) {

    }

    @Override
    public void onLocalUserPermissionChanged(int statePermission, boolean enable) {

    }

    @Override
    public void onAuditAlertFromLocalAudio(String accessUrl, String result, String label, String scene) {

    }

    @Override
    public void onAuditAlertFromLocalVideo(String sourceId, String accessUrl, String result, String label, String scene) {

    }

    @Override
    public void onAuditAlertFromLocalChat(String chatMsg, String result, String label, String scene) {

    }

    @Override
    public void onRemoteVideoSizeChange(String peerId, int uid, String videoSourceId, int width, int height) {

    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(String videoSourceId, int uid, String peerId, boolean isFallbackOrRecover) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid) {
        // Assigned before queuing, so getChannelId, and uploads that read it, see the id even
        // while delivery is disabled. The queued type-4 event later sets the same value again
        // through setChannelId and notifies the listener.
        channelId = uid;
        enqueueMessage(4, new Object[]{uid});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, String uid) {
        // Only the uid is kept; the channel name is not forwarded.
        enqueueMessage(5, new Object[]{uid});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onLeaveChannel(Structs.RtcStats stats) {
        // The stats object is queued by reference and delivered whenever the cache is next
        // flushed.
        enqueueMessage(6, stats);
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onLocalVideoStats(Structs.LocalVideoStats stats) {

    }

    @Override
    public void onLocalAudioStats(Structs.LocalAudioStats stats) {

    }

    @Override
    public void onRtcStats(Structs.RtcStats stats) {

    }

    @Override
    public void onAudioVolumeIndication(String channel, int totalvol, boolean speaking) {

    }

    @Override
    public void onRemoteAudioStats(Structs.RemoteAudioStats stats) {

    }

    @Override
    public void onRemoteVideoStats(Structs.RemoteVideoStats stats) {

    }

    @Override
    public void onAddPublishStreamUrl(String url) {

    }

    @Override
    public void onRemovePublishStreamUrl(String url) {

    }

    @Override
    public void onClientRoleChanged(int old, int newrole) {

    }

    @Override
    public void onChatMessageArrival(String licode, String uid, String msg) {

    }

    @Override
    public void onMovieProgress(String video, long duration, long remainder) {
    }

    @Override
    public void onMovieStateChanged(String video, int isPause, int isPlay) {
        // isPause and isPlay are kept in this order and arrive as dispatchMovieState's second and
        // third arguments.
        enqueueMessage(14, new Object[]{video, isPause, isPlay});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onPlaybackAudioFrame(byte[] data, int bitsPerSample, int sampleRate, int channels) {

    }

    @Override
    public void onRecordAudioFrame(byte[] data, int bitsPerSample, int sampleRate, int channels) {

    }

    @Override
    public void onAudioEffectFinish(int soundId) {

    }

    @Override
    public void onChannelMediaRelayStateChanged(String channel, int state, int errorCode) {

    }

    @Override
    public void onRequestToken() {

    }

    @Override
    public void onStreamMessage(String peer, byte[] data) {

    }

    @Override
    public void onTokenWillExpire() {

    }

    @Override
    public void onPubMsg(String bysType, String ts, String name, String fromId, String seq, String displayMode, String toId, long size, long expires, String extraJson, boolean assocId) {
        // flushCache reads indexes 0 to 10 for type 10, so adding or reordering a value here must
        // be matched there.
        enqueueMessage(10, new Object[]{bysType, ts, name, fromId, seq, displayMode, toId, size, expires, extraJson, assocId});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onSetProperty(String data, String html5, String effectiveurl) {
    }

    @Override
    public void onDecompressFinished(String folder, boolean success) {
        // Not cached: the result reaches the listener immediately, even before enableFlush, and is
        // lost if no listener is set.
        if (listener != null) {
            listener.onDecompressFinished(folder, success);
        }
    }

    @Override
    public void onDelMsg(String bytType, String id, String ts, String name, String fromId, String sender, long size, long expires, String extraJson) {
        enqueueMessage(11, new Object[]{bytType, id, ts, name, fromId, sender, size, expires, extraJson});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onError(int err, String msg) {
        // err is boxed to Integer here and unboxed by the (int) cast for type 13.
        enqueueMessage(13, new Object[]{err, msg});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onHistoryDataReady() {
        // An empty args array, since the type-12 dispatch reads nothing.
        enqueueMessage(12, new Object[]{});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onDocAddr(String imgUrlArray, String idocaddr) {
        docAddr = idocaddr;
        // The address is stored and the room file fetch started before the page list is parsed, so
        // fetchRoomFile runs even when imgUrlArray is empty or malformed.
        GardaVexRoomManage.getInstance().fetchRoomFile(docAddr);
        if (!TextUtils.isEmpty(imgUrlArray)) {
            JSONArray jsonArray = null;
            try {
                // Expects a JSON array such as ["a.png","b.png"], which appends two entries. A
                // parse error throws before any add, leaving pageUrls unchanged.
                jsonArray = new JSONArray(imgUrlArray);
                if(jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pageUrls.add(jsonArray.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached whether or not the page list parsed, once the address has been handled.
        if (listener != null) {
            listener.onWhiteBoardClosed();
        }
    }

    @Override
    public void onUserJoined(String peerId, String whiteid, boolean isMine, String privileges) {
        // The four values for type 17 are unpacked in this same order by flushCache.
        enqueueMessage(17, new Object[]{peerId, whiteid, isMine, privileges});
        if (flushEnabled) {
            flushCache();
        }
    }

    @Override
    public void onUserLeft(String peerId, int flag) {
        // Only peerId is queued; the flag is not forwarded.
        enqueueMessage(18, new Object[]{peerId});
        if (flushEnabled) {
            flushCache();
        }
    }

    /**
     * Called from flushCache for type 5; the rejoin uid is passed to listener.onPageChanged.
     */
    public void dispatchRejoinChannel(String channelId) {
        if (listener != null) {
            listener.onPageChanged(channelId);
        }
    }

    /**
     * The stats argument is not passed on; the listener receives only onWhiteBoardReady.
     */
    public void dispatchLeaveChannel(Structs.RtcStats stats) {
        if (listener != null) {
            listener.onWhiteBoardReady();
        }
    }

    public void dispatchHistoryDataReady() {
        if (listener != null) {
            listener.onHistoryDataReady();
        }
    }

    public void dispatchConnectionState(int state) {
        if (listener != null) {
            listener.onConnectionStateChanged(state);
        }
    }

    public void dispatchPubMsg(String bytType, String id, String ts, String name, String fromId, String sender, String toId, long size, long expires, String extraJson, boolean isLocal){
        if (listener != null) {
            listener.onPubMsg(bytType, id, ts, name, fromId, sender, toId, size, expires, extraJson, isLocal);
        }
    }

    public void dispatchDelMsg(String bytType, String id, String ts, String name, String fromId, String sender, long size, long expires, String extraJson){
        if (listener != null) {
            listener.onDelMsg( bytType, id, ts, name, fromId, sender, size, expires, extraJson);
        }
    }

    public void dispatchUserJoined(String peerId, String whiteid, boolean isMine, String privileges){
        if (listener != null) {
            listener.onUserJoined(peerId, whiteid, isMine, privileges);
        }
    }

    public void dispatchUserLeft(String peerId){
        if (listener != null) {
            listener.onUserLeft(peerId);
        }
    }

    public void dispatchError(int errorCode, String msg){
        if (listener != null) {
            listener.onError(errorCode, msg);
        }
    }

    public final void dispatchVoiceClipFileReady(String licode, String fileurl, long duration ){
        if (listener != null) {
            listener.onVoiceClipFileReady(licode, fileurl, duration);
        }
    }

    public void dispatchAVFileStatus(String licode, int state, String filePath, int type, String error){
        if (listener != null) {
            listener.onAVFileFromLibraryStatus(licode, state, filePath, type, error);
        }
    }

    public void dispatchAVFilePosition(String licode, int state, String filePath, long type) {
        if (listener != null) {
            listener.onAVFileFromLibraryPosition(licode, state, filePath, type);
        }
    }

    public void dispatchMovieState(String video, int stop, int pause) {
        if (listener != null) {
            listener.onMovieStateChanged(video, stop, pause);
        }
    }

    //释放
    public void release() {
        // Clears only the page URLs and the singleton reference. This object's listener, cache and
        // flushEnabled are left as they are for anyone still holding it.
        pageUrls = null;
        instance = null;
    }

}
