/*
 * Bridges whiteboard SDK room callbacks to the app's whiteboard manager and view listener. Each
 * observer callback and preload event becomes a RoomCacheMessage with an integer type code and is
 * appended to messageQueue. processQueue replays the queue in arrival order, but callbacks only
 * trigger it once activate has set active, so events that arrive earlier are held rather than
 * lost. Published and deleted room messages are decoded by name into static class-state flags and
 * MultiWhiteboardManager calls, then forwarded to NoticeManager. Layout messages for boards that
 * do not exist yet are parked per board id in moreWbMsgCache and replayed by flushSessionCache
 * once that board is opened.
 */
package com.ralvovo.manage;

import android.text.TextUtils;
import android.util.Log;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.listener.OnPreloadListener;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomCacheMessage;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.bean.WhiteboardMsgCache;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.OnSessionToViewListener;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.tools.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBSession implements GardaVexWhiteBoardObserver {
    /**
     * Gates delivery: while false, callbacks only enqueue. activate sets it and reset clears it.
     */
    public boolean active = false;
    public OnSessionToViewListener viewListener;
    public static WBSession instance;
    /**
     * Set by a published ClassBegin or GroupRoomBegin and cleared by a deleted ClassBegin or by
     * reset. refreshDocuments stops auto-opening the default document once it is true.
     */
    public static boolean classStarted;//是否上课
    /**
     * Set by a published BigRoom message and cleared when that message is deleted or on reset.
     */
    public static boolean bigRoomActive; //是否为全员课堂
    public static boolean parentRoomLecture;//是否上家长会课
    public IWBStateCallBack stateCallBack;
    /**
     * Keyed by remote whiteboard instance id. Each list holds layout messages that arrived before
     * that board existed, in arrival order. It is guarded by the MultiWhiteboardManager class
     * lock, not the WBSession lock.
     */
    public Map<String, List<WhiteboardMsgCache>> moreWbMsgCache = new HashMap<>();
    /**
     * Pending callbacks, each stored as a type code plus an argument array, and written and
     * drained under the WBSession class lock. Codes: 100 refresh check, 101 published message, 102
     * deleted message, 103 media status, 104 media position, 200 to 203 preload start, progress,
     * done and cancel.
     */
    public List<RoomCacheMessage> messageQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * videoPlaying and audioPlaying are set from media status 0 and cleared by status 4, by
     * connection state 4, or by reset.
     */
    public static boolean videoPlaying;
    public static boolean audioPlaying;
    public static boolean fileSharing;
    /**
     * Registered with the SDK in onRoomClosed only when preloading is enabled. Each callback goes
     * through the queue, so preload events keep their order relative to room messages.
     */
    public OnPreloadListener preloadListener = new OnPreloadListener() {
        @Override
        public void onPreloadStart() {
            queueMessage(200);
            if (active) {
                processQueue();
            }
        }

        @Override
        public void onPreloadProgress(int percent) {
            // The percent is the single argument, and processQueue reads params[0] back as an int.
            queueMessage(201, percent);
            if (active) {
                processQueue();
            }
        }

        @Override
        public void onPreloadDone() {
            queueMessage(202);
            if (active) {
                processQueue();
            }
        }

        @Override
        public void onPreloadCancel() {
            queueMessage(203);
            if (active) {
                processQueue();
            }
        }
    };

    public WBSession() {
    }

    /**
     * Lazily creates the shared instance under the class lock. After release clears it, the next
     * call builds a fresh one.
     */
    public static WBSession getInstance() {
        synchronized (WBSession.class) {
            if (instance == null) {
                instance = new WBSession();
            }
            return instance;
        }
    }

    /**
     * Delivers entries in insertion order and removes each one after dispatch, so a message is
     * delivered at most once. Unknown type codes are removed without action. Each cast must match
     * the argument order the enqueueing callback used.
     */
    public final void processQueue() {
        synchronized (WBSession.class) {
            Iterator<RoomCacheMessage> it = messageQueue.iterator();
            while (it.hasNext()) {
                RoomCacheMessage msg = it.next();
                int type = msg.getType();
                Object[] params = msg.getArgs();
                switch (type) {
                    case 200:
                        notifyPreloadStart();
                        break;
                    case 201:
                        notifyPreloadProgress((int) params[0]);
                        break;
                    case 202:
                        notifyPreloadDone();
                        break;
                    case 203:
                        notifyPreloadCancel();
                        break;
                    case 100:
                        refreshIfNotConnected();
                        break;
                    case 101:
                        // The eleven arguments are in onPubMsg order. ts and msgDelay were boxed
                        // as Long and isLocal as Boolean, so indexes 7 and 8 unbox to long and
                        // index 10 to boolean.
                        handlePubMsg((String) params[0], (String) params[1], (String) params[2],
                                (String) params[3], (String) params[4], (String) params[5],
                                (String) params[6], (long) params[7], (long) params[8],
                                (String) params[9], (boolean) params[10]);
                        break;
                    case 102:
                        // The nine arguments are in onDelMsg order, where associatedMsgID comes
                        // before data.
                        handleDelMsg((String) params[0], (String) params[1], (String) params[2],
                                (String) params[3], (String) params[4], (String) params[5],
                                (long) params[6], (long) params[7], (String) params[8]);
                        break;
                    case 103:
                        // The arguments are in onAVFileFromLibraryStatus order: path, uid, file
                        // id, status, message.
                        notifyAVFileStatus((String) params[0], (int) params[1], (String) params[2],
                                (int) params[3], (String) params[4]);
                        break;
                    case 104:
                        notifyAVFilePosition((String) params[0], (int) params[1], (String) params[2],
                                (long) params[3]);
                        break;
                }
                it.remove();
            }
        }
    }

    /**
     * Replays messages cached for one board, then drops its map entry. Only the
     * MoreWhiteboardState key causes an action, and other keys are discarded. It returns at once
     * if nothing was cached for that id.
     */
    public void flushSessionCache(String remoteWBId) {
        synchronized (MultiWhiteboardManager.class) {
            List<WhiteboardMsgCache> temp = moreWbMsgCache.get(remoteWBId);
            if (temp == null) return;
            Iterator<WhiteboardMsgCache> it = temp.iterator();
            while (it.hasNext()) {
                WhiteboardMsgCache msg = it.next();
                switch (msg.getKey()) {
                    case "MoreWhiteboardState":
                        // args[0] is the original event flag and args[1] the message JSON, as
                        // stored by handleWhiteboardState.
                        handleWhiteboardState((Boolean) msg.getArgs()[0], Tools.toJsonObject(msg.getArgs()[1]));
                        break;
                }
                it.remove();
            }
            moreWbMsgCache.remove(remoteWBId);
        }
    }

    public void setViewListener(OnSessionToViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setStateCallBack(IWBStateCallBack stateCallBack) {
        this.stateCallBack = stateCallBack;
    }

    /**
     * Marks the session ready and immediately delivers everything queued while it was inactive.
     */
    public void activate() {
        this.active = true;
        processQueue();
    }

    public final void notifyPreloadStart() {
        if (viewListener != null) {
            viewListener.onPreloadStart();
        }
    }

    public final void notifyPreloadProgress(int perceng) {
        if (viewListener != null) {
            viewListener.onPreloadProgress(perceng);
        }
    }

    /**
     * Both done and cancel end with refreshDocuments, so documents load whether preloading
     * finishes or is aborted.
     */
    public final void notifyPreloadDone() {
        if (viewListener != null) {
            viewListener.onPreloadDone();
        }
        refreshDocuments();
    }

    public final void notifyPreloadCancel() {
        if (viewListener != null) {
            viewListener.onPreloadCancel();
        }
        refreshDocuments();
    }

    @Override
    public void onRoomJoined() {

    }

    /**
     * 未启用预加载时主动刷新白板和文档信息
     */
    public final void refreshIfNotConnected() {
        // When preloading is enabled, the refresh is left to notifyPreloadDone or
        // notifyPreloadCancel instead.
        boolean preloadEnabled = GardaVexWhiteBoardKit.getInstance().getConfig().getEnabled();
        if (!preloadEnabled) {
            refreshDocuments();
        }
    }

    /**
     * Opens the default board, scans the SDK's shared documents for a warm-up video and a default
     * document, and auto-opens that default document only before class begins.
     */
    public void refreshDocuments() {
        // Room type 4 skips opening any board here, yet warm video, pending doc, onDefaultDoc and
        // addDoc still run.
        if (RoomInfo.getInstance().getRoomType() != 4) {
            MultiWhiteboardManager.getInstance().openWhiteboard("default",
                    DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, "0");
        }
        ShareDoc firstDoc = null;
        ArrayList<ShareDoc> docs = GardaVexWhiteBoardKit.getInstance().getShareDocList();
        if (docs != null && docs.size() > 0) {
            // If several documents have isDefault 1, each overwrites firstDoc and the pending doc,
            // so the last one in list order wins.
            for (ShareDoc shareDoc : docs) {
                if (shareDoc.isWarmVideo()) {
                    if (stateCallBack != null) {
                        stateCallBack.setWarmVideo(shareDoc);
                    }
                }
                if (shareDoc.getIsDefault() == 1) {
                    // A clone, not the SDK's list entry, becomes both the pending doc and the doc
                    // later passed to addDoc.
                    firstDoc = shareDoc.clone();
                    MultiWhiteboardManager.getInstance().setPendingDoc(firstDoc);
                }
            }
        }
        if (firstDoc != null && !classStarted) {
            if (RoomInfo.getInstance().getRoomType() != 4) {
                // With the flag on, the document gets its own board, so fileId 57 opens in
                // "docModule_57". Otherwise it opens in the "default" board.
                if (RoomControler.hasFlag150()) {
                    String wbId = "docModule_" + firstDoc.getFileId();
                    MultiWhiteboardManager.getInstance().openWhiteboard(wbId,
                            DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, true, firstDoc.getFileId());
                    MultiWhiteboardManager.getInstance().openDocInWhiteboard(wbId,
                            firstDoc.getFileId(), false);
                } else {
                    MultiWhiteboardManager.getInstance().openDocInWhiteboard("default",
                            firstDoc.getFileId(), false);
                }
            }
            if (stateCallBack != null) {
                stateCallBack.onDefaultDoc(firstDoc);
            }
            MultiWhiteboardManager.getInstance().addDoc(firstDoc);
        }
    }

    /**
     * Registers the preload listener when preloading is enabled, then queues a refresh check with
     * an empty argument array. Processing that check either refreshes now or leaves it to the
     * preload callbacks.
     */
    @Override
    public void onRoomClosed() {
        if (GardaVexWhiteBoardKit.getInstance().getConfig().getEnabled()) {
            GardaVexWhiteBoardKit.getInstance().setPreloadListener(preloadListener);
        }
        queueMessage(100, new Object[]{});
        if (active) {
            processQueue();
        }
    }


    @Override
    public void onRoomRejoined(String s) {
        Log.e("@@@", "onRoomRejoined: ");
    }


    @Override
    public void onError(int s, String s1) {

    }

    /**
     * With the flag on, each shared document opens in its own "docModule_" board, and nothing
     * happens if the manager refuses a new document. Otherwise it opens in the "default" board.
     * classStarted is passed as the third argument either way.
     */
    @Override
    public void onDocShared(ShareDoc shareDoc) {
        if (RoomControler.hasFlag150()) {
            if (!MultiWhiteboardManager.getInstance().canOpenNewDoc()) {
                return;
            }
            String wbId = "docModule_" + shareDoc.getFileId();
            MultiWhiteboardManager.getInstance().openWhiteboard(wbId,
                    DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, shareDoc.getFileId());
            // Only a user with role 2 also calls createWhiteboardSignal for the new board.
            if (RoomInterface.getInstance().getMySelf().role == 2) {
                MultiWhiteboardManager.getInstance().createWhiteboardSignal(wbId);
            }
            MultiWhiteboardManager.getInstance().openDocInWhiteboard(wbId,
                    shareDoc.getFileId(), classStarted);
        } else {
            MultiWhiteboardManager.getInstance().openDocInWhiteboard("default",
                    shareDoc.getFileId(), classStarted);
        }
    }

    @Override
    public void onRoomMessage(String s) {
        // The message text is ignored. Only the log context is tagged with the local user's role
        // and nickname, when that user is known.
        RoomUser myself = RoomInterface.getInstance().getMySelf();
        if (myself != null) {
            LogPoint.getInstance().withRole(myself.role, myself.nickName);
        }
    }

    @Override
    public void onUserLeft(String s) {
        if (stateCallBack != null) {
            stateCallBack.onRoomDocChange();
        }
    }


    @Override
    public void onConnectionStateChanged(int connectionState) {
        // State 4 clears the media and sharing flags. Other states are ignored.
        if (connectionState == 4) {
            resetAvFlags();
        }
    }

    /**
     * With varargs, passing new Object[]{...} makes that array params itself, so a call with an
     * empty array stores zero arguments.
     */
    public final void queueMessage(int type, Object... params) {
        synchronized (WBSession.class) {
            if (messageQueue == null) {
                return;
            }
            RoomCacheMessage roomMessage = new RoomCacheMessage();
            roomMessage.setType(type);
            roomMessage.setArgs(params);
            messageQueue.add(roomMessage);
        }
    }

    @Override
    public void onPubMsg(String id, String name, String fromId, String toId, String data,
                         String associatedMsgID, String associatedUserID, long ts, long msgDelay, String inList, boolean isLocal) {
        // The array order must match the casts in processQueue case 101.
        queueMessage(101, new Object[]{id, name, fromId, toId, data,
                associatedMsgID, associatedUserID, ts, msgDelay, inList, isLocal});
        if (active) {
            processQueue();
        }
    }

    @Override
    public void onDelMsg(String id, String name, String fromId, String toId, String associatedMsgID,
                         String data, long ts, long delay, String inList) {
        queueMessage(102, new Object[]{id, name, fromId, toId, associatedMsgID,
                data, ts, delay, inList});
        if (active) {
            processQueue();
        }
    }

    /**
     * Updates the static media flags from the status code before queueing the event. Every status
     * is queued, including codes not matched here.
     */
    @Override
    public void onAVFileFromLibraryStatus(String filePath, int uid, String fileID, int status, String message) {
        if (status == 0) {
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject json = new JSONObject(message);
                    // If isVideo is missing or false, the file counts as audio.
                    if (json.optBoolean("isVideo")) {
                        videoPlaying = true;
                    } else {
                        audioPlaying = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (status == 4) {
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject json = new JSONObject(message);
                    MediaUtil.removeUnplayedFile(Tools.optStringSafe(json, "url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Both flags are cleared for status 4 even when the message is empty or fails to
            // parse.
            videoPlaying = false;
            audioPlaying = false;
        } else if (status == 9) {
            fileSharing = true;
        } else if (status == 10) {
            fileSharing = false;
        }
        queueMessage(103, new Object[]{filePath, uid, fileID, status, message});
        if (active) {
            processQueue();
        }
    }

    @Override
    public void onAVFileFromLibraryPosition(String filePath, int uid, String fileID, long pos) {
        queueMessage(104, new Object[]{filePath, uid, fileID, pos});
        if (active) {
            processQueue();
        }
    }

    public void resetAvFlags() {
        videoPlaying = false;
        audioPlaying = false;
        fileSharing = false;
    }

    /**
     * Discards undelivered queued and cached messages along with the flags. viewListener and
     * stateCallBack are kept.
     */
    public void reset() {
        active = false;
        classStarted = false;
        bigRoomActive = false;
        parentRoomLecture = false;
        messageQueue.clear();
        moreWbMsgCache.clear();
        resetAvFlags();
    }

    /**
     * Clears the static instance only. Objects that still hold this session keep a reset but
     * usable object.
     */
    public void release() {
        reset();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The first argument receives the file path and the third the file id, in the order they were
     * queued.
     */
    public void notifyAVFileStatus(String fileId, int uid, String extId, int status, String msg) {
        if (viewListener != null) {
            viewListener.onAVFileFromLibraryStatus(fileId, uid, extId, status, msg);
        }
    }

    public void notifyAVFilePosition(String fileId, int uid, String extId, long pos) {
        if (viewListener != null) {
            viewListener.onAVFileFromLibraryPosition(fileId, uid, extId, pos);
        }
    }

    //处理所有文档传送过来的文档信息和支持的功能信息
    //处理所有有关白板同步的信息和上下课的信息
    public final void handlePubMsg(String id, String name, String fromId, String toId, String data,
                                   String associatedMsgID, String associatedUserID, long ts, long msgDelay, String inList, boolean isLocal) {
        // data is parsed once for every case. Each name, including unmatched ones, ends in a
        // NoticeManager notification, except an incomplete CreateMoreWB.
        JSONObject msgData = Tools.toJsonObject(data);
        switch (name) {
            case "ShowPage":
            case "ExtendShowPage": {
                // ShowPage and ExtendShowPage both register the parsed document with the manager.
                ShareDoc shareDoc = Packager.parseShareDoc(msgData);
                MultiWhiteboardManager.getInstance().addDoc(shareDoc);
                break;
            }
            case "ClassBegin":
            case "GroupRoomBegin": {
                classStarted = true;
                handleClassBegin(isLocal);
                break;
            }
            case "MoreWhiteboardState": {
                handleWhiteboardState(isLocal, msgData);
                break;
            }
            case "MoreWhiteboardGlobalState": {
                handleGlobalState(isLocal, msgData);
                break;
            }
            case "CreateMoreWB": {
                //创建一个白板
                String remoteWBId = Tools.optStringSafe(msgData, "instanceId");
                JSONObject fileInfo = msgData.optJSONObject("fileInfo");
                RoomUser myself = RoomInterface.getInstance().getMySelf();
                // Returns from handlePubMsg entirely, so no notification is posted for this
                // message.
                if (fileInfo == null || myself == null) return;
                String myPeerId = myself.peerId;
                // The board comes to the front when the message is local or echoes the local
                // user's own peer id, even if isLocal is false.
                if (isLocal || (!TextUtils.isEmpty(myPeerId) && !TextUtils.isEmpty(fromId) && fromId.equals(myPeerId))) {
                    MultiWhiteboardManager.getInstance().bringToFront(remoteWBId);
                }
                String fileType = Tools.optStringSafe(fileInfo, "filetype");
                String fileId = Tools.optStringSafe(fileInfo, "fileid");
                // The third argument is true only in room type 4.
                MultiWhiteboardManager.getInstance().openWhiteboard(remoteWBId, DocumentUtil.typeFromName(fileType),
                        RoomInfo.getInstance().getRoomType() == 4, fileId);
                // Order matters: the board is opened, its initial layout is applied, and only then
                // are layout messages cached before creation replayed.
                syncWhiteboardState(msgData, isLocal);
                flushSessionCache(remoteWBId);
                break;
            }
            case "BigRoom": {
                //开始一个全员课
                bigRoomActive = true;
                break;
            }
            case "ClientNotice_ParentRoomLecture": {
                parentRoomLecture = true;
                break;
            }
            case "VideoWhiteboard":
                if (RoomControler.hasFlag150()) {
                    MultiWhiteboardManager.getInstance().publishAllVideos();
                }
                break;
        }
        // Notification type 101 carries the published-message fields in this order.
        NoticeManager.getInstance().postNotification(101, id, name, ts, msgDelay, data, isLocal, fromId, associatedUserID, associatedMsgID);
    }

    /**
     * 创建白板时同步白板的状态
     *
     * @param isLocal 该消息的来源是否以及为本地消息自己推到服务器后再取出
     */
    public final void syncWhiteboardState(JSONObject msgData, boolean isLocal) {
        // Copies only the layout fields into a fresh object and supplies defaults for missing
        // values.
        JSONObject data = new JSONObject();
        try {
            data.put("type", Tools.optStringSafe(msgData, "type"));
            data.put("small", msgData.optBoolean("small"));
            data.put("full", msgData.optBoolean("full"));
            data.put("x", msgData.optDouble("x", 0));
            data.put("y", msgData.optDouble("y", 0));
            // A CreateMoreWB message with only x 0.2 gives position {0.2, 0} and scale {1, 1}.
            // Without these defaults, optDouble in handleWhiteboardState would yield NaN.
            data.put("width", msgData.optDouble("width", 1));
            data.put("height", msgData.optDouble("height", 1));
            data.put("instanceId", Tools.optStringSafe(msgData, "instanceId"));
            // isLocal becomes the event flag, so a locally created board takes the full-layout
            // branch.
            handleWhiteboardState(isLocal, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void handleDelMsg(String id, String name, String fromId, String toId, String associatedMsgID,
                                   String data, long ts, long msgDelay, String inList) {
        Tools.toJsonString(inList);
        RoomInterface.getInstance().getUser(fromId);
        switch (name) {
            case "ClassBegin": {
                classStarted = false;
                break;
            }
            case "CreateMoreWB": {
                // The message id is stripped of its prefix to get the board id to close.
                MultiWhiteboardManager.getInstance().closeWhiteboard(DocumentUtil.stripPrefix(id));
                break;
            }
            case "BigRoom":
                bigRoomActive = false;
                break;
            case "ClientNotice_ParentRoomLecture":
                parentRoomLecture = false;
                break;
            case "VideoWhiteboard":
                if (RoomControler.hasFlag150()) {
                    MultiWhiteboardManager.getInstance().deleteAllVideos();
                }
                break;
        }
        // Notification type 102 carries the deleted-message fields in this order.
        NoticeManager.getInstance().postNotification(102, id, name, fromId, toId, associatedMsgID, data, ts, msgDelay, inList);
    }

    /**
     * 处理白板信息
     */
    public final void handleWhiteboardState(boolean event, JSONObject msgData) {
        // A missing message is ignored.
        if (msgData == null) return;
        String type = Tools.optStringSafe(msgData, "type");
        String remoteWBId = Tools.optStringSafe(msgData, "instanceId");
        boolean isSmall = msgData.optBoolean("small");
        boolean isFullScreen = msgData.optBoolean("full");
        // optDouble without a default returns NaN for a missing key.
        double x = msgData.optDouble("x");
        double y = msgData.optDouble("y");
        double w = msgData.optDouble("width");
        double h = msgData.optDouble("height");
        // An unknown board's message is stored with its event flag and replayed by
        // flushSessionCache after CreateMoreWB opens the board.
        if (!MultiWhiteboardManager.getInstance().getWhiteboards().containsKey(remoteWBId)) {
            // 白板尚未创建，先缓存，创建后再处理
            cacheWhiteboardMsg(remoteWBId, "MoreWhiteboardState", new Object[]{event, msgData});
            return;
        }
        // A local message or an init message applies the whole layout at once.
        if (event || "init".equals(type)) {
            // Movement animates when the board is small or full screen; for example small true and
            // full false gives animate true.
            boolean animate = isSmall || isFullScreen;
            MultiWhiteboardManager.getInstance().maximizeWhiteboard(remoteWBId, isFullScreen);
            MultiWhiteboardManager.getInstance().moveWhiteboard(remoteWBId, new double[]{x, y}, animate);
            MultiWhiteboardManager.getInstance().setWhiteboardScale(remoteWBId, new double[]{w, h}, animate);
            // Visibility is only forced when small is true. Otherwise it is left as it was.
            if (isSmall) {
                MultiWhiteboardManager.getInstance().setWhiteboardVisible(remoteWBId, isSmall);
            }
            MultiWhiteboardManager.getInstance().blurWhiteboard(remoteWBId);
        } else {
            // Remote messages apply one change each. A resize with a zero width or height is
            // ignored.
            if ("resize".equals(type) && w != 0 && h != 0) {
                MultiWhiteboardManager.getInstance().setWhiteboardScale(remoteWBId, new double[]{w, h}, false);
            } else if ("drag".equals(type)) {
                MultiWhiteboardManager.getInstance().moveWhiteboard(remoteWBId, new double[]{x, y}, false);
            } else if ("small".equals(type)) {
                MultiWhiteboardManager.getInstance().setWhiteboardScale(remoteWBId, new double[]{w, h}, true);
                MultiWhiteboardManager.getInstance().moveWhiteboard(remoteWBId, new double[]{x, y}, true);
                MultiWhiteboardManager.getInstance().setWhiteboardVisible(remoteWBId, isSmall);
            } else if ("full".equals(type)) {
                MultiWhiteboardManager.getInstance().setWhiteboardScale(remoteWBId, new double[]{w, h}, true);
                MultiWhiteboardManager.getInstance().moveWhiteboard(remoteWBId, new double[]{x, y}, true);
                MultiWhiteboardManager.getInstance().maximizeWhiteboard(remoteWBId, isFullScreen);
            }
            // These two calls run for every non-initial type, including unknown types.
            MultiWhiteboardManager.getInstance().refreshTopVisible();
            MultiWhiteboardManager.getInstance().blurWhiteboard(remoteWBId);
        }
    }

    /**
     * Appends to the board's list, creating it on first use, so replay keeps arrival order.
     */
    public void cacheWhiteboardMsg(String remoteId, String key, Object... objs) {
        synchronized (MultiWhiteboardManager.class) {
            if (moreWbMsgCache == null) return;
            List<WhiteboardMsgCache> temp = moreWbMsgCache.get(remoteId);
            if (temp == null) temp = new ArrayList<>();
            WhiteboardMsgCache msg = new WhiteboardMsgCache();
            msg.setKey(key);
            msg.setArgs(objs);
            temp.add(msg);
            moreWbMsgCache.put(remoteId, temp);
        }
    }

    /**
     * 全局同步白板的顺序和是否隐藏
     */
    public final void handleGlobalState(boolean isLocal, JSONObject msgData) {
        // A missing message is ignored.
        if (msgData == null) return;
        String type = Tools.optStringSafe(msgData, "type");
        Tools.getSuffixAfterUnderscore(Tools.optStringSafe(msgData, "instanceId"));
        JSONArray sort = msgData.optJSONArray("sort");
        boolean hideAll = msgData.optBoolean("hideAll");
        // A local message applies sort unconditionally, even when it is null, and skips
        // refreshTopVisible.
        if (isLocal) {
            if ("visibleToggle".equals(type)) {
                MultiWhiteboardManager.getInstance().setAllVisibility(hideAll);
            }
            MultiWhiteboardManager.getInstance().focusSortedWhiteboards(sort);
        } else {
            if ("visibleToggle".equals(type)) {
                MultiWhiteboardManager.getInstance().setAllVisibility(hideAll);
            } else if ("sort".equals(type) && sort != null) {
                MultiWhiteboardManager.getInstance().focusSortedWhiteboards(sort);
            }
            MultiWhiteboardManager.getInstance().refreshTopVisible();
        }
    }

    /**
     * Handles class start for the local user. Role 0 either closes the default document's board or
     * reloads documents, every other role or an unknown user closes all boards, and listeners are
     * always notified.
     */
    public final void handleClassBegin(boolean isLocalCache) {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user != null && user.role == 0) {
            if (isLocalCache) {
                ShareDoc shareDoc = MultiWhiteboardManager.getInstance().getPendingDoc();
                // Nothing is closed when there is no pending document or its file id is "0".
                if (shareDoc != null && !shareDoc.getFileId().equals("0")) {
                    //关闭默认文档所在的白板
                    String wbId = "docModule_" + shareDoc.getFileId();
                    MultiWhiteboardManager.getInstance().closeWhiteboard(wbId);
                }
            } else {
                // A remote ClassBegin reloads the document list instead.
                MultiWhiteboardManager.getInstance().reloadDocs();
            }
        } else {
            // This branch is also taken when the local user is unknown.
            MultiWhiteboardManager.getInstance().closeAllWhiteboards();
        }
        MultiWhiteboardManager.getInstance().notifyClassBegin();
    }
}
