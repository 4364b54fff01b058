/*
 * Keeps the process-wide registry of whiteboards and shared documents, and routes room signals to
 * them. A lazily created singleton holds three concurrent maps: boards by whiteboard id, shareDocs
 * by file id, and pageInfos of saved page states. An incoming command looks up its board by id,
 * and if none exists it creates and stores one before handing the data on. Document deletion goes
 * either straight to a broadcast or first through a server request, and both paths end in
 * updateDocument, which edits shareDocs and notifies the observer. init should run before start,
 * because start passes on the appContext that init stores. release empties every map and resets
 * the shared managers.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.listener.OnPreloadListener;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.GlobalConfig;
import com.gardavex.whiteboardsdk.model.HostEnums;
import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.room.GardaVexUrl;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.room.PreloadManage;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：Sdk核心配置
 */
public class GardaVexWhiteBoardKit {

    /**
     * Singleton slot, set on the first getInstance call. Because the field is public and static,
     * other code can read it directly.
     */
    public static GardaVexWhiteBoardKit instance;

    /** 最近一次白板命令的时间 */
    public static long syncTime;

    /** 白板id与实体的映射 */
    public ConcurrentHashMap<String, WhiteBoard> boards = new ConcurrentHashMap<String, WhiteBoard>();
    /** 课件与各自白板的映射 */
    public ConcurrentHashMap<String, Object[]> pageInfos = new ConcurrentHashMap<String, Object[]>();
    /** 观察者模式 */
    public GardaVexWhiteBoardObserver observer;

    /** 单例 */
    public static GardaVexWhiteBoardKit getInstance() {
        // The null check runs under the class lock, so concurrent first calls create a single
        // instance; every later call still takes the lock.
        synchronized (GardaVexWhiteBoardKit.class) {
            if (instance == null) {
                instance = new GardaVexWhiteBoardKit();
            }
        }
        return instance;
    }

    /**
     * Stores the application context rather than the passed one, then configures and starts the
     * Tencent X5 web kernel through QbSdk. The callback only logs whether the kernel loaded.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Allows the kernel to download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        //x5内核初始化回调
        QbSdk.initX5Environment(context,  new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("gardavex", " onViewInitFinished is "+arg0);
            }

            // Core completion triggers no action; only the view callback above logs a result.
            @Override
            public void onCoreInitFinished() {

            }
        });
    }

    //初始化环境
    public void setHostEnv(HostEnums env) {
        // The environment is stored on the shared GardaVexUrl singleton, not in this class.
        GardaVexUrl.getInstance().setHostEnum(env);
    }

    // 课件Map
    public ConcurrentHashMap<String, ShareDoc> shareDocs = new ConcurrentHashMap<>();
    /**
     * Returns the live map, not a copy, so changes made by callers act on the registry itself.
     */
    public ConcurrentHashMap<String, ShareDoc> getShareDocs() {
        return shareDocs;
    }

    // 课件列表
    public ArrayList<ShareDoc> shareDocList = new ArrayList<>();
    /**
     * Refills the shared shareDocList field from the map on each call and returns that same list
     * object. When the map is empty, it returns a fresh empty list and leaves shareDocList holding
     * its previous contents. Order follows map iteration, not insertion.
     */
    public ArrayList<ShareDoc> getShareDocList() {
        if (shareDocs.size() > 0) {
            shareDocList.clear();
            Iterator<ShareDoc> iterator = shareDocs.values().iterator();
            while (iterator.hasNext()) {
                ShareDoc doc = iterator.next();
                shareDocList.add(doc);
            }
            return shareDocList;
        }
        return new ArrayList<>();
    }
    public ShareDoc getShareDoc(String id) {
        // isEmpty also rejects null, which ConcurrentHashMap.containsKey would otherwise reject
        // with a NullPointerException.
        if (!TextUtils.isEmpty(id) && shareDocs.containsKey(id)) {
            return shareDocs.get(id);
        }
        return null;
    }
    public void addShareDoc(ShareDoc doc) {
        if (doc == null) {
            return;
        }
        // Keyed by file id, so a doc with an id already present replaces the stored entry. A null
        // file id makes put throw a NullPointerException.
        shareDocs.put(doc.getFileId() , doc);
    }
    public void deleteShareDoc(String id) {
        // Removes a document for the whole room. Its full JSON gets isDel=true and becomes the
        // DocumentChange payload sent to everyone except the sender. Type 1 docs are broadcast and
        // dropped locally at once. Other types are first deleted on the server through
        // delroomfile, with the whiteboard host as serial.
        if (!TextUtils.isEmpty(id) && shareDocs.containsKey(id)) {
            final ShareDoc doc = shareDocs.get(id);
            JSONObject temp = null;
            try {
                temp = Packager.toFullJson(doc);
                temp.put("isDel", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If packaging threw before temp was set, nothing is sent or removed.
            if (temp == null) {
                return;
            }
            // Copied into a final local so the anonymous callback below can capture it.
            final JSONObject payload = temp;
            if (doc.getType() == 1) {//ShareDocTypeLive
                GardaVexRoomManage.getInstance().publishMessageNoExtra("DocumentChange",
                        "DocumentChange", MsgType.__allExceptSender.name(), payload.toString(), false, null, null);
                updateDocument(doc, true, true);
            } else {
                String url = GardaVexUrl.getInstance().buildUrl("/ClientAPI/delroomfile");
                Map<String, String> params = new HashMap<>();
                params.put("serial", GardaVexRoomManage.getInstance().getWhiteBoardHost());
                params.put("fileid", id);
                OkHttpUtil.getInstance().enqueuePostForm(url, params, new OkHttpUtil.ResponseCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure only a log line is written; the doc stays in
                        // shareDocs and nothing is broadcast.
                        Log.e("LogPoint", "delroomfile failed", e);
                    }
                    @Override
                    public void onResponse(Call arg0, Response arg1) {
                        // Broadcast and local removal run only when the server returns code 0.
                        try {
                            JSONObject result = Tools.parseResponse(arg1);
                            if (result != null) {
                                // getInt throws a JSONException when code is missing. That
                                // exception is caught below, so such a reply leaves the doc in
                                // place.
                                int code = result.getInt("code");
                                String msg = result.optString("msg");
                                if (code == 0) {
                                    GardaVexRoomManage.getInstance().publishMessageNoExtra("DocumentChange",
                                            "DocumentChange", MsgType.__allExceptSender.name(), payload.toString(), false, null, null);
                                    // update=true, so the observer hears of the removal.
                                    updateDocument(doc, true, true);
                                    Log.e("LogPoint", "Success");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    //获取指定了白板
    public WhiteBoard obtainBoard(final Activity activity, final WhiteBoardView boardView, final String id) {
        // Returns null, without touching the map, when boardView is null.
        if (boardView != null) {
            if (TextUtils.isEmpty(id)) {
                // An empty or null id maps to the fixed key "default".
                if (boards.containsKey("default")) {
                    WhiteBoard board = boards.get("default");
                    // An existing board is given the activity and view only when it is not initialized yet.
                    if (!board.isInitialized()) {
                        board.attach(activity, boardView);
                    }
                    return board;
                } else {
                    WhiteBoard board = new WhiteBoard("default");
                    board.attach(activity, boardView);
                    boards.put("default", board);
                    return board;
                }
            } else {
                if (boards.containsKey(id)) {
                    WhiteBoard board = boards.get(id);
                    if (!board.isInitialized()) {
                        board.attach(activity, boardView);
                    }
                    return board;
                } else {
                    WhiteBoard board = new WhiteBoard(id);
                    // A new board is attached before it is stored. containsKey and put are
                    // separate steps here, not one atomic call.
                    board.attach(activity, boardView);
                    boards.put(id, board);
                    return board;
                }
            }
        }
        return null;
    }

    // 上下文
    public Context appContext;
    // 房间配置
    public GlobalConfig config;

    // 房间配置
    public void setConfig(GlobalConfig config) {
        this.config = config;
    }
    // 房间配置
    public GlobalConfig getConfig() {
        // Never returns null. Without a set config, each call builds a new default GlobalConfig,
        // so changes made to it are not kept.
        return config != null ? this.config : new GlobalConfig();
    }

    /**
     * 打开课件
     * @param doc 课件
     * @param folded 是否折叠
     */
    public void openDocument(ShareDoc doc, boolean folded) {
        if (doc != null) {
            // The board is keyed by the doc's source instance and created without a view if it is missing.
            WhiteBoard board = boards.get(doc.getSourceInstanceId());
            if (board != null) {
                board.prepareDocument(doc, false, folded);
            } else {
                board = new WhiteBoard(doc.getSourceInstanceId());
                board.prepareDocument(doc, false, folded);
                // The new board enters the map only after prepareDocument returns.
                boards.put(doc.getSourceInstanceId(), board);
            }
        }
    }

    /** 更新课件列表，并通知观察者 */
    public void updateDocument(ShareDoc doc, boolean delete, boolean update) {
        if (doc == null) {
            return;
        }
        if (delete) {
            String id = doc.getFileId();
            // Short-circuiting skips containsKey for an empty id, so a null key never reaches the
            // map. A null id then matches no key in the loop. Otherwise the matching key is
            // removed through the iterator, which the concurrent map permits during iteration.
            if (TextUtils.isEmpty(id) || shareDocs.containsKey(id)) {
                Iterator<String> it = shareDocs.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals(id)) {
                        it.remove();
                        break;
                    }
                }
            }
            if (observer != null && update) {
                // Removal is reported through onUserLeft with the file id. Passing update=false
                // skips the notification in both branches.
                observer.onUserLeft(doc.getFileId());
            }
        } else {
            // The non-delete path adds the doc or replaces the one with the same file id.
            addShareDoc(doc);
            if (observer != null && update) {
                observer.onDocShared(doc);
            }
        }
    }

    /**
     * 处理房间内路由命令
     * @param data 请求内容
     * @param localId 本地ID
     * @param remoteId 目标ID
     * @param broadcast 是否广播
     * @param eventTime 命令发送时间
     */
    public void handleBoardUpdate(JSONObject data, String localId, String remoteId, boolean broadcast, long eventTime) {
        if (data == null) {
            return;
        }
        // syncTime is set before the id check, so data without a whiteboardID still advances it.
        syncTime = eventTime;
        String id = Tools.optNullableString(data, "whiteboardID");
        if (!TextUtils.isEmpty(id)) {
            WhiteBoard board = boards.get(id);
            if (board != null) {
                board.handleSignal(data, localId, remoteId, broadcast, eventTime);
            } else {
                // A board created here gets no activity or view; obtainBoard later attaches one
                // for the same id only if the board is not initialized.
                board = new WhiteBoard(id);
                board.handleSignal(data, localId ,remoteId, broadcast, eventTime);
                boards.put(id, board);
            }
        }
    }

    /**
     * 处理房间内路由命令
     * @param data 请求内容
     * @param instanceID 实例ID
     * @param whiteboardID 白板ID
     * @param eventTime 命令发送时间
     */
    public void handleBoardEvent(JSONObject data, String instanceID, String whiteboardID, long eventTime) {
        // Unlike handleBoardUpdate, this leaves syncTime alone. It reads the id with optString,
        // which yields an empty string when the key is missing. The whiteboardID parameter is
        // passed through to the board and is not used for the lookup.
        if (data == null) {
            return;
        }
        String id = data.optString("whiteboardID");
        if (!TextUtils.isEmpty(id)) {
            WhiteBoard board = boards.get(id);
            if (board != null) {
                board.handleRemoteAction(data, instanceID, whiteboardID, eventTime);
            } else {
                board = new WhiteBoard(id);
                board.handleRemoteAction(data, instanceID, whiteboardID, eventTime);
                boards.put(id, board);
            }
        }
    }

    /** 返回第一个白板对该id给出的非空结果 */
    public String getBoardData(String id) {
        // Asks each board to map id through getVideoIdByStreamId and returns the first non-empty
        // answer. An empty id or no match gives an empty string, never null. Boards are visited in
        // map order, so when several match, which one wins is not fixed.
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board == null) {
                return "";
            }
            String result = board.getVideoIdByStreamId(id);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return "";
    }

    /** 转交给房间管理 */
    public void deleteRoomFile(String value) {
        // Passes a non-empty value to GardaVexRoomManage.setUserId; empty or null input is
        // ignored.
        if (!TextUtils.isEmpty(value)) {
            GardaVexRoomManage.getInstance().setUserId(value);
        }
    }

    /**
     * 处理白板消息
     * @param target 转交给白板的ID
     * @param message 路由内容
     * @param whiteboardID 白板ID
     * @param receiver 接收者
     * @param broadcast 是否广播
     */
    public void handleBoardMessage(String target, JSONObject message, String whiteboardID, boolean receiver, boolean broadcast) {
        // Messages for an unknown whiteboard id are dropped. No board is created here, unlike in
        // handleBoardUpdate.
        if (TextUtils.isEmpty(whiteboardID)) {
            return;
        }
        WhiteBoard board = boards.get(whiteboardID);
        if (board != null) {
            board.sendH5Message(target, message, receiver, broadcast);
        }
    }

    /** 移除白板 */
    public void removeBoard(String id) {
        if (!TextUtils.isEmpty(id)) {
            WhiteBoard board = boards.get(id);
            if (board != null) {
                // release runs while the board is still registered; an unknown id does nothing.
                board.release();
                boards.remove(id);
            }
        }
    }

    /** 向白板广播路由事件 */
    public void broadcastToBoards(String event, String data, long time) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board == null) {
                return;
            }
            // Only boards that know the clip (getIdFromClipName) receive the event.
            String seq = board.getIdFromClipName(event);
            if (!TextUtils.isEmpty(seq)) {
                // Every matching board receives the event; the loop does not stop at the first
                // match.
                board.onH5RecordReceived(seq, data, time);
            }
        }
    }

    /** 保存白板课件信息 */
    public void savePageState(String id, int currentPage, String url, int total) {
        // The array order is fixed as id, page, url, total. For example, savePageState("d1", 3, u,
        // 10) stores ["d1", 3, u, 10] and replaces any earlier entry for d1. A null id makes put
        // throw. Every board is then told through onPeerJoin.
        Object[] objects = new Object[]{id, currentPage, url, total};
        pageInfos.put(id, objects);
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board != null) {
                board.onPeerJoin(id, currentPage, url, total);
            }
        }
    }

    public List<Object[]> getPageInfos() {
        // Returns a snapshot copy, so later saves or removals do not change the returned list; its
        // order is not defined.
        return new ArrayList<>(pageInfos.values());
    }

    /** 页面时间更新 */
    public void updatePageTime(String id, long time) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board == null) {
                return;
            }
            // Uses the same lookup as getBoardData, but every matching board has its position set
            // to time, not just the first.
            String seq = board.getVideoIdByStreamId(id);
            if (!TextUtils.isEmpty(seq)) {
                board.setCurrentPos(seq, time);
            }
        }
    }

    /** 删除课件 */
    public void removeDoc(String id) {
        // id must not be null, because ConcurrentHashMap.containsKey throws NullPointerException
        // on a null key. Boards get onPeerLeave(id) even when no page info existed.
        if (pageInfos.containsKey(id)) {
            // Removal goes through the key iterator, and since keys are unique, at most one entry
            // is removed.
            Iterator<String> iterator = pageInfos.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (id.equals(key)) {
                    iterator.remove();
                }
            }
        }
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board == null) {
                continue;
            }
            board.onPeerLeave(id);
        }
    }

    /** 向白板转发事件 */
    public void forwardBoardEvent(String url, String sender, long time) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board == null) {
                return;
            }
            // Boards are matched with getAudioIdByUrl rather than the video lookup, and each match
            // receives the url, sender and time.
            String seq = board.getAudioIdByUrl(url);
            if (!TextUtils.isEmpty(seq)) {
                board.onH5AudioReceived(seq, url, sender, time);
            }
        }
    }

    /** 向目标白板发送指令 */
    public void applyBoardCommand(String whiteboardID, String url, String uid, String json, String data) {
        if (TextUtils.isEmpty(whiteboardID)) {
            return;
        }
        // Unknown ids are ignored. updateVideoAttr receives uid first, then url, json and data.
        WhiteBoard board = boards.get(whiteboardID);
        if (board != null) {
            board.updateVideoAttr(uid, url, json, data);
        }
    }

    /** 白板同步页 */
    public void syncBoardPage(String url, String path) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Iterator<WhiteBoard> iterator = boards.values().iterator();
        while (iterator.hasNext()) {
            WhiteBoard board = iterator.next();
            if (board == null) {
                return;
            }
            String seq = board.getVideoIdByStreamId(url);
            if (!TextUtils.isEmpty(seq)) {
                // Here updateVideoAttr receives url, the mapped id seq, path and null, in that
                // order.
                board.updateVideoAttr(url, seq, path, null);
            }
        }
    }

    /** 查看附件 */
    public void openFile(File file, Context context) {
        // The cast requires context to be an Activity; any other Context throws a
        // ClassCastException. The file is handed to FileManage.uploadFile.
        FileManage.uploadFile(file, (Activity) context);
    }

    /** 切换课件线路 */
    public void switchCoursewareLine(JSONObject data, String whiteboardID) {
        // Makes address the preferred line and then reloads every board. Nothing happens when data
        // has no address or the room's line list is null or empty.
        if (data == null) {
            return;
        }
        String address = data.optString("address");
        if (!TextUtils.isEmpty(address)) {
            ArrayList<String> addresses = GardaVexRoomManage.getInstance().getWhiteBoardList();
            if (addresses != null && addresses.size() > 0) {
                int current = -1;
                for (int i = 0; i < addresses.size(); i++) {
                    if (address.equals(addresses.get(i))) {
                        current = i;
                        break;
                    }
                }
                if (current != -1) {
                    // This swaps rather than rotates. [A, B, C] with address C becomes [C, B, A].
                    // An unknown address D gives [D, A, B, C]. The change applies to the list
                    // returned by getWhiteBoardList().
                    Collections.swap(addresses, 0, current);
                } else {
                    addresses.add(0, address);
                }
                if (boards != null) {
                    Iterator<String> iterator = boards.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        WhiteBoard board = boards.get(key);
                        if (board == null) {
                            continue;
                        }
                        // The log point and log message are written inside the loop, so three
                        // boards produce three identical records of each.
                        LogPoint.getInstance().record(EventType.courseware_line, "课件线路切换", address);
                        GardaVexRoomManage.getInstance().logMessage(EventType.courseware_line.name(), "课件线路切换" + data.toString());
                        // Each board is sent the full data for whiteboardID with receiver=true and
                        // broadcast=false, and then reloads its document.
                        board.sendH5Message(whiteboardID, data, true, false);
                        board.reloadDocument();
                    }
                }
            }
        }
    }

    /** 重载白板 */
    public void reloadBoard(JSONObject message) {
        if (message != null) {
            String instanceID = message.optString("instanceId");
            // The board is found by the message's instanceId; a missing or unknown id does
            // nothing.
            if (!TextUtils.isEmpty(instanceID) && boards.containsKey(instanceID)) {
                WhiteBoard board = boards.get(instanceID);
                if (board != null) {
                    board.reloadDocument();
                }
            }
        }
    }

    /** 注册白板监听 */
    public void start(String serial, GardaVexWhiteBoardObserver observer) {
        // The observer is stored here, and updateDocument notifications need it. appContext is
        // still null at this point unless init ran first.
        this.observer = observer;
        SharePadMgr.getInstance().initRoom(appContext, serial, true);
        PreloadManage.getInstance().setContext(appContext);
        SharePadMgr.getInstance().setObserver(this.observer);
    }

    /** 销毁 */
    public void release() {
        // Shared managers are released first, then local maps and lists are emptied and syncTime
        // returns to 0. boards.clear() drops the entries without calling each board's release,
        // which removeBoard does call.
        SharePadMgr.getInstance().release();
        PreloadManage.getInstance().reset();
        LogPoint.getInstance().reset();
        GardaVexRoomManage.getInstance().release();
        shareDocs.clear();
        boards.clear();
        shareDocList.clear();
        syncTime = 0L;
        pageInfos.clear();
    }

    /** 禁用所有白板 */
    public void disableAll() {
        if (boards != null) {
            Iterator<String> iterator = boards.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                WhiteBoard board = boards.get(key);
                if (board == null) {
                    continue;
                }
                // Every board has drawing turned off; nothing in this class turns it back on.
                board.setCanDraw(false);
            }
        }
    }

    public void pauseAll() {
        // Calls addDoc on each board; with no boards nothing runs.
        if (boards.size() > 0) {
            Iterator<WhiteBoard> iterator = boards.values().iterator();
            while (iterator.hasNext()) {
                WhiteBoard board = iterator.next();
                board.addDoc();
            }
        }
    }

    /** 重新载入所有白板 */
    public void flushAll() {
        if (boards != null) {
            Iterator<String> iterator = boards.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                WhiteBoard board = boards.get(key);
                if (board == null) {
                    continue;
                }
                // Reloads every registered board, in map order.
                board.reloadDocument();
            }
        }
    }

    /** 发送房间消息 */
    public void sendRoomMessage(String sender, String receiver, String name, String content, boolean send, String mode, String recipient, String sign) {
        // Forwards all eight arguments, in the same order, to publishMessage.
        GardaVexRoomManage.getInstance().publishMessage(sender, receiver, name, content, send, mode, recipient, sign);
    }

    public void sendRoomMessage(String sender, String receiver, String name) {
        // This three-argument overload calls deleteMessage, not publishMessage, with an empty
        // string as the fourth argument.
        GardaVexRoomManage.getInstance().deleteMessage(sender, receiver , name, "");
    }

    /** 设置预加载监听 */
    public void setPreloadListener(OnPreloadListener listener) {
        // Preload listening and cancelling both go through SharePadMgr; PreloadManage only
        // receives its context in start.
        SharePadMgr.getInstance().setPreloadListener(listener);
    }

    public void stopPreload() {
        SharePadMgr.getInstance().cancelPreload();
    }

}
