/*
 * Bridges RTC engine callbacks to room state for an Android client. A single shared RoomListener
 * keeps the local user (mRoomUser) and a map of room users keyed by peer id (mUsers) in step with
 * join, leave, property and published-message events. Changes to the local user's publish, mic and
 * camera state are turned into RtcEngine publish, mute and encoder calls, and device state is
 * pushed to others through RoomInterface. Nearly every event is then forwarded to an optional
 * RoomObserver. init must store a Context before server info can be saved, mRoomUser must be set
 * before joining so the assigned peer id can be recorded, and destroy resets the state and drops
 * the shared instance.
 */
package gardavex.signal.room;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.RtcEngineListener;
import gardavex.rtc.Structs;
import gardavex.signal.bean.RoomInfo;
import gardavex.signal.bean.RoomUser;
import gardavex.signal.utils.AppRTCUtils;
import gardavex.signal.utils.SPUtils;

import com.quabetra.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.chwebrtc.VideoFrame;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListener implements RtcEngineListener {

    /**
     * Shared instance built lazily by getInstance; destroy sets it back to null, so the next
     * getInstance call creates a fresh listener with empty state.
     */
    public static volatile RoomListener mInstance;
    /**
     * Set only by init and read by saveUserProp for SPUtils; it is static and destroy does not
     * clear it.
     */
    public static volatile Context mContext;

    /**
     * Optional receivers for forwarded events; each forwarding call checks for null, so an event
     * with no observer set is dropped after local handling.
     */
    public RoomObserver mRoomObserver = null;
    public CheckRoomObserver mCheckRoomObserver = null;

    /**
     * Read only when going on mic, to configure the video encoder for each local camera.
     */
    public RoomInfo mRoomInfo;
    /**
     * The local user; many handlers skip their work when it is null, but onChangeMyPublish and
     * sendUserDevice's callers rely on it being set.
     */
    public RoomUser mRoomUser;
    /**
     * Set by a "BigRoom" published message and cleared only by destroy; it decides whether going
     * on mic also broadcasts a SyncProperty message and whether a rejoin re-sends properties.
     */
    public boolean isBigRoom = false;
    /**
     * Static flag set by a "LiveAllNoAudio" message and cleared by deleting that message or by
     * destroy; it fixes the stored mic mute value when stepping down.
     */
    public static boolean isAllNoAudio = false;

    /**
     * Room users by peer id, including the local user after a join; ConcurrentHashMap rejects null
     * keys and values.
     */
    public ConcurrentHashMap<String, RoomUser> mUsers = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one instance is created.
     */
    public static RoomListener getInstance() {
        if (mInstance == null) {
            synchronized (RoomListener.class) {
                if (mInstance == null) {
                    mInstance = new RoomListener();
                }
            }
        }
        return mInstance;
    }

    /**
     * Compares incoming mic and camera mute values with the values mRoomUser holds at call time
     * and calls RtcEngine only on a difference; onSetProperty calls this before applying the
     * properties with setUserAttribute.
     */
    private void onChangeMyMicOrCamera(JSONObject propertie) { // 自己的设备
        if (propertie.has("mic") && mRoomUser != null) {
            // The mic value arrives as a string and is parsed by RoomUser.Mic; mute 1 means muted,
            // so stored 0 with incoming 1 mutes local audio.
            RoomUser.Mic mic = new RoomUser.Mic(propertie.optString("mic"));
            // With no stored mic, the incoming mute value is not applied.
            if (mRoomUser.mic != null && mRoomUser.mic.mute != mic.mute) {
                RtcEngine.muteLocalAudioStream(mic.mute == 1 ? true : false);
            }
        }
        if (propertie.has("cameras") && mRoomUser != null) {
            JSONObject cameras = propertie.optJSONObject("cameras");
            if (cameras != null) {
                // Only camera ids already in the local camera list are acted on; ids not in that
                // list are skipped.
                Iterator<String> it = cameras.keys();
                while (it.hasNext()) {
                    String cam = it.next();
                    if (cameras.has(cam)) {
                        String cameraInfo = cameras.optString(cam);
                        if (mRoomUser.mCameraIds != null && mRoomUser.mCameraIds.contains(cam)) {
                            RoomUser.CameraInfo info = new RoomUser.CameraInfo(cameraInfo);
                            // Each camera is compared on its own, so stored 0 with incoming 1
                            // mutes only that camera's stream.
                            if (mRoomUser.mCameraInfos.get(cam).mute != info.mute) {
                                RtcEngine.muteLocalVideoStream(cam, info.mute == 1 ? true : false);
                            }
                        }
                    }
                }
            }
        }
    }

    // publishstate 0:没上麦     >0 上麦
    private void onChangeMyPublish(int state) {
        // The old state is read first because the transition tests need it; the assignment to
        // publishstate has to stay last. Only 0 to above 0 (going on mic) and above 0 to 0
        // (stepping down) trigger work; other changes just record the new value.
        int currState = mRoomUser.publishstate;
        if (state > 0 && currState == 0) {
            if (isBigRoom) { // 大房间下同步自己的属性给其他人
                try {
                    JSONObject user = new JSONObject();
                    // The new state is written into properties before copying them, so
                    // SyncProperty carries it; receivers rebuild this user from the "user" field
                    // in onPubMsg.
                    mRoomUser.properties.put("publishstate", state);
                    user.put("user", new JSONObject(mRoomUser.properties));
                    RoomInterface.getInstance()
                            .pubMsg(
                                    "SyncProperty",
                                    "SyncProperty",
                                    "__allExceptSender",
                                    user.toString(),
                                    true, null, mRoomUser.peerId
                            );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 上麦
            if (mRoomUser.mCameraIds != null && mRoomUser.mCameraIds.size() > 0) {
                // Each local camera is published, enabled and unmuted in turn.
                for (int i = 0; i < mRoomUser.mCameraIds.size(); i++) {
                    String camera = mRoomUser.mCameraIds.get(i);
                    RtcEngine.publishStream(camera);
                    RtcEngine.enableLocalVideo(camera, true);
                    RtcEngine.muteLocalVideoStream(camera, false);

                    if (mRoomInfo != null) {
                        // 帧率最高 15
                        int frameRate = mRoomInfo.videoframerate > 15 ? 15 : mRoomInfo.videoframerate;
                        // Room type 4 passes 2 as the last encoder argument and every other room
                        // type passes 1; the frame rate is capped, so 30 becomes 15 while 10 stays
                        // 10.
                        if (mRoomInfo.mRoomType == 4) {
                            RtcEngine.setVideoEncoderConfiguration(camera,
                                    mRoomInfo.videowidth, mRoomInfo.videoheight,
                                    frameRate,
                                    2);
                        } else {
                            RtcEngine.setVideoEncoderConfiguration(camera,
                                    mRoomInfo.videowidth, mRoomInfo.videoheight,
                                    frameRate,
                                    1);
                        }
                    }
                }
            }

            // The stored mic mute value is applied, so a mic held at mute 1 stays muted after
            // going on mic.
            if (mRoomUser.mic != null) {
                RtcEngine.muteLocalAudioStream(mRoomUser.mic.mute == 1 ? true : false);
            }

        }

        if (state == 0 && currState > 0) { // 下麦

            // Local audio is muted at the engine in every case, while the stored mute value is
            // chosen by isAllNoAudio and written back into properties as a string.
            RtcEngine.muteLocalAudioStream(true);
            // 全员禁言时麦克风保持禁言状态
            if (isAllNoAudio) {
                mRoomUser.mic.mute = 1;
            } else {
                mRoomUser.mic.mute = 0;
            }
            mRoomUser.properties.put("mic", mRoomUser.mic.toString());

            // Collects the camera payload for stepping down: each local camera has its stored mute
            // reset to 0 while its stream is muted and unpublished.
            JSONObject cameras = new JSONObject();
            if (mRoomUser.mCameraIds != null && mRoomUser.mCameraIds.size() > 0) {
                for (int i = 0; i < mRoomUser.mCameraIds.size(); i++) {
                    String camera = mRoomUser.mCameraIds.get(i);
                    RoomUser.CameraInfo cameraInfo = mRoomUser.mCameraInfos.get(camera);
                    cameraInfo.mute = 0;
                    RtcEngine.muteLocalVideoStream(camera, true);
                    RtcEngine.unpublishStream(camera);
                    try {
                        cameras.put(camera, cameraInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unreleased cameras are added to the same payload and then cleared, so they are
            // reported only once.
            if (!TextUtils.isEmpty(mRoomUser.unreleasedCameras) && mRoomUser.mUnreleasedCameraIds != null &&
                    mRoomUser.mUnreleasedCameraInfos.size() > 0) {
                for (int j = 0; j < mRoomUser.mUnreleasedCameraIds.size(); j++) {
                    String camera = mRoomUser.mUnreleasedCameraIds.get(j);
                    RoomUser.CameraInfo cameraInfo = mRoomUser.mUnreleasedCameraInfos.get(camera);
                    try {
                        cameras.put(camera, cameraInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mRoomUser.unreleasedCameras = null;
                mRoomUser.mUnreleasedCameraIds.clear();
                mRoomUser.mUnreleasedCameraInfos.clear();
            }

            //开始下麦
            mRoomUser.mCameras = cameras.toString();
            // Properties get the new cameras before sendUserDevice broadcasts mic and camera state
            // to everyone except the sender.
            mRoomUser.properties.put("cameras", cameras);
            sendUserDevice();
        }
        mRoomUser.publishstate = state;
    }

    // 保存服务器信息
    private void saveUserProp(String fromID, JSONObject jsonMsg) {
        // Server info is saved only when the change came from another peer; each key present is
        // stored under the "classroom" preferences, which needs init to have set mContext.
        if (!fromID.equals(mRoomUser.peerId)) {
            if (jsonMsg.has("servername")) {
                String servername = Tools.optStringSafe(jsonMsg, "servername");
                SPUtils.put(mContext, "classroom", "servername", servername);
            }
            if (jsonMsg.has("medialine")) {
                String medialine = Tools.optStringSafe(jsonMsg, "medialine");
                SPUtils.put(mContext, "classroom", "medialine", medialine);
            }
        }
    }

    /**
     * Builds mic {afail, mute} and cameras {id: {mute, vfail}} from the local user, adds
     * unreleasedCameras, and sends them as one property change to everyone except the sender.
     */
    private void sendUserDevice() {
        if (mRoomUser != null) {
            try {
                JSONObject mic = new JSONObject();
                mic.put("afail", mRoomUser.mic.afail);
                mic.put("mute", mRoomUser.mic.mute);

                JSONObject cameras = new JSONObject();
                for (int i = 0; i < mRoomUser.mCameraIds.size(); i++) {
                    String camera = mRoomUser.mCameraIds.get(i);
                    RoomUser.CameraInfo cameraInfo = mRoomUser.mCameraInfos.get(camera);
                    JSONObject jsonCamera = new JSONObject();
                    jsonCamera.put("mute", cameraInfo.mute);
                    jsonCamera.put("vfail", cameraInfo.vfail);
                    cameras.put(camera, jsonCamera);
                }

                HashMap<String, Object> object = new HashMap<>();
                object.put("cameras", cameras);
                object.put("mic", mic);
                object.put("unreleasedCameras", mRoomUser.unreleasedCameras);
                RoomInterface.getInstance().changeUserProperty(mRoomUser.peerId, "__allExceptSender", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mCheckRoomObserver and mContext are left as they are; nulling mInstance only affects later
     * getInstance calls, not callers already holding this object.
     */
    public void destroy() {
        mRoomObserver = null;
        mRoomUser = null;
        mRoomInfo = null;
        mUsers.clear();
        isBigRoom = false;
        isAllNoAudio = false;
        mInstance = null;
    }

    /**
     * Returns null for an empty id or a peer not in mUsers.
     */
    public RoomUser getUserFromID(String peerId) {
        if (!TextUtils.isEmpty(peerId)) {
            if (mUsers != null && mUsers.containsKey(peerId)) {
                return mUsers.get(peerId);
            }
        }
        return null;
    }

    public void init(Context context) {
        mContext = context;
    }

    //-------------------------------------rtctalk------------------------------------

    @Override
    public void onJoinChannelSuccess(String channelID, String peerId) {
        // The engine assigns the peer id here; storing it and registering the local user lets
        // later onSetProperty calls for that id reach the local-user branch.
        Log.e("RoomListener", "onJoinChannelSuccess:" + peerId);
        if (mRoomUser != null) {
            mRoomUser.peerId = peerId;
            mUsers.put(peerId, mRoomUser);
        }
        if (mRoomObserver != null) {
            mRoomObserver.onJoinChannelSuccess();
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channelId, String peerId) {
        Log.e("RoomListener", "onRejoinChannelSuccess:" + peerId);
        // On rejoin the local user drops back to audience (publishstate 0); canDraw becomes true
        // for roles below 2, so role 0 or 1 can draw and role 2 cannot. The full properties are
        // re-sent to "__all" only outside a big room.
        if (mRoomUser != null && mRoomUser.peerId.equals(peerId)) {
            mRoomUser.publishstate = 0; // 先变成听众
            mRoomUser.canDraw = mRoomUser.role < 2 ? true : false;
            mRoomUser.properties.put("publishstate", 0);
            mRoomUser.properties.put("candraw", mRoomUser.canDraw);
            if (!isBigRoom) {
                JSONObject user = new JSONObject(mRoomUser.properties);
                RtcEngine.setProperty(mRoomUser.peerId, "__all", user.toString()); // 重连成功更新状态
            }
        }
        if (mRoomObserver != null) {
            mRoomObserver.onRejoinChannelSuccess();
        }
    }

    @Override
    public void onServerTime(long serverTime) {
        Log.e("RoomListener", "onServerTime");
        if (mRoomObserver != null) {
            mRoomObserver.onServerTime(serverTime);
        }
    }

    /**
     * Network quality reports are ignored.
     */
    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onError(int errorCode, String description) {
        Log.e("RoomListener", "errorCode:" + errorCode + "__errMsg:" + description);
        // Errors are logged and forwarded without local handling; the connection and eviction
        // handlers below follow the same pattern.
        if (mRoomObserver != null) {
            mRoomObserver.onError(errorCode, description);
        }
    }

    @Override
    public void onConnectionLost() {
        Log.e("RoomListener", "onConnectionLost");
        if (mRoomObserver != null) {
            mRoomObserver.onConnectionLost();
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        Log.e("RoomListener", "onConnectionStateChanged:" + state);
        if (mRoomObserver != null) {
            mRoomObserver.onConnectionStateChanged(state);
        }
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        // Role and token events are only logged.
        Log.e("RoomListener", "onClientRoleChanged");
    }

    @Override
    public void onRequestToken() {
        Log.e("RoomListener", "onRequestToken");
    }

    @Override
    public void onTokenWillExpire() {
        Log.e("RoomListener", "onTokenWillExpire");

    }

    @Override
    public void onLocalUserEvicted(int reason) {
        // 被踢出
        Log.e("RoomListener", "onLocalUserEvicted");
        if (mRoomObserver != null) {
            mRoomObserver.onLocalUserEvicted(reason);
        }
    }

    @Override
    public void onLocalUserPermissionChanged(int permission, boolean granted) {
        Log.e("RoomListener", "onLocalUserPermissionChanged");
    }

    @Override
    public void onLeaveChannel(Structs.RtcStats stats) {
        // 离开房间时回调
        Log.e("RoomListener", "onLeaveChannel");
        if (mRoomObserver != null) {
            mRoomObserver.onLeaveChannel();
        }
    }

    @Override
    public void onActiveSpeaker(String uid) {
    }

    @Override
    public void onAudioRouteChanged(int routing) {
    }

    @Override
    public void onUserJoined(String peerId, String strProperty, boolean isReceived, String inviteId) {
        // 新用户加入
        Log.e("RoomListener", "onUserJoined:__userId:" + peerId + "__properties:" + strProperty);
        // An existing entry, such as the local user or one added from SyncProperty, is reused so
        // new attributes are applied onto it.
        RoomUser user = getUserFromID(peerId);
        if (user == null) {
            user = new RoomUser();
            user.peerId = peerId;
        }

        try {
            JSONObject properties = new JSONObject(strProperty);
            user.setUserAttribute(properties);
            // If the properties are not valid JSON the user is not stored, but the observer is
            // still told about it.
            mUsers.put(peerId, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mRoomObserver != null) {
            mRoomObserver.onUserJoined(user, isReceived);

            // A user who is already publishing when the join is received also gets a synthetic
            // property change with its publishstate, so the observer handles it as a publish.
            if (isReceived && user.publishstate > 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("publishstate", user.publishstate);
                mRoomObserver.onSetProperty(user, map, mRoomUser.peerId);
            }
        }
    }

    @Override
    public void onUserLeft(String peerId, int reason) {
        // 用户离开
        Log.e("RoomListener", "onUserOffline:__userId:" + peerId);
        // The user is fetched before removal so the observer gets the departed object, or null for
        // an unknown id.
        RoomUser user = getUserFromID(peerId);
        if (mUsers.containsKey(peerId)) {
            mUsers.remove(peerId);
        }

        if (mRoomObserver != null) {
            mRoomObserver.onUserLeft(user);
        }
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        // 麦克风状态改变回调
        if (mRoomUser != null) {
            // Maps the engine error to afail: 2 gives 3, 3 gives 4, 0 gives 0, and anything else
            // gives -1, meaning no update; the starting value 2 is replaced in every branch.
            int targetAfail = 2;
            if (2 == error) {
                targetAfail = 3;
            } else if (3 == error) {
                targetAfail = 4;
            } else if (0 == error) {
                targetAfail = 0;
            } else {
                targetAfail = -1;
            }

            // Only a known, changed value is broadcast, so error 2 with afail 0 stores 3 and sends
            // the mic once, while a repeated error 2 sends nothing.
            if (mRoomUser.mic.afail != targetAfail && targetAfail != -1) {
                mRoomUser.mic.afail = targetAfail;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("afail", mRoomUser.mic.afail);
                    jsonObject.put("mute", mRoomUser.mic.mute);
                    mRoomUser.properties.put("mic", jsonObject.toString());  // 状态变化后，需要更新自己的
                    RoomInterface.getInstance().changeUserProperty(mRoomUser.peerId, "__all", "mic", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("RoomListener", "onLocalAudioStateChanged:__state:" + state + "__error:" + error);
        if (mRoomObserver != null) {
            mRoomObserver.onLocalAudioStateChanged(state, error);
        }
    }

    @Override
    public void onRemoteAudioStateChanged(String uid, int state, int reason) {
        Log.e("RoomListener", "onRemoteAudioStateChanged:__state:" + state + "__userId:" + uid + "__reason:" + reason);
        if (mRoomObserver != null) {
            mRoomObserver.onRemoteAudioStateChanged(uid, state, reason);
        }
    }

    @Override
    public void onAudioVolumeIndication(String uid, int volume, boolean speaking) {
        // Volume goes to both observers; the check observer gets it even when no room observer is
        // set.
        if (mRoomObserver != null) {
            mRoomObserver.onAudioVolumeIndication(uid, volume);
        }
        if (mCheckRoomObserver != null) {
            mCheckRoomObserver.onAudioVolumeIndication(uid, volume);
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(String uid) {
        Log.e("RoomListener", "onFirstRemoteAudioFrame__userId:" + uid);
    }

    @Override
    public void onLocalAudioStats(Structs.LocalAudioStats stats) {
    }

    @Override
    public void onRemoteAudioStats(Structs.RemoteAudioStats stats) {
    }

    @Override
    public void onStreamMessage(String peerId, byte[] data) {
    }

    @Override
    public void onHistoryDataReady() {
    }

    @Override
    public void onRtcStats(Structs.RtcStats stats) {
    }

    @Override
    public void onPubMsg(String peerId, String msgName, String fromID, String inviteID, String mString, String strExtra,
                         String action, long messageId, long itemType, String sourceName, boolean history) {
        //发布消息
        Log.e("RoomListener", "onPubMsg__msgName:" + msgName + ", fromId: " + fromID);
        // Only live SyncProperty messages rebuild a user; a fresh RoomUser replaces any existing
        // entry for that peer id, so fields not in the payload are lost.
        if (msgName.equals("SyncProperty") && !history) {
            try {
                JSONObject jsonMsg = new JSONObject(mString);
                Object userMsg = jsonMsg.opt("user");

                JSONObject user = new JSONObject(userMsg.toString());
                RoomUser u = new RoomUser();
                u.setUserAttribute(user);
                mUsers.put(u.peerId, u);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgName.equals("BigRoom")) {
            // The big-room and all-no-audio flags are set whether or not the message is from
            // history, and every message is still forwarded.
            isBigRoom = true;
        } else if (msgName.equals("LiveAllNoAudio")) {
            isAllNoAudio = true;
        }

        if (mRoomObserver != null) {
            mRoomObserver.onPubMsg(peerId, msgName, fromID, inviteID, mString, strExtra, action, messageId,
                    itemType, sourceName, history);
        }
    }

    @Override
    public void onDelMsg(String peerId, String msgName, String msgID, String msgValue, String strExtra, String fromID,
                         long messageId, long itemType, String cacuseID) {
        Log.e("RoomListener", "onDelMsg__msgName:" + msgName);
        // Deleting "LiveAllNoAudio" clears the flag set in onPubMsg.
        if (msgName.equals("LiveAllNoAudio")) {
            isAllNoAudio = false;
        }
        if (mRoomObserver != null) {
            mRoomObserver.onDelMsg(peerId, msgName, msgID, msgValue, strExtra, fromID, messageId, itemType, cacuseID);
        }
    }

    @Override
    public void onSetProperty(String peerId, String fromId, String strAttribute) {
        // 更改自己或者别人的属性，peerId是所变更的目标对象
        Log.e("RoomListener", "onSetProperty__peerId:" + peerId + "__fromId:" + fromId + "__prop:" + strAttribute);

        // Properties for a peer not in mUsers are parsed but neither applied nor forwarded.
        RoomUser user = mUsers.get(peerId);
        try {
            JSONObject properties = new JSONObject(strAttribute);
            if (user != null) {
                // 确定是自己改变的状态
                if (mRoomUser != null && mRoomUser.peerId.equals(peerId)) {
                    // For the local user, the publish transition runs first, then server info is
                    // saved, then the mic and camera mute values are compared, all before the new
                    // properties are applied.
                    if (properties.has("publishstate")) {
                        int state = properties.optInt("publishstate");
                        onChangeMyPublish(state);
                    }
                    saveUserProp(fromId, properties);
                    onChangeMyMicOrCamera(properties);
                }

                user.setUserAttribute(properties);

                if (mRoomObserver != null) {
                    // The observer gets a map parsed again from the raw string, not the object
                    // already used above.
                    mRoomObserver.onSetProperty(user, AppRTCUtils.jsonToMap(new JSONObject(strAttribute)), fromId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //---------------------------------------录制-----------------------------------

    @Override
    public void onServerRecordStateChange(int state, long errCode, long durationSeconds, long recordSize, long recordTs) {
    }

    @Override
    public void onLastmileProbeResult(Structs.LastmileProbeResult result) {

    }

    //------------------------音频------------------------------------------
    @Override
    public void onRecordAudioFrame(byte[] data, int sample_rate, int channels, int bytes) {

    }

    @Override
    public void onPlaybackAudioFrame(byte[] data, int sample_rate, int channels, int bytes) {

    }

    /**
     * Forced channel closure is ignored here and not forwarded.
     */
    @Override
    public void onChannelForceClosed(String channel, int reason) {
    }

    @Override
    public void onVoiceTranslateTextReady(String voiceId, String text) {

    }

    @Override
    public void onChatMessageArrival(String peerId, String textMsg, String extraData) {
        // msg 聊天消息
        Log.e("RoomListener", "onChatMessageArrival__textMsg:" + textMsg + "__fromId:" + peerId + "__extraData:" + extraData);
        if (mRoomObserver != null) {
            // The sender is looked up by peer id, so a message from an unknown peer reaches the
            // observer with a null user.
            mRoomObserver.onChatMessageArrival(getUserFromID(peerId), textMsg, extraData);
        }
    }

    @Override
    public void onDecompressFinished(String path, boolean success) {

    }

    @Override
    public void onTranslateMessageArrival(String source, String destination, String textMsg) {

    }

    //---------------------------------------视频-------------------------------------
    @Override
    public void onFirstMovieFrame(int duration, int width, String url) {
        // Movie playback events are forwarded unchanged.
        if (mRoomObserver != null) {
            mRoomObserver.onFirstMovieFrame(duration, width, url);
        }
    }

    @Override
    public void onMovieStateChanged(String url, int state, int duration) {
        if (mRoomObserver != null) {
            mRoomObserver.onMovieStateChanged(url, state, duration);
        }
    }

    @Override
    public void onMovieProgress(String url, long playing, long duration) {
        if (mRoomObserver != null) {
            mRoomObserver.onMovieProgress(url, playing, duration);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String cameraId, int width, int height) {
        Log.e("RoomListener", "onFirstLocalVideoFrame:___width:" + width + "__height:" + height);
        if (mRoomObserver != null) {
            // Only first frames are forwarded; the size-change handlers below just log.
            mRoomObserver.onFirstLocalVideoFrame(cameraId, width, height);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int type, String streamId, int width, int height) {
        Log.e("RoomListener", "onFirstRemoteVideoFrame:__width:" + width + "__height:" + height + "__mediaType:" + type);
        if (mRoomObserver != null) {
            mRoomObserver.onFirstRemoteVideoFrame(userId, type, streamId, width, height);
        }
    }

    /**
     * Remote publish and unpublish events are not tracked here.
     */
    @Override
    public void onUserPublished(String peerId, int type, String streamId) {
        // 远端用户流发布成功
    }

    @Override
    public void onUserUnpublished(String peerId, int type, String streamId) {
        // 远端用户停止发送流
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover, String streamID) {

    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(String uid, int type, String streamId, boolean isFallbackOrRecover) {

    }

    @Override
    public void onLocalVideoStateChanged(String cameraId, int state, int error) {
        // 摄像头状态改变回调
        int targetVfail = -1;
        // Uses the same error mapping as audio: 2 gives 3, 3 gives 4, 0 gives 0, others give -1.
        if (2 == error) {
            targetVfail = 3;
        } else if (3 == error) {
            targetVfail = 4;
        } else if (0 == error) {
            targetVfail = 0;
        } else {
            targetVfail = -1;
        }
        if (mRoomUser != null) {
            int currentVfail = -1;
            // A camera id not yet known is added with a new CameraInfo; currentVfail then stays
            // -1, so a first report with error 0 sets vfail 0 and is broadcast.
            if (mRoomUser.mCameraIds.contains(cameraId)) {
                RoomUser.CameraInfo camera = mRoomUser.mCameraInfos.get(cameraId);
                currentVfail = camera.vfail;
                camera.vfail = targetVfail;
            } else {
                mRoomUser.mCameraIds.add(cameraId);
                RoomUser.CameraInfo camera = new RoomUser.CameraInfo();
                camera.vfail = targetVfail;
                mRoomUser.mCameraInfos.put(cameraId, camera);
            }
            if (currentVfail != targetVfail && targetVfail != -1) {
                try {
                    JSONObject cameras = new JSONObject();
                    // The whole camera set is rebuilt so the payload always lists every local
                    // camera, not only the one that changed.
                    for (int i = 0; i < mRoomUser.mCameraIds.size(); i++) {
                        String cId = mRoomUser.mCameraIds.get(i);
                        RoomUser.CameraInfo cameraInfo = mRoomUser.mCameraInfos.get(cId);
                        JSONObject object = new JSONObject();
                        object.put("mute", cameraInfo.mute);
                        object.put("vfail", cameraInfo.vfail);
                        cameras.put(cId, object);
                    }
                    mRoomUser.mCameras = cameras.toString();
                    mRoomUser.properties.put("cameras", cameras); // 状态变化后，需要更新自己的

                    RoomInterface.getInstance().changeUserProperty(mRoomUser.peerId, "__all", "cameras", cameras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("RoomListener", "onLocalVideoStateChanged:__state:" + state + "__error:" + error + "__cameraId:" + cameraId);
        if (mRoomObserver != null) {
            // The observer gets state and error but not the camera id.
            mRoomObserver.onLocalVideoStateChanged(state, error);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(String userId, int type, String streamId, int state, int reason, String extra) {
        // 远端视频发生改变回调
        Log.e("RoomListener", "onRemoteVideoStateChanged:___userId:" + userId + "__state:" + state + "__reason:" + reason +
                "___mediaType:" + type + "___streamId:" + streamId + "___streamInfo:" + extra);
        if (mRoomObserver != null) {
            mRoomObserver.onRemoteVideoStateChanged(userId, type, streamId, state, reason, extra);
        }
    }

    @Override
    public void onLocalVideoStats(Structs.LocalVideoStats state) {

    }

    @Override
    public void onRemoteVideoStats(Structs.RemoteVideoStats state) {

    }

    @Override
    public void onRemoteVideoSizeChange(String uid, int type, String streamId, int width, int height) {
        Log.e("RoomListener", "onRemoteVideoSizeChange:__width:" + width + "__height:" + height + "__streamId:" + streamId + "__mediaType:" + type);
    }

    @Override
    public void onLocalVideoSizeChange(String cameraId, int width, int height) {
        Log.e("RoomListener", "onLocalVideoSizeChange:__width:" + width + "__height:" + height);
    }

    @Override
    public void onHookLocalVideoFrame(String cameraId, VideoFrame videoFrame) {
        // Hooked local frames are only logged; remote frames below are ignored.
        Log.e("RoomListener", "onHookLocalVideoFrame:");
    }

    @Override
    public void onHookRemoteVideoFrame(String uid, String cameraId, String streamId, VideoFrame videoFrame) {

    }

    @Override
    public void onFirstLocalAudioFrame() {
        Log.e("RoomListener", "onFirstLocalAudioFrame");
    }

    @Override
    public void onAddPublishStreamUrl(String path) {
    }

    @Override
    public void onRemovePublishStreamUrl(String path) {
    }

    @Override
    public void onChannelMediaRelayStateChanged(String path, int state, int error) {
    }

    @Override
    public void onVoiceClipFileReady(String path, String url, long duration) {
    }

    @Override
    public void onAudioEffectFinish(int id) {
    }

    @Override
    public void onAuditAlertFromLocalAudio(String encodeType, String pcmBase64, String strId, String aliDataID) {
        // Audit alerts for local audio, video and chat are only logged, and their payloads are not
        // used.
        Log.e("RoomListener", "onAuditAlertFromLocalAudio:");
    }

    @Override
    public void onAuditAlertFromLocalVideo(String encodeType, String strData, String strExtra, String referenceID, String aliDataID) {
        Log.e("RoomListener", "onAuditAlertFromLocalVideo:");
    }

    @Override
    public void onAuditAlertFromLocalChat(String encodeType, String strData, String strExtra, String aliDataID) {
        Log.e("RoomListener", "onAuditAlertFromLocalChat:");
    }
}
