/*
 * Keeps the live state of one classroom session and relays room callbacks onward. As the observer
 * of the room engine, each callback first updates static flags (class begun, screen sharing, chat
 * allowed and so on) and the user caches keyed by peer id. It then forwards a numbered notice to
 * NoticeManager. While messageCaching is false, notices are queued in cacheMessages instead.
 * beginCaching sets the flag and posts a runnable on the handler that drains the queue in arrival
 * order. The queue, endCaching and that runnable all lock on RoomSession.class, so a flush never
 * runs while a notice is being added or the queue is being cleared.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.room.RoomObserver;
import gardavex.signal.utils.SPUtils;
import gardavex.signal.utils.Tool;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.GlobalConfig;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.utils.FixedLengthArrayList;
import com.quabetra.theme.ThemeListener;
import com.quabetra.theme.ThemeManager;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomCacheMessage;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 房间状态，缓存房间数据
 *
 */
public class RoomSession implements RoomObserver {
    /**
     * Set by the ClassBegin message and cleared by its deletion or by resetState; UpdateTime only
     * updates timing while this is true.
     */
    public static boolean classBegun = false;
    public static boolean channelJoined = false;
    public static boolean bigRoom = false;
    public static boolean roomReadyFlag = false;
    public static boolean screenSharing = false;
    public static boolean chatAllowed = true;
    public static boolean allNoAudio = false;
    public static boolean fullScreen = false;
    public static boolean groupRoomBegun = false;
    public static boolean parentRoomLecture = false;

    /**
     * Capped at 300 entries by FixedLengthArrayList; this and the other two lists are only cleared
     * here, in resetState.
     */
    public static FixedLengthArrayList<MessageBean> recentMessages = new FixedLengthArrayList<>(300);
    public static FixedLengthArrayList<MessageBean> sessionMessages = new FixedLengthArrayList<>();
    public static FixedLengthArrayList<MessageBean> noticeMessages = new FixedLengthArrayList<>();
    /**
     * Peer id to user for everyone whose publishstate is non-zero; the map is synchronized because
     * callbacks and UI code may read it from different threads.
     */
    public static Map<String, RoomUser> publishedUsers = Collections.synchronizedMap(new HashMap<String, RoomUser>());
    /**
     * Keys are "peerId:cameraId", so one user with two cameras, such as "p1:cam0" and "p1:cam1",
     * takes two entries that point to the same RoomUser.
     */
    public static volatile ConcurrentHashMap<String, RoomUser> cameraUsers = new ConcurrentHashMap<>();

    /**
     * Reset to empty strings, not null, so readers can compare without a null check.
     */
    public static volatile String privateChatPeerId = "";
    public static volatile String privateChatNickname = "";
    public static volatile String currentTicket = null;

    /**
     * Last joined user with role 0; cleared only when a role 0 user leaves.
     */
    public static RoomUser hostUser = null;

    public Context context;
    public static RoomSession instance = null;
    /**
     * Queued notices that have not yet reached NoticeManager; it is added to, drained and cleared
     * only while holding the RoomSession.class lock.
     */
    public List<RoomCacheMessage> cacheMessages = Collections.synchronizedList(new ArrayList());
    public Handler handler;
    /**
     * True means notices go straight to NoticeManager; false means they pile up in cacheMessages
     * until beginCaching.
     */
    public boolean messageCaching = false;
    public Runnable flushRunnable;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the flush runnable runs on
     * that thread, normally the main thread.
     */
    public RoomSession() {
        handler = new Handler();
    }

    /**
     * Lazily creates the shared instance under the class lock; after release sets instance to
     * null, the next call builds a fresh session with an empty queue.
     */
    public static RoomSession getInstance() {
        synchronized (RoomSession.class) {
            if (instance == null) {
                instance = new RoomSession();
            }
            return instance;
        }
    }

    /**
     * Expected to be an Activity, because the room-end dialogs cast it to Activity to reach
     * runOnUiThread.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /* 开启直接分发，并发送已缓存的通知和消息*/
    public void beginCaching() {
        // The flag is set before the flush is posted, so callbacks that arrive from now on
        // dispatch directly instead of adding to the queue being drained.
        messageCaching = true;
        // The runnable is created once and reused, so posting it again only schedules another
        // drain of whatever is queued at that time.
        if (null == flushRunnable) {
            flushRunnable = new RoomSessionRunnable();
        }
        // After release the handler is null, so queued notices are kept but never flushed.
        if (handler != null) {
            handler.post(flushRunnable);
        }
    }

    /* 停止直接分发，清空已缓存的通知和消息*/
    public void endCaching() {
        // Queued notices are discarded, not delivered; later callbacks queue again until the next
        // beginCaching.
        messageCaching = false;
        synchronized (RoomSession.class) {
            cacheMessages.clear();
        }
        // Restores chat, since resetState leaves chatAllowed untouched.
        chatAllowed = true;
    }
    /** 重置房间状态 */
    public void resetState() {
        // Clears per-session flags and caches; chatAllowed, fullScreen, hostUser and the queue are
        // left as they are.
        privateChatPeerId = "";
        privateChatNickname = "";
        currentTicket = null;
        classBegun = false;
        groupRoomBegun = false;
        roomReadyFlag = false;
        screenSharing = false;
        channelJoined = false;
        bigRoom = false;
        parentRoomLecture = false;
        allNoAudio = false;

        if (publishedUsers != null) {
            publishedUsers.clear();
        }
        if (cameraUsers != null) {
            cameraUsers.clear();
        }
        if (recentMessages != null) {
            recentMessages.clear();
        }
        if (sessionMessages != null) {
            sessionMessages.clear();
        }
        if (noticeMessages != null) {
            noticeMessages.clear();
        }
    }

    /**
     * Resets state, cancels any pending flush and drops the context and singleton; callers must
     * call getInstance again afterwards.
     */
    public void release() {
        resetState();
        if (handler != null) {
            handler.removeCallbacks(flushRunnable);
            handler = null;
        }
        if (context != null) {
            context = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onCheckRoom(final int code, Object object) {
        // Logs before parsing; object must be non-null because logResponse calls toString on it.
        logResponse(object);
        JSONObject obj = Tools.toJsonObject(object);
        // Only a zero code loads room info; the join result is still reported for every code once
        // the theme is applied.
        if (code == 0) {
            RoomInfo.getInstance().updateFromJson(obj);
            // For room type 3 the whiteboard is enabled or disabled according to
            // RoomControler.hasFlag102.
            if (RoomInfo.getInstance().getRoomType() == 3) {
                GardaVexWhiteBoardKit.getInstance().setConfig(new GlobalConfig().setEnabled(RoomControler.hasFlag102()));
            }
        }
        //初始化主题信息
        ThemeManager.getInstance().loadTheme(obj, new ThemeListener() {
            @Override
            public void onThemeChanged() {
                // The join result reaches RoomClient only through the theme callback, so it waits
                // until the theme has loaded from the same response.
                RoomClient.getInstance().notifyJoinResult(code);
            }
        });
    }

    @Override
    public void onJoinChannelSuccess() {
        // The flag is set before dispatch so that receivers of notice 1 already see the channel as
        // joined.
        channelJoined = true;
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(1);
        } else {
            cacheNotice(1);
        }
    }

    @Override
    public void onLeaveChannel() {
        // Room info, shared variables and this session's state are all cleared before notice 2
        // goes out, so receivers see an empty room.
        RoomInfo.getInstance().reset();
        RoomVariable.getInstance().reset();
        resetState();
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(2);
        } else {
            cacheNotice(2);
        }
    }

    @Override
    public void onRejoinChannelSuccess() {
        channelJoined = true;
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(4);
        } else {
            cacheNotice(4);
        }
    }

    @Override
    public void onUserJoined(RoomUser user, boolean isList) {
        if (user == null) {
            return;
        }
        // A role 0 user becomes hostUser whether this comes from the initial list or from a live
        // join.
        if (user.role == 0) {
            hostUser = user;
        }
        // isList marks users reported in the initial room list; only those can be evicted here.
        if (isList) {
            //进入的用户是老师且房间角色也是老师时，将其踢出房间
            if (user.role != 4
                    && user.role == 0
                    && RoomInfo.getInstance().getRoomRole() == 0) {
                // Applies when the listed user has role 0 and the local room role is also 0.
                RoomInterface.getInstance().evictUser(user.peerId, 0);
            }
        }

        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(5, user, isList);
        } else {
            cacheNotice(5, user, isList);
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        if (user != null && user.role == 0) {
            hostUser = null;
        }
        // Removal by peer id; a user who never published leaves the map unchanged.
        if (publishedUsers != null && user != null && publishedUsers.size() > 0) {
            publishedUsers.remove(user.peerId);
        }
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(6, user);
        } else {
            cacheNotice(6, user);
        }
    }

    @Override
    public void onAudioVolumeIndication(String peerId, int volume) {
        // Volume updates skip the queue and are always posted directly.
        NoticeManager.getInstance().postNotification(21, peerId, volume);
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(17, state, error);
        } else {
            cacheNotice(17, state, error);
        }
    }

    /**
     * Local video state changes are neither stored nor forwarded.
     */
    @Override
    public void onLocalVideoStateChanged(int state, int error) {
    }

    @Override
    public void onRemoteAudioStateChanged(String peerId, int state, int reason) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(16, peerId, state, reason);
        } else {
            cacheNotice(16, peerId, state, reason);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(String peerId, int type, String sourceId, int state, int reason, String ext) {
        // Runs for every source type; only type 6 changes screenSharing.
        onScreenVideoStateChange(type, state);
        // Type 3 streams are tracked per camera: state 1 adds the "peerId:cameraId" entry and
        // state 0 removes it. Other states leave the map as it is, and so does any camera id not
        // listed in the publisher's mCameraIds.
        if (type == 3) {
            RoomUser publisher = RoomInterface.getInstance().getUser(peerId);
            String cameraId = Tool.getSourceId(sourceId);
            if (publisher != null && publisher.mCameraIds.contains(cameraId)) {
                String cameraKey = peerId + ":" + cameraId;
                if (state == 1) {
                    if (!cameraUsers.containsKey(cameraKey)) {
                        cameraUsers.put(cameraKey, publisher);
                    }
                } else if (state == 0) {
                    if (cameraUsers.containsKey(cameraKey)) {
                        cameraUsers.remove(cameraKey);
                    }
                }
            }
        }
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(14, peerId, type, sourceId, state, reason, ext);
        } else {
            cacheNotice(14, peerId, type, sourceId, state, reason, ext);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String peerId, int width, int height) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(22, peerId, width, height);
        } else {
            cacheNotice(22, peerId, width, height);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String peerId, int type, String sourceId, int width, int height) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(23, peerId, type, sourceId, width, height);
        } else {
            cacheNotice(23, peerId, type, sourceId, width, height);
        }
    }

    @Override
    public void onMovieStateChanged(String peerId, int state, int reason) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(40, peerId, state, reason);
        } else {
            cacheNotice(40, peerId, state, reason);
        }
    }

    @Override
    public void onMovieProgress(String peerId, long progress, long position) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(41, peerId, progress, position);
        } else {
            cacheNotice(41, peerId, progress, position);
        }
    }

    @Override
    public void onFirstMovieFrame(int width, int height, String error) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(42, width, height, error);
        } else {
            cacheNotice(42, width, height, error);
        }
    }

    @Override
    public void onChatMessageArrival(RoomUser sender, String to, String message) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(10, sender, to, message);
        } else {
            cacheNotice(10, sender, to, message);
        }
    }

    @Override
    public void onPubMsg(final String fromID, final String msgName, String msgID, String to, final String data, String extraData,
                         String associateMsgID, long ts, long expires, String error, boolean save) {
        // msgName must be non-null, since a switch on a null String throws NullPointerException.
        switch (msgName) {
            case "ClassBegin":
                classBegun = true;
                // Records the class start timestamp, then sends UpdateTime to the local peer; the
                // ts of the returned UpdateTime is later compared against this value.
                RoomOperation.lastPollTime = ts;
                RoomUser mySelf = RoomInterface.getInstance().getMySelf();
                if (mySelf != null) {
                    RoomInterface.getInstance().pubMsg("UpdateTime", "UpdateTime", mySelf.peerId, "",
                            false, null, null);
                }
                JSONObject info = Tools.toJsonObject(data);
                // In a group room the class-begin event is raised only when the data carries
                // groupOver and it is false; data without that key raises nothing.
                if (RoomInfo.getInstance().isGroupRoom()) {
                    if (info.has("groupOver")) {
                        boolean groupBegin = info.optBoolean("groupOver");
                        if (!groupBegin) {
                            RoomClient.getInstance().notifyClassBegin(RoomInfo.getInstance().getRoomType());
                        }
                    }
                } else {
                    RoomClient.getInstance().notifyClassBegin(RoomInfo.getInstance().getRoomType());
                }
                break;

            case "UpdateTime":
                // Elapsed time since ClassBegin in ts units, for example a ClassBegin ts of 1000
                // and an UpdateTime ts of 1600 give lastRefreshTime 600.
                if (classBegun) {
                    RoomOperation.lastSyncTime = ts;
                    RoomOperation.lastRefreshTime = RoomOperation.lastSyncTime - RoomOperation.lastPollTime;
                }
                break;

            case "BigRoom":
                bigRoom = true;
                break;

            case "LiveAllNoChatSpeaking": {
                chatAllowed = false;
                // Pushes the new chatAllowed value onto the local user's disablechat property.
                applyChatLock();
                break;
            }
            case "FullScreen":
                fullScreen = true;
                break;

            case "Notice_EvictAllRoomUser":
                // Dialogs must be shown on the UI thread, so the work is posted through the
                // Activity; with no context, nothing is shown.
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogTool.showRoomEndDialog(getContext(), fromID, data);
                        }
                    });
                }
                break;

            case "Notice_PrepareRoomEnd":
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogTool.showPrepareRoomEndDialog(getContext(), fromID, data);
                        }
                    });
                }
                break;
            case "ClientNotice_ParentRoomLecture":
                parentRoomLecture = true;
                break;

            case "LiveAllNoAudio":
                allNoAudio = true;
                break;
            case "GroupRoomBegin":
                groupRoomBegun = true;
                break;
        }

        // Every message name is forwarded as notice 11, including names that the switch above
        // ignores.
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(11, fromID, msgName, msgID, to, data, extraData, associateMsgID, ts, expires, error, save);
        } else {
            cacheNotice(11, fromID, msgName, msgID, to, data, extraData, associateMsgID, ts, expires, error, save);
        }
    }

    @Override
    public void onDelMsg(String fromID, String msgName, String msgID, String to, String data, String extraData, long ts, long expires, String error) {
        // Reverses the matching onPubMsg case when the server deletes the message; BigRoom is not
        // reset here.
        switch (msgName) {
            case "ClientNotice_ParentRoomLecture":
                parentRoomLecture = false;
                break;
            case "ClassBegin":
                classBegun = false;
                // Zeroing the elapsed time keeps a stale class duration from surviving after
                // dismissal.
                RoomOperation.lastRefreshTime = 0;
                RoomClient.getInstance().notifyClassDismiss(RoomInfo.getInstance().getRoomType());
                break;
            case "LiveAllNoChatSpeaking":
                chatAllowed = true;
                applyChatLock();
                break;
            case "FullScreen":
                fullScreen = false;
                break;
            case "LiveAllNoAudio":
                allNoAudio = false;
                break;
            case "GroupRoomBegin":
                groupRoomBegun = false;
                break;
        }
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(12, fromID, msgName, msgID, to, data, extraData, ts, expires, error);
        } else {
            cacheNotice(12, fromID, msgName, msgID, to, data, extraData, ts, expires, error);
        }
    }

    @Override
    public void onLocalUserEvicted(int reason) {
        //被踢出房间时，保存被踢出房间的时间和房间号
        if (reason == 1) {
            // With reason 1 the room serial and eviction time go into the KickOutPersonInfo
            // preferences, so later code can tell when this room was left.
            if (context != null) {
                SPUtils.put(context, "KickOutPersonInfo", "RoomNumber", RoomInfo.getInstance().getSerial());
                SPUtils.put(context, "KickOutPersonInfo", "Time", System.currentTimeMillis());
            }
        }
        int errorCode;
        // Reason 1 reports RoomVariable.mode; any other reason reports RoomVariable.connectState.
        if (reason == 1) {
            errorCode = RoomVariable.mode;
        } else {
            errorCode = RoomVariable.connectState;
        }
        // RoomClient is told immediately, whatever the caching state; only notice 9 is subject to
        // queueing.
        RoomClient.getInstance().notifyKickOut(errorCode);
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(9, reason);
        } else {
            cacheNotice(9, reason);
        }
    }

    @Override
    public void onSetProperty(RoomUser user, Map<String, Object> properties, String peerId) {
        // The caches are updated before the notice goes out, so receivers of notice 7 read the new
        // publish state.
        updatePublishState(user, properties);
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(7, user, properties, peerId);
        } else {
            cacheNotice(7, user, properties, peerId);
        }
    }

    @Override
    public void onError(int error, String reason) {
        // A zero error skips the join-result callback but is still forwarded as notice 3.
        if (error != 0) {
            RoomClient.getInstance().notifyJoinResult(error);
        }
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(3, error, reason);
        } else {
            cacheNotice(3, error, reason);
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        //连接状态为 4 时重置房间状态
        if (state == 4) {
            resetState();
        }
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(33, state);
        } else {
            cacheNotice(33, state);
        }
    }

    @Override
    public void onConnectionLost() {
        resetState();
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(24);
        } else {
            cacheNotice(24);
        }
    }

    @Override
    public void onServerTime(long serverTime) {
        // Local seconds minus server time, for example 5000 local and 4990 server give 10; nothing
        // is forwarded.
        RoomOperation.startTimeSeconds = System.currentTimeMillis() / 1000 - serverTime;
    }

    public final void logResponse(Object object) {
        RoomInterface.getInstance().logMessage("checkroom: response:data=" + object.toString());
    }

    private void onScreenVideoStateChange(int mediaSource, int videoState) {
        // Only media source 6 counts as screen sharing; other states of that source, neither 0 nor
        // 1, leave the flag unchanged.
        if (mediaSource == 6) {
            if (videoState == 0) {
                screenSharing = false;
            } else if (videoState == 1) {
                screenSharing = true;
            }
        }
    }

    //根据发布状态更新摄像头用户和发布用户缓存
    public final void updatePublishState(RoomUser user, Map<String, Object> properties) {
        // Only the publishstate key has an effect, and it reads user.publishstate rather than the
        // map value; user must be non-null because peerId is read before the later null check.
        Set<Map.Entry<String, Object>> entrySet = properties.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            switch (key) {
                case "publishstate":
                    RoomUser mySelf = RoomInterface.getInstance().getMySelf();
                    // Camera entries are kept here only for the local user; remote cameras are
                    // tracked by onRemoteVideoStateChanged instead.
                    if (mySelf != null && mySelf.peerId.equals(user.peerId)) {
                        if (user.mCameraInfos.size() > 0) {
                            Set<String> keys = user.mCameraInfos.keySet();
                            for (String cameraId : keys) {
                                String cameraKey = user.peerId + ":" + cameraId;
                                // Publish state 0 removes every camera key of this user, and any
                                // other value adds the missing ones.
                                if (user.publishstate == 0) {
                                    if (cameraUsers.containsKey(cameraKey)) {
                                        cameraUsers.remove(cameraKey);
                                    }
                                } else {
                                    if (!cameraUsers.containsKey(cameraKey)) {
                                        cameraUsers.put(cameraKey, user);
                                    }
                                }
                            }
                        }
                    }
                    // For any user, publish state 0 drops them from publishedUsers and any other
                    // value adds them once.
                    if (publishedUsers != null && user != null) {
                        if (user.publishstate == 0) {
                            if (publishedUsers.containsKey(user.peerId)) {
                                publishedUsers.remove(user.peerId);
                            }
                        } else {
                            if (!publishedUsers.containsKey(user.peerId)) {
                                publishedUsers.put(user.peerId, user);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes a user list result through the same direct-or-queued path as the room callbacks, as
     * notice 35.
     */
    public void notifyUserList(int result, ArrayList<RoomUser> roomUsers) {
        if (messageCaching) {
            beginCaching();
            NoticeManager.getInstance().postNotification(35, result, roomUsers);
        } else {
            cacheNotice(35, result, roomUsers);
        }
    }

    public final void applyChatLock() {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        // Applies only to a local user with role 2, setting disablechat to the inverse of
        // chatAllowed for all recipients.
        if (mySelf != null && mySelf.role == 2) {
            RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(),
                    "disablechat", !chatAllowed);
        }
    }

    private Context getContext() {
        return context;
    }

    private List getCacheMessages() {
        return cacheMessages;
    }

    /* 緩存消息和通知*/
    public final void cacheNotice(int what, Object... args) {
        // Uses the same class lock as the flush runnable and endCaching, so an add cannot run
        // during a drain or a clear.
        synchronized (RoomSession.class) {
            if (cacheMessages != null) {
                // Stores the notice number and its raw arguments so that the flush can replay
                // postNotification with them later.
                RoomCacheMessage notice = new RoomCacheMessage();
                notice.setType(what);
                notice.setArgs(args);
                cacheMessages.add(notice);
            }
        }
    }

    /* 遍历执行缓存消息或通知 */
    private class RoomSessionRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (RoomSession.class) {
                // The lock is held for the whole drain, so notices that arrive during it wait and
                // stay in order behind the current batch.
                Iterator i = getCacheMessages().iterator();
                /** 遍历队列，并执行通知将其移除队列 */
                while (i.hasNext()) {
                    RoomCacheMessage message = (RoomCacheMessage) i.next();
                    // Each entry is removed before it is posted, so a notice is delivered at most
                    // once, even if a later flush runs.
                    i.remove();
                    NoticeManager.getInstance().postNotification(message.getType(), message.getArgs());
                }
            }
        }
    }
}
