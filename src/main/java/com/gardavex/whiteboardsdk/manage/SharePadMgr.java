/*
 * Receives every room callback as the room manager's listener, and either acts at once or queues
 * the event in cacheMessages as a numbered type with its arguments, so board traffic can be held
 * back while documents preload. While preload is enabled and not finished, the queue only grows.
 * flushCache then replays it in arrival order through the handle* methods, which route each
 * message to the whiteboard kit or to the observer. Before history replay ends, ShowPage messages
 * also fill pendingDocs. onHistoryDataReady then starts PreloadManage on them or cancels preload,
 * and onDocPreloaded or cancelPreload sets preloadFinished and drains the queue.
 */
package com.gardavex.whiteboardsdk.manage;

import android.content.Context;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.listener.OnPreloadListener;
import com.gardavex.whiteboardsdk.listener.sdk.OnWhiteBoardListener;
import com.gardavex.whiteboardsdk.model.GlobalConfig;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.WhiteBoardCacheMessage;
import com.gardavex.whiteboardsdk.net.HttpUtils;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.room.PreloadManage;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePadMgr implements OnWhiteBoardListener {

    /**
     * Shared singleton, created lazily in getInstance and cleared by release.
     */
    public static SharePadMgr instance;
    /**
     * Set once history replay finishes. Until then, with preload enabled, published ShowPage
     * messages are collected into pendingDocs.
     */
    public volatile boolean historyReady;
    public String roomId;

    /**
     * FIFO of deferred callbacks. Entries are added in cacheMessage and removed one by one in
     * flushCache, both under the class lock, so a flush never interleaves with an add from another
     * thread.
     */
    public List<WhiteBoardCacheMessage> cacheMessages = Collections.synchronizedList(new ArrayList<WhiteBoardCacheMessage>());
    public GardaVexWhiteBoardObserver observer;
    /**
     * Documents to preload, keyed by file id. A repeated file id replaces the earlier entry, so
     * each file appears once, and emptying the map in onDocPreloaded ends preload.
     */
    public Map<String, ShareDoc> pendingDocs = new HashMap<>();

    public OnPreloadListener preloadListener;
    /**
     * Gate for replay: while this is false and preload is enabled, callbacks only queue their
     * message and do not flush.
     */
    public volatile boolean preloadFinished = false;
    /**
     * Only ever set to true, in cancelPreload; nothing in this class clears it again.
     */
    public boolean preloadCancelled = false;

    /**
     * Takes the same class lock that cacheMessage and flushCache use, so concurrent first calls
     * still yield one instance.
     */
    public static SharePadMgr getInstance() {
        synchronized (SharePadMgr.class) {
            if (instance == null) {
                instance = new SharePadMgr();
            }

            return instance;
        }
    }

    /**
     * Stores the room id for logging and registers this object as the room manager's listener, so
     * the On* callbacks below arrive here. The application context is passed rather than the
     * caller's context.
     */
    public void initRoom(Context context, String roomId, boolean isTeacher) {
        this.roomId = roomId;
        GardaVexRoomManage.getInstance().init(context.getApplicationContext(), roomId, isTeacher);
        GardaVexRoomManage.getInstance().setListener(this);
    }

    @Override
    public void onPageChanged(String instanceId) {
        // Kit boards are flushed first; only then is the observer told, through onRoomRejoined.
        GardaVexWhiteBoardKit.getInstance().flushAll();
        if (observer != null)
            observer.onRoomRejoined(instanceId);
    }

    @Override
    public void onUserLeft(String userId) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();

        // Queued as type 108. On replay, the user id is passed to resetDocument as the instance id
        // of the kit document to remove.
        cacheMessage(108, userId);
        // 预加载关闭或者已完成，处理消息缓存
        if (preloadFinished || !config.getEnabled())
            flushCache();
    }

    public void resetDocument(String instanceId) {
        GardaVexWhiteBoardKit.getInstance().removeDoc(instanceId);
    }

    public boolean isHistoryReady() {
        return historyReady;
    }

    /**
     * Only the static reference is cleared. The next getInstance builds a new manager with an
     * empty queue and default flags.
     */
    public void release() {
        if (instance != null) {
            instance = null;
        }
    }


    /* 远程播放音视频进度回调 */
    @Override
    public void onAVFileFromLibraryPosition(String fromUserId, int avType, String fileId, long percent) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
        // Type 103. percent is autoboxed to Long and avType to Integer, which matches the casts in
        // flushCache; there, percent is handed to handleAVFilePosition as position. It is flushed
        // at once when preload is off or done, and otherwise waits in the queue.
        cacheMessage(103, fromUserId, avType, fileId, percent);
        if (preloadFinished || !config.getEnabled()) {
            flushCache();
        }
    }

    /* 远程播放音视频状态回调 */
    @Override
    public void onAVFileFromLibraryStatus(String fromUserId, int avType, String fileId, int status, String extra) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
        // Type 102, replayed into handleAVFileStatus with the same argument order.
        cacheMessage(102, fromUserId, avType, fileId, status, extra);
        if (preloadFinished || !config.getEnabled()) {
            flushCache();
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        if (observer != null)
            observer.onConnectionStateChanged(state);
    }

    @Override
    public void onDecompressFinished(String fileId, boolean success) {
        // Decompression results bypass the queue and go straight to PreloadManage.
        PreloadManage.getInstance().onDecompressDone(fileId, success);
    }

    @Override
    public void onDelMsg(String id, String name, String fromUserId, String toUserId, String data, String extensionData, long timestamp, long retryCount, String rawData) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
        // 预加载打开
        if (config.getEnabled() && !isHistoryReady()) {
            // 历史没回放完全， 先缓存
            cacheMessage(101, id, name, fromUserId, toUserId, data, extensionData, timestamp, retryCount, rawData);
        } else {
            // 历史回放完，或者未开启预加载
            cacheMessage(101, id, name, fromUserId, toUserId, data, extensionData, timestamp, retryCount, rawData);
            // 预加载完成或者未预加载，其他相关消息，按顺序发送
            if (preloadFinished || !config.getEnabled())
                flushCache();
        }

    }

    @Override
    public void onError(int i, String errMsg) {
        if (observer != null)
            observer.onError(i, errMsg);
    }

    @Override
    public void onHistoryDataReady() {
        // Set before any preload decision, so later onPubMsg calls stop collecting ShowPage
        // documents into pendingDocs.
        historyReady = true;
        GardaVexWhiteBoardKit.getInstance().disableAll();
        // 能预加载白板
        if (GardaVexWhiteBoardKit.getInstance().getConfig().getEnabled() && pendingDocs.size() > 0) {

            if (preloadListener != null)
                preloadListener.onPreloadStart();

            // The queue stays held from here until onDocPreloaded sees pendingDocs empty.
            PreloadManage.getInstance().startPreload(pendingDocs);
        } else {
            // With preload off or nothing collected, onDocPreloaded would never reach its empty
            // check. Cancelling is therefore the path that drains the queue and sets
            // preloadFinished.
            cancelPreload();
        }
    }

    @Override
    public void onMovieStateChanged(String messageId, int bizStateCode, int opType) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
        // Type 104, replayed into handleMovieState.
        cacheMessage(104, messageId, bizStateCode, opType);
        if (preloadFinished || !config.getEnabled()) {
            flushCache();
        }
    }

    @Override
    public void onPubMsg(String id,
                         String name,
                         String fromUserId,
                         String toUserId,
                         String data,
                         String extensionData,
                         String inRole,
                         long timestamp,
                         long retryCount,
                         String associatedMessage,
                         boolean save) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
        // 预加载打开
        if (config.getEnabled() && !isHistoryReady()) {
            // 历史没回放完全， 先缓存
            cacheMessage(100,
                    id,
                    name,
                    fromUserId,
                    toUserId,
                    data,
                    extensionData,
                    inRole,
                    timestamp,
                    retryCount,
                    associatedMessage,
                    save);

            // Parsed only for the ShowPage check below. The queued message above keeps the raw
            // data string.
            JSONObject obj = Tools.toJsonObject(data);
            // 历史讲义消息加入预加载队列
            if (name.equals("ShowPage") || name.equals("ExtendShowPage")) {
                ShareDoc doc = Packager.parseShareDoc(obj);
                // A document whose file id is "0" is not preloaded. A later ShowPage for the same
                // file id replaces the earlier map entry.
                if (!doc.getFileId().equals("0"))
                    pendingDocs.put(doc.getFileId(), doc);
            }

        } else {
            // 缓存消息
            cacheMessage(100,
                    id,
                    name,
                    fromUserId,
                    toUserId,
                    data,
                    extensionData,
                    inRole,
                    timestamp,
                    retryCount,
                    associatedMessage,
                    save);
            // 预加载完成或者未预加载，其他相关消息，按顺序发送
            if (preloadFinished || !config.getEnabled())
                flushCache();
        }
    }

    @Override
    public void onUserJoined(String userId, String nick, boolean receiveMsg, String extensionData) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
        // Type 107. nick is stored in the slot that handleUserJoined receives as userInfo and
        // parses as JSON.
        cacheMessage(107,
                userId,
                nick,
                receiveMsg,
                extensionData);
        // 预加载完成或者未预加载，其他相关消息，按顺序发送
        if (preloadFinished || !config.getEnabled())
            flushCache();
    }

    @Override
    public void onVoiceClipFileReady(String fileId, String path, long size) {
        GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();

        // Type 109. On replay uploadFile sends the file, so uploads also wait for preload to end.
        cacheMessage(109,
                fileId, path, size);
        // 预加载完成或者未预加载，其他相关消息，按顺序发送
        if (preloadFinished || !config.getEnabled())
            flushCache();
    }

    /**
     * Replays queued callbacks in arrival order and removes each one after its handler returns.
     * Holding the class lock makes cacheMessage on other threads wait until the whole queue is
     * drained. A type with no case here is removed without any handler. Each cast must match what
     * the caching callback put in that slot; a mismatch throws ClassCastException and leaves the
     * rest of the queue in place.
     */
    public final void flushCache() {
        synchronized (SharePadMgr.class) {
            Iterator<WhiteBoardCacheMessage> iterator = cacheMessages.iterator();
            while (iterator.hasNext()) {
                WhiteBoardCacheMessage cacheMessage = iterator.next();
                int type = cacheMessage.getType();
                Object[] args = cacheMessage.getArgs();

                switch (type) {
                    case 100:
                        // Slot order mirrors onPubMsg: args[7] and args[8] are the boxed timestamp
                        // and retryCount, and args[10] is the save flag.
                        handlePubMsg((String)args[0],
                                (String)args[1],
                                (String)args[2],
                                (String)args[3],
                                (String)args[4],
                                (String)args[5],
                                (String)args[6],
                                (Long)args[7],
                                (Long)args[8],
                                (String)args[9],
                                (Boolean)args[10]);
                        break;
                    case 101:

                        // Slots mirror onDelMsg. args[8] is rawData, the string that handleDelMsg
                        // actually parses.
                        handleDelMsg((String)args[0],
                                (String)args[1],
                                (String)args[2],
                                (String)args[3],
                                (String)args[4],
                                (String)args[5],
                                (Long)args[6],
                                (Long)args[7],
                                (String)args[8]);

                        break;
                    case 103:
                        handleAVFilePosition((String)args[0],
                                (Integer)args[1],
                                (String)args[2],
                                (Long)args[3]);
                        break;

                    case 102:
                        handleAVFileStatus((String)args[0],
                                (Integer)args[1],
                                (String)args[2],
                                (Integer)args[3],
                                (String)args[4]);
                        break;
                    case 104:
                        handleMovieState((String)args[0],
                                (Integer)args[1],
                                (Integer)args[2]);
                        break;
                    case 107:
                        handleUserJoined(
                                (String)args[0],
                                (String)args[1],
                                (Boolean)args[2],
                                (String)args[3]);
                        break;
                    case 108:
                        resetDocument((String)args[0]);
                        break;
                    case 109:
                        uploadFile((String)args[0],
                                (String)args[1],
                                (Long)args[2]);
                        break;
                }
                //使用iterator遍历列表过程中删除元素
                iterator.remove();
            }
        }
    }

    public void setObserver(GardaVexWhiteBoardObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onWhiteBoardClosed() {
        // Closing the board pauses all kit boards; nothing is queued or passed to the observer.
        GardaVexWhiteBoardKit.getInstance().pauseAll();
    }

    @Override
    public void onWhiteBoardMessage(String message) {
        if (observer != null)
            observer.onRoomMessage(message);
    }


    /**
     * The cancelled flag silences later progress and done callbacks. The queue is flushed and
     * preloadFinished is set whether or not a preload listener is registered.
     */
    public void cancelPreload() {
        // Set before the listener is notified, so progress reports arriving after this point are
        // dropped by notifyPreloadProgress.
        preloadCancelled = true;
        if (preloadListener != null) {
            preloadListener.onPreloadCancel();
        }
        // Replays what was held while preloadFinished was still false.
        flushCache();
        preloadFinished = true;
        // A callback that queued its message after the first flush, while still seeing the flag
        // false, did not flush it. This second flush drains such messages.
        flushCache();
    }

    @Override
    public void onWhiteBoardReady() {
        if (observer != null)
            observer.onRoomJoined();
    }

    @Override
    public void onWhiteBoardData(Object data) {
        // Logs with the room id before the share documents are loaded.
        LogPoint.getInstance().withLabels(roomId, "2.1.3");
        /* 内部使用截取share相关的数据 */
        Packager.loadShareDocs(data);
        /* 预加载需要的数据 */
        List<ShareDoc> shareDocs = GardaVexWhiteBoardKit.getInstance().getShareDocList();
        // The break means only the first match is taken: type 1, file id not "0", and not a key
        // config. Example: for [type 2, type 1 with id "0", type 1 with id "f9", type 1 with id
        // "f10"], only "f9" is added.
        if (GardaVexWhiteBoardKit.getInstance().getConfig().getEnabled()
                && shareDocs.size() > 0) {
            for (int i = 0; i < shareDocs.size(); i++) {
                ShareDoc doc = shareDocs.get(i);
                if (doc.getType() == 1 && !doc.getFileId().equals("0") && !doc.isKeyConfig()) {
                    pendingDocs.put(doc.getFileId(), doc);
                    break;
                }
            }
        }
        // onRoomClosed is called whether or not a document was queued.
        if (observer != null)
            observer.onRoomClosed();
    }

    public void handlePubMsg(String id,
                             String name,
                             String fromUserId,
                             String toUserId,
                             String data,
                             String extensionData,
                             String role,
                             long timestamp,
                             long retryCount,
                             String associatedMessage,
                             boolean save) {

        // data is parsed here, unlike handleDelMsg, which parses rawData.
        JSONObject jobj = Tools.toJsonObject(data);
        // Unsaved H5docSignal_ messages are converted and forwarded to the kit. The name still
        // goes through the switch below; no case matches that prefix, so the default branch also
        // passes it to the observer.
        if (name.startsWith("H5docSignal_") && !save) {
            JSONObject jsonObject = CHDocumentUtil.toPubMsgJson(id,
                    name,
                    fromUserId,
                    jobj,
                    extensionData,
                    role,
                    timestamp,
                    retryCount,
                    associatedMessage,
                    save);
            String instanceId = jobj.optString("sourceInstanceId");
            GardaVexWhiteBoardKit.getInstance().handleBoardMessage(name,
                    jsonObject,
                    instanceId,
                    true,
                    true);
        }
        switch (name) {
            case "ShowPage":
            case "ExtendShowPage":
                // 打开文档
                ShareDoc doc = Packager.parseShareDoc(jobj);
                // The document is opened in the kit and also passed to the observer. The other
                // named cases below stay inside the kit.
                GardaVexWhiteBoardKit.getInstance().openDocument(doc, save);
                if (observer != null)
                    observer.onPubMsg(
                            id,
                            name,
                            fromUserId,
                            toUserId,
                            data,
                            extensionData,
                            role,
                            timestamp,
                            retryCount,
                            associatedMessage,
                            save);
                break;
            case "DocumentChange":
                handleDocumentChange(jobj);
                break;
            case "SharpsChange":
                GardaVexWhiteBoardKit.getInstance().handleBoardUpdate(jobj,
                        fromUserId,
                        id,
                        save,
                        retryCount);
                break;

            case "ExtendH5DocumentAction":
            case "H5DocumentAction":
            case "NewPptTriggerActionClick":
            case "ExtendNewPptTriggerActionClick":
                String instanceId = jobj.optString("sourceInstanceId");
                // The raw payload is forwarded with flags true, false. The H5docSignal_ path above
                // sends a converted payload with true, true.
                GardaVexWhiteBoardKit.getInstance().handleBoardMessage(name,
                        jobj,
                        instanceId,
                        true,
                        false);
                break;
            case "RemoteControlCourseware":
                GardaVexWhiteBoardKit.getInstance().reloadBoard(jobj);
                break;
            case "UseCdnLine":
                /* 多线路切换 */
                GardaVexWhiteBoardKit.getInstance().switchCoursewareLine(jobj,
                        "UseCdnLine");
                break;
            default:
                if (observer != null)
                    observer.onPubMsg(
                            id,
                            name,
                            fromUserId,
                            toUserId,
                            data,
                            extensionData,
                            role,
                            timestamp,
                            retryCount,
                            associatedMessage,
                            save);
                break;
        }
    }


    public void handleDelMsg(String id,
                             String name,
                             String fromUserId,
                             String toUserId,
                             String data,
                             String extensionData,
                             long timestamp,
                             long retryCount,
                             String rawData) {
        JSONObject jobj = Tools.toJsonObject(rawData);

        // Every H5docSignal_ deletion is forwarded with no save check, flagged false, true rather
        // than the true, true used in handlePubMsg.
        if (name.startsWith("H5docSignal_")) {
            JSONObject jsonObject = CHDocumentUtil.toDelMsgJson(id,
                    name,
                    fromUserId,
                    jobj,
                    timestamp);
            String instanceId = jobj.optString("sourceInstanceId");
            GardaVexWhiteBoardKit.getInstance().handleBoardMessage(name,
                    jsonObject,
                    instanceId,
                    false,
                    true);
        }
        switch (name) {
            case "SharpsChange":
                // Only SharpsChange deletions go to the kit; all other names reach the observer.
                GardaVexWhiteBoardKit.getInstance().handleBoardEvent(jobj,
                        id,
                        fromUserId,
                        retryCount);
                break;
            default:

                if (observer != null)
                    observer.onDelMsg(
                            id,
                            name,
                            fromUserId,
                            toUserId,
                            data,
                            extensionData,
                            timestamp,
                            retryCount,
                            rawData);
                break;
        }
    }

    public void handleUserJoined(String userId,
                                 String userInfo,
                                 boolean receiveMsg,
                                 String extensionData) {
        try {
            // userInfo must be JSON text; role defaults to 0 and nickname to an empty string when
            // missing. A parse failure is printed and no page state is saved. receiveMsg true is
            // stored as 0 and false as 1.
            JSONObject userInfoObj = new JSONObject(userInfo);
            int role = userInfoObj.optInt("role");
            String nickname = userInfoObj.optString("nickname");
            GardaVexWhiteBoardKit.getInstance().savePageState(userId,
                    role,
                    nickname,
                    receiveMsg ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* 上传完成后通知白板 */
    public final void uploadFile(String whiteboardID, String filePath, long size) {
        // A new HttpUtils is made per upload. When the upload callback fires, the kit receives the
        // token and length, and the local file is deleted, so the file at filePath is consumed.
        File file = new File(filePath);
        HttpUtils utils = new HttpUtils();
        utils.uploadVoice(file, whiteboardID, size, new HttpUtils.OnUploadListener() {

            @Override
            public void onUploaded(File file, String whiteBoardId, long length, String token) {
                GardaVexWhiteBoardKit.getInstance().broadcastToBoards(whiteBoardId,
                        token,
                        length);
                FileUtils.deleteFile(file);
            }
        });
    }

    public void handleMovieState(String messageId, int bizStateCode, int op) {
        switch (bizStateCode) {
            // 710 sends ready with the duration from the room manager, then play at 0. 711 sends
            // pause, and 713 and 715 both send completed. Any other code is ignored.
            case 710:
                long duration = GardaVexRoomManage.getInstance().getMovieDuration(messageId);
                GardaVexWhiteBoardKit.getInstance().forwardBoardEvent(messageId,
                        "ready",
                        duration);
                GardaVexWhiteBoardKit.getInstance().forwardBoardEvent(messageId,
                        "play",
                        0L);
                break;
            case 711:
                GardaVexWhiteBoardKit.getInstance().forwardBoardEvent(messageId,
                        "pause",
                        0L);
                break;
            case 713:
            case 715:
                GardaVexWhiteBoardKit.getInstance().forwardBoardEvent(messageId,
                        "completed",
                        0L);
                break;
        }
    }

    /* 音视频 */
    public void handleAVFileStatus(String userId, int avType, String fileId, int status, String extra) {
        // Fetched before the switch. A non-empty value marks fileId as media inside a board, and
        // such files are not reported to the observer.
        String boardData = GardaVexWhiteBoardKit.getInstance().getBoardData(fileId);
        // Statuses 9, 10 and 4 sync the page to pause, play and completed, then reach the board
        // check below. Example: status 10 for a board media file syncs play and returns without
        // telling the observer. The same status for a file without board data syncs and also
        // notifies the observer.
        switch (status) {
            case 9:
                GardaVexWhiteBoardKit.getInstance().syncBoardPage(fileId,
                        "pause");
                break;
            case 10:
                GardaVexWhiteBoardKit.getInstance().syncBoardPage(fileId,
                        "play");
                break;
            case 4:
                GardaVexWhiteBoardKit.getInstance().syncBoardPage(fileId,
                        "completed");
                break;
            case 0:
                // Status 0 with an h5DocMediaInfo object in extra sends ready to that board page
                // and returns at once, so the observer is not told. Any other status 0 goes on to
                // the board check.
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject jobj = Tools.toJsonObject(extra);
                    String boardId = jobj.optString("whiteboardId");
                    if (jobj.has("h5DocMediaInfo")
                            && jobj.optJSONObject("h5DocMediaInfo") != null) {
                        String ppt_page = jobj.optJSONObject("h5DocMediaInfo").optString("id");
                        GardaVexWhiteBoardKit.getInstance().applyBoardCommand(boardId,
                                ppt_page,
                                fileId,
                                "ready",
                                extra);
                        return;
                    }
                }
                break;
        }

        /* 白板内的媒体文件不再回调给外部 */
        if (!TextUtils.isEmpty(boardData))
            return;
        if (observer != null)
            observer.onAVFileFromLibraryStatus(userId, avType, fileId, status, extra);
    }

    /* 音视频进度 */
    public void handleAVFilePosition(String userId, int duration, String fileId, long position) {
        // Board media files only update the page time; other files go to the observer.
        String boardData = GardaVexWhiteBoardKit.getInstance().getBoardData(fileId);
        if (!TextUtils.isEmpty(boardData)) {
            GardaVexWhiteBoardKit.getInstance().updatePageTime(fileId,
                    position);
            return;
        }
        if (observer != null)
            observer.onAVFileFromLibraryPosition(userId, duration, fileId, position);
    }

    /**
     * Varargs are stored as one Object array with primitives autoboxed. flushCache casts each slot
     * back, so the order and types passed here must stay in step with its switch.
     */
    public final void cacheMessage(int type, Object... args) {
        synchronized (SharePadMgr.class) {
            if (cacheMessages != null) {
                WhiteBoardCacheMessage cacheMessage = new WhiteBoardCacheMessage();
                cacheMessage.setType(type);
                cacheMessage.setArgs(args);
                cacheMessages.add(cacheMessage);
            }
        }
    }

    public final void handleDocumentChange(JSONObject jobj) {
        // Tools.toBoolean receives null when isDel is absent, since opt returns null for a missing
        // key.
        boolean isDel = Tools.toBoolean(jobj.opt("isDel"));
        ShareDoc doc = Packager.parseShareDoc(jobj);
        GardaVexWhiteBoardKit.getInstance().updateDocument(doc, isDel, false);
    }

    /**
     * Called once per finished document. When pendingDocs becomes empty, done is reported unless
     * preload was cancelled, queued messages are replayed, and only after that flush returns is
     * preloadFinished set to true; the queue is then flushed once more.
     */
    public void onDocPreloaded(ShareDoc doc) {
        // Only a known file id is removed. A repeated or unknown id leaves the map as it is, and
        // if the map is already empty, the end-of-preload branch runs again. Example: with
        // pendingDocs {A, B}, finishing A leaves one entry and does nothing more; finishing B
        // empties it and ends preload.
        if (pendingDocs.size() > 0 && pendingDocs.containsKey(doc.getFileId())) {
            pendingDocs.remove(doc.getFileId());
        }
        // 预加载结束
        if (pendingDocs.size() == 0) {
            if (preloadListener != null && !preloadCancelled)
                preloadListener.onPreloadDone();

            //处理音视频等进度消息
            flushCache();
            preloadFinished = true;
            flushCache();
        }
    }

    public void notifyPreloadProgress(int percent) {
        // Progress is dropped after cancelPreload; it is not gated on preloadFinished.
        if (preloadListener != null && !preloadCancelled)
            preloadListener.onPreloadProgress(percent);
    }

    public void setPreloadListener(OnPreloadListener observer) {
        this.preloadListener = observer;
    }
}
