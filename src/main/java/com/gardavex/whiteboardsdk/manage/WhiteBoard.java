/*
 * Keeps one shared whiteboard in sync: it opens documents, shows their pages, and records drawing
 * actions per document and page. attach must come first, because it builds the drawing view and
 * the downloader that most other methods depend on. Documents go through loadDocumentById,
 * openDocument, prepareDocument and sendDocument, and then either to a page signal or to loadPage.
 * loadPage shows a cached page or downloads it, and the downloader reports back through
 * onCoursewareDownloaded or onCoursewareFailed. Drawing actions live in remoteActions and
 * localActions. undo, redo, the public edit methods, handleSignal and handleRemoteAction all
 * change those two maps through BrushUtil and send or take in "SharpsChange" messages.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.listener.OnDrawViewListener;
import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.listener.sdk.OnFaceShareControl;
import com.gardavex.whiteboardsdk.model.GlobalConfig;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.model.WB_Common;
import com.gardavex.whiteboardsdk.net.FileDownLoad;
import com.gardavex.whiteboardsdk.net.HttpUtils;
import com.gardavex.whiteboardsdk.room.PreloadManage;
import com.gardavex.whiteboardsdk.utils.BrushUtil;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.gardavex.whiteboardsdk.widget.BaseWhiteboard;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板
 */
public class WhiteBoard implements FileDownLoad.FileDownLoadDelegate , OnFaceShareControl {

    /**
     * Identifies this board. It is stamped on documents as their source instance id and sent as
     * "whiteboardID" in outgoing messages, and it selects the message task name ("default" and
     * "small-black-board" are treated specially).
     */
    public String whiteboardId;
    /**
     * Host view, set in attach. loadPage returns early while it is null, and brush mode is read
     * from it.
     */
    public WhiteBoardView boardView;
    /**
     * Documents opened on this board, keyed by file id. loadPage adds each document it loads,
     * loadDocumentById checks here first, and release empties it.
     */
    public ConcurrentHashMap<String, ShareDoc> shareDocs = new ConcurrentHashMap<>();

    /**
     * Drawing view, created as a CustomMultiView in attach. Until then it is null, and the methods
     * that delegate to it do nothing.
     */
    public BaseWhiteboard whiteboard;
    /**
     * Created in attach with this object as its delegate, and set to null by release. A loadPage
     * task that runs after release sees null and returns without loading.
     */
    public FileDownLoad fileDownLoad;
    public Activity activity;
    /**
     * File id of the document most recently passed to prepareDocument. It is used to drop app-id
     * answers that arrive after another document was opened.
     */
    public String currentDocId;

    // String 为docid  第一个data为page 第二个为PadAction
    public HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> remoteActions = new HashMap<>();
    /**
     * Same docId, then page, then action-list layout as remoteActions. redo walks it from the
     * newest entry, and showPage uses it to decide whether erase is enabled.
     */
    public HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> localActions = new HashMap<>();
    /**
     * Becomes true at the end of attach.
     */
    public boolean initialized = false;

    public OnDrawViewListener drawViewListener;
    public OnFileStatusListener fileStatusListener;
    /**
     * Laser pointer state built from "laserMarkEvent" signals: created on "show" or "move",
     * updated on "move", and set back to null on "hide".
     */
    public LaserPenBean laserPen = null;
    /**
     * Download failure counts keyed by file key. See onCoursewareFailed.
     */
    public HashMap<String, Integer> retryCounts = new HashMap<>();
    /**
     * Passed to BrushUtil.toCommonBean whenever a recorded action is turned back into a shareable
     * event (redo and onFaceShareEvent).
     */
    public boolean selfSyncEnabled = false;
    /**
     * Current document. loadPage sets it before checking for a view, so a document loaded before
     * attach is remembered and attach reloads it. undo, redo and the clear and delete methods do
     * nothing while it is null.
     */
    public ShareDoc shareDoc;

    /**
     * Stores only the id. attach has to be called before documents can be shown.
     */
    public WhiteBoard(String id) {
        whiteboardId = id;
    }

    public String getWhiteboardId() {
        return whiteboardId;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * False before attach. In brush mode, undo, redo, clearWhiteboard and showPage consider only
     * actions whose fromId equals this client's board id.
     */
    public boolean isBrushMode() {
        if (this.boardView != null) {
            return this.boardView.isBrushControl();
        }
        return false;
    }

    /**
     * Passes false to leftOrRightPage for the previous page; turnPageRight passes true for the
     * next one.
     */
    public void turnPageLeft() {
        if (this.whiteboard != null) {
            this.whiteboard.leftOrRightPage(false);
        }
    }

    public void addDoc() {
        if (this.whiteboard != null) {
            this.whiteboard.onDocAdd();
        }
    }

    public void turnPageRight() {
        if (this.whiteboard != null) {
            this.whiteboard.leftOrRightPage(true);
        }
    }

    /**
     * Redoes one action on the current page by walking localActions from the last index back.
     * Outside brush mode, the last entry is the one handled, because every branch returns. In
     * brush mode, entries by other authors are skipped until an own entry is found. A "clearAll"
     * entry is re-applied either as a deletion by shape ids or as a clear. A "move_event" is
     * reverted through revertMoveAction. Any other entry is added back into remoteActions. Each
     * handled entry is removed from localActions and announced with a redo signal.
     */
    public synchronized void redo() {
        if (shareDoc == null) {
            return;
        }
        String docId = shareDoc.getFileId();
        String page = String.valueOf(shareDoc.getCurrentPage());
        HashMap<String, ArrayList<TL_PadAction>> doc = localActions.get(docId);
        if (doc == null) { return; }
        ArrayList<TL_PadAction> pads = doc.get(page);
        // Read once per call. It is compared against each entry's fromId and, in brush mode, is
        // passed as the author for a re-applied clear.
        String boardId = GardaVexRoomManage.getInstance().getBoardId();
        if (pads == null || pads.size() <= 0){ return; }
        for (int i = pads.size()-1; i >= 0; i--) {
            TL_PadAction padAction = pads.get(i);
            // A null entry ends the whole redo; it is not skipped.
            if (null == padAction) {
                return;
            }
            if ("clearAll".equals(padAction.eventType)) {
                if (!isBrushMode()) {
                    // deleteSelectedShapes passes its "delsels_" id in the same argument position
                    // that here receives padAction.content, so this prefix separates a deletion of
                    // selected shapes from a full clear.
                    if (padAction.content.startsWith("delsels")) {
                        JSONArray ids = collectActionIds(padAction.subActions);
                        // With no sub-action shape ids there is nothing to delete again, so the
                        // redo stops without touching either map.
                        if (ids == null) {
                            return;
                        }
                        // The deletion is re-applied first, the entry is then removed from
                        // localActions, and only after that is the redo signal sent to peers.
                        BrushUtil.applyClearAllByIds(ids, WhiteBoard.this,
                                padAction.actionId, false, "redoEvent", padAction.content, padAction.seq,
                                padAction.fromId, padAction.whiteboardId, WhiteBoard.this.remoteActions, WhiteBoard.this.localActions);
                        BrushUtil.removeAction(padAction.actionId, WhiteBoard.this.localActions, WhiteBoard.this);
                        SignalingUtils.redoDelSelectedShapes(padAction, isBrushMode(), ids);
                    } else {
                        // This branch runs only outside brush mode, so the conditional author
                        // argument evaluates to an empty string here.
                        BrushUtil.applyClearAllAction(WhiteBoard.this, padAction.actionId, false, "redoEvent",
                                "ClearAction", padAction.content, padAction.seq, padAction.fromId,
                                isBrushMode() ? boardId : "", padAction.whiteboardId, WhiteBoard.this.remoteActions,
                                WhiteBoard.this.localActions);
                        BrushUtil.removeAction(padAction.actionId, WhiteBoard.this.localActions, WhiteBoard.this);
                        SignalingUtils.redoClear(padAction, isBrushMode());
                    }
                    // Only one action is redone per call.
                    return;
                }
                // In brush mode only actions whose fromId equals our board id are redone.
                // Entries by others are passed over and the walk continues to older ones.
                if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(padAction.fromId)) {
                    if (boardId.equals(padAction.fromId)) {
                        if (padAction.content.startsWith("delsels")) {
                            JSONArray ids = collectActionIds(padAction.subActions);
                            if (ids == null) {
                                return;
                            }
                            BrushUtil.applyClearAllByIds(ids, WhiteBoard.this, padAction.actionId,
                                    false, "redoEvent", padAction.content, padAction.seq,
                                    padAction.fromId, padAction.whiteboardId, WhiteBoard.this.remoteActions, WhiteBoard.this.localActions);
                            BrushUtil.removeAction(padAction.actionId, WhiteBoard.this.localActions, WhiteBoard.this);
                            SignalingUtils.redoDelSelectedShapes(padAction, isBrushMode(), ids);
                        } else {
                            BrushUtil.applyClearAllAction(WhiteBoard.this, padAction.actionId, false, "redoEvent",
                                    "ClearAction", padAction.content, padAction.seq, padAction.fromId,
                                    isBrushMode() ? boardId : "", padAction.whiteboardId, WhiteBoard.this.remoteActions,
                                    WhiteBoard.this.localActions);
                            BrushUtil.removeAction(padAction.actionId, WhiteBoard.this.localActions, WhiteBoard.this);
                            SignalingUtils.redoClear(padAction, isBrushMode());
                        }
                        return;
                    }
                }
            } else if (padAction.eventType.equals("move_event")) {
                if (!isBrushMode()) {
                    // The same id goes to revertMoveAction together with both maps; the brush-mode
                    // branch below also removes the entry by index first.
                    BrushUtil.revertMoveAction(padAction.actionId, padAction, WhiteBoard.this.remoteActions, WhiteBoard.this.localActions, WhiteBoard.this);
                    SignalingUtils.redoShapesMove(padAction);
                    return;
                }
                if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(padAction.fromId)) {
                    if (boardId.equals(padAction.fromId)) {
                        // The list is changed by index before revertMoveAction runs. The loop
                        // returns right after, so the removal cannot disturb the walk.
                        pads.remove(i);
                        BrushUtil.revertMoveAction(padAction.actionId, padAction, WhiteBoard.this.remoteActions, WhiteBoard.this.localActions, WhiteBoard.this);
                        SignalingUtils.redoShapesMove(padAction);
                        return;
                    }
                }
            } else if (isBrushMode()) {
                if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(padAction.fromId)) {
                    if (boardId.equals(padAction.fromId)) {
                        try {
                            // The action is turned into a WB_Common and parsed back as JSON, so
                            // parseShapeAction gets the same kind of JSON that incoming signals
                            // carry. It is parsed with true where handleSignal passes
                            // historyReady.
                            JSONObject json = new JSONObject(BrushUtil.toCommonBean(padAction, selfSyncEnabled).toString());
                            BrushUtil.addAction(false, BrushUtil.parseShapeAction(json, padAction.actionId, true), WhiteBoard.this.remoteActions, WhiteBoard.this);
                            BrushUtil.removeAction(padAction.actionId, WhiteBoard.this.localActions, WhiteBoard.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // toCommonBean is called again to build the payload, so the redo signal is
                        // still sent even if the JSON parse above threw.
                        SignalingUtils.redoAddShape(padAction, BrushUtil.toCommonBean(padAction, selfSyncEnabled).toString());
                        return;
                    }
                }
            } else {
                // Outside brush mode, the newest shape entry is redone no matter who created it.
                try {
                    JSONObject json = new JSONObject(BrushUtil.toCommonBean(padAction, selfSyncEnabled).toString());
                    BrushUtil.addAction(false, BrushUtil.parseShapeAction(json, padAction.actionId, true), WhiteBoard.this.remoteActions, WhiteBoard.this);
                    BrushUtil.removeAction(padAction.actionId, WhiteBoard.this.localActions, WhiteBoard.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SignalingUtils.redoAddShape(padAction, BrushUtil.toCommonBean(padAction, selfSyncEnabled).toString());
                return;
            }
        }
    }

    /**
     * Collects the shapeId of each sub-action into a JSONArray. A null list or an empty result
     * gives null, which redo treats as nothing to redo.
     */
    public final JSONArray collectActionIds(ArrayList<TL_PadAction> actions) {
        if (actions != null) {
            JSONArray ids = new JSONArray();
            for (TL_PadAction ac : actions) {
                ids.put(ac.shapeId);
            }
            if (ids.length() > 0) {
                return ids;
            }
        }
        return null;
    }

    /**
     * Does nothing without a current document or a draw-view listener. setDrawViewListener calls
     * it so a new listener gets the tool states at once.
     */
    public void reloadCurrentPaint() {
        if (shareDoc == null || drawViewListener == null){ return; }
        // The laser is switched off first, and showPage may enable it again if the page has an
        // editable shape.
        drawViewListener.setLaserEnabled(false);
        showPage(shareDoc.getFileId(), String.valueOf(shareDoc.getCurrentPage()));
    }

    public void resetSize() {
        if (this.whiteboard != null) {
            this.whiteboard.resetWhiteboardSize();
        }
    }

    /**
     * Forces a fresh download of the current page. The cached path is stored under "fileId-page"
     * (document "42" on page 3 gives "42-3"); it is removed and its file deleted, so loadPage
     * finds no cache entry and downloads again. loadPage only queues its work on the view, so
     * reloadCurrDocument runs before that load.
     */
    public void reloadDocument() {
        if (shareDoc == null) { return; }
        ShareDoc cloneD = shareDoc;
        String key = cloneD.getFileId() + "-" + cloneD.getCurrentPage();
        Map<String, String> pwdMap = PreloadManage.getInstance().getPageUrls();
        if (pwdMap != null && pwdMap.containsKey(key)) {
            String path = pwdMap.get(key);
            pwdMap.remove(key);
            FileUtils.deleteFile(path);
        }
        loadPage(cloneD,0);
        if (whiteboard != null) {
            whiteboard.reloadCurrDocument();
        }
    }

    /**
     * Undoes one action on the current page by walking remoteActions from the last index back. The
     * same author rules as redo apply: outside brush mode the last entry is handled, and in brush
     * mode only entries by this board id. A "clearAll" is undone through BrushUtil with a true
     * flag, a "move_event" through applyMoveAction, and any other action through
     * updateShapeAction. A matching undo signal is then sent to peers.
     */
    public synchronized void undo() {
        if (shareDoc == null) {
            return;
        }
        String docId = shareDoc.getFileId();
        int page = shareDoc.getCurrentPage();
        // No actions recorded for this document means there is nothing to undo.
        if (!remoteActions.containsKey(docId)) { return; }
        HashMap<String, ArrayList<TL_PadAction>> doc = remoteActions.get(docId);
        if (!doc.containsKey(String.valueOf(page))) { return; }
        ArrayList<TL_PadAction> pads = doc.get(String.valueOf(page));
        // The list is sorted in place before the walk from the last index, so the sort order
        // decides which action counts as the latest.
        BrushUtil.sortActions(pads, true);
        String boardId = GardaVexRoomManage.getInstance().getBoardId();
        if (pads == null || pads.size() <= 0){ return; }
        for (int i = pads.size()-1; i >= 0; i--) {
            TL_PadAction padAction = pads.get(i);
            if (null == padAction) {
                return;
            }
            if (padAction.eventType.equals("clearAll")) {
                if (!isBrushMode()) {
                    if (padAction.content.startsWith("delsels")) { // 撤销删除
                        // Unlike redo, no id list is passed and the flag is true. The sequence is
                        // the constant 1L and the author is this board id, not the entry's fromId.
                        BrushUtil.applyClearAllByIds(null, WhiteBoard.this, padAction.actionId, true, null, padAction.content, 1L, boardId, null, remoteActions, localActions);
                        SignalingUtils.undoDelSelectedShapes(padAction);
                    } else {
                        BrushUtil.applyClearAllAction(WhiteBoard.this, padAction.actionId, true, null, null, padAction.content, 1L, boardId, null, null, remoteActions, localActions);
                        SignalingUtils.undoClear(padAction);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(padAction.fromId)) {
                    if (boardId.equals(padAction.fromId)) {
                        if (padAction.content.startsWith("delsels")) {
                            BrushUtil.applyClearAllByIds(null, WhiteBoard.this, padAction.actionId, true, null, padAction.content, 1L, boardId, null, remoteActions, localActions);
                            SignalingUtils.undoDelSelectedShapes(padAction);
                        } else {
                            BrushUtil.applyClearAllAction(WhiteBoard.this, padAction.actionId, true, null, null, padAction.content, 1L, boardId, null, null, remoteActions, localActions);
                            SignalingUtils.undoClear(padAction);
                        }
                        return;
                    }
                }
            } else if (padAction.eventType.equals("move_event")) {
                if (!isBrushMode()) {
                    // padAction.content goes into the slot where handleRemoteAction passes the
                    // signal's actionId.
                    BrushUtil.applyMoveAction(WhiteBoard.this, padAction.content, padAction.actionId, "ShapesMoveAction", remoteActions, localActions);
                    SignalingUtils.undoShapesMove(padAction);
                    return;
                }
                if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(padAction.fromId)) {
                    if (boardId.equals(padAction.fromId)) {
                        BrushUtil.applyMoveAction(WhiteBoard.this, padAction.content, padAction.actionId, "ShapesMoveAction", remoteActions, localActions);
                        SignalingUtils.undoShapesMove(padAction);
                        return;
                    }
                }
            } else if (isBrushMode()) {
                if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(padAction.fromId)) {
                    if (boardId.equals(padAction.fromId)) {
                        // The shape id is the part of actionId before the first '#'. For example
                        // "abc###_SharpsChange_12_3" gives "abc". An actionId without '#' makes
                        // substring throw.
                        BrushUtil.updateShapeAction(WhiteBoard.this, padAction.actionId.substring(0, padAction.actionId.indexOf("#")), padAction.actionId, "undoEvent", "AddShapeAction", remoteActions, localActions);
                        SignalingUtils.undoAddShape(padAction);
                        return;
                    }
                }
            } else {
                // The shape id is taken from actionId the same way as in the brush-mode branch
                // above.
                BrushUtil.updateShapeAction(WhiteBoard.this, padAction.actionId.substring(0, padAction.actionId.indexOf("#")), padAction.actionId, "undoEvent", "AddShapeAction", remoteActions, localActions);
                SignalingUtils.undoAddShape(padAction);
                return;
            }
        }
    }

    public void updateTheme() {
        if (this.whiteboard != null) {
            this.whiteboard.updateTheme();
        }
    }

    /**
     * Must run before documents can be shown, and the order of its steps matters. The downloader
     * has to exist before any load, because the loadPage task returns when it is null. The view is
     * added and sized before a page is loaded into it. A document remembered by an earlier
     * loadPage is reloaded; otherwise the default board "0" is opened without sending a signal.
     */
    public void attach(Activity attachTo, WhiteBoardView whiteboardView) {
        this.activity = attachTo;
        this.boardView = whiteboardView;
        fileDownLoad = new FileDownLoad(this, activity);
        this.whiteboard = new CustomMultiView(this.activity);
        whiteboard.setWhiteBoardView(whiteboardView);
        // The view reports locally drawn shapes and moves back to this object through
        // onFaceShareEvent.
        whiteboard.setSyncInterface(WhiteBoard.this);
        // 设置来源实例ID
        whiteboard.setSourceInstanceId(this.whiteboardId);

        whiteboardView.addView(this.whiteboard);
        // The size is calculated before the first page load below.
        this.whiteboard.calculateWhiteboardSize();

        if (shareDoc != null) {
            loadPage(shareDoc,0);
        } else {
            // Unless shareDocs already holds "0", loadDocumentById builds the default board.
            // Because send is false, the path ends in a local loadPage.
            loadDocumentById("0",false);
        }
        this.initialized = true;
    }

    public void setToolsSize(int toolsSize) {
        if (whiteboard != null) {
            whiteboard.setToolsSize(toolsSize);
        }
    }

    /**
     * Empties both action maps and the view's drawing. Nothing is sent to peers, and nothing
     * happens before attach.
     */
    public void clearPaint() {
        if (this.whiteboard != null) {
            this.remoteActions.clear();
            this.localActions.clear();
            this.whiteboard.clearLocalPaint();
        }
    }

    public void onPeerLeave(String peerId) {
        if (this.whiteboard != null) {
            this.whiteboard.peerLeave(peerId);
        }
    }

    /**
     * Pushes the current page's recorded actions to the view, but only once history is ready and
     * the board is attached. Document "42" on page 3 reads remoteActions["42"]["3"]. If the
     * document has no entry, null is passed, and the view receives needGoPage unchanged.
     */
    public void refreshPaint(boolean needGoPage) {
        boolean isCatching= SharePadMgr.getInstance().isHistoryReady();
        if (shareDoc != null && whiteboard != null && isCatching) {
            String key = shareDoc.getFileId();
            HashMap<String, ArrayList<TL_PadAction>> docMap = this.remoteActions.get(key);
            if (docMap != null) {
                ArrayList<TL_PadAction> records = docMap.get(String.valueOf(shareDoc.getCurrentPage()));
                this.whiteboard.updatePaintData(records, needGoPage);
            } else {
                this.whiteboard.updatePaintData(null, needGoPage);
            }
        }
    }

    public void setVirtualWbId(String wbId) {
        if (this.whiteboard != null) {
            this.whiteboard.setVirtualWbId(wbId);
        }
    }

    public void setInputText(String text) {
        if (this.whiteboard != null) {
            this.whiteboard.setInputText(text);
        }
    }

    public void scaleView(boolean isSmallView) {
        if (this.whiteboard != null) {
            this.whiteboard.scaleView(isSmallView);
        }
    }

    /**
     * Deletes the shapes the view reports as selected. The change is applied to the maps first and
     * then published to all peers as a "deleteSelectedShapes" event. When this client's own
     * message comes back, handleSignal finds the id and updates its sequence.
     */
    public synchronized void deleteSelectedShapes() {
        if (shareDoc == null) {
            return;
        }
        if (this.whiteboard == null) { return; }
        // Nothing is selected when the view returns null. A non-null value is cast to JSONArray
        // further down.
        Object ids = this.whiteboard.getChooseEvent();
        if (ids == null) { return; }

        try {
            String pageId = shareDoc.getFileId() + "_" + shareDoc.getCurrentPage();
            // The action id is "delsels_", then the current milliseconds, then a number from
            // Tools.randomInt(1001, 9999). That prefix is what redo uses to tell deletions from
            // clears.
            String movesActId = "delsels_" + System.currentTimeMillis() + Tools.randomInt(1001, 9999);
            // The id has the form "<actionId>###_SharpsChange_<fileId>_<page>", for example
            // "delsels_<millis><n>###_SharpsChange_42_3". undo recovers the part before the first
            // '#', and the laser handler splits such ids on '_'.
            String sharpChangeId = movesActId + "###_SharpsChange_" + pageId;
            JSONObject msgJson = new JSONObject();
            msgJson.put("actionId", movesActId);
            msgJson.put("eventType", "deleteSelectedShapes");
            msgJson.put("authorUserId", GardaVexWhiteManage.getInstance().getChannelId());
            msgJson.put("whiteboardID", this.whiteboardId);
            msgJson.put("nickname", GardaVexRoomManage.getInstance().getUserId());
            msgJson.put("delIds", ids);
            String boardId = GardaVexRoomManage.getInstance().getBoardId();
            // BrushUtil.clearActionList runs on localActions with the new id before the action is
            // applied, which is the same order handleSignal uses for incoming actions.
            BrushUtil.clearActionList(sharpChangeId, this.localActions);
            // The provisional sequence is 1 + GardaVexWhiteBoardKit.syncTime. When this client's
            // own message comes back, handleSignal passes the message timestamp to
            // setActionSeqDeep and setActionSeq for the same id.
            BrushUtil.applyClearAllByIds((JSONArray) ids, this, sharpChangeId, false,
                    "deleteSelectedShapes", movesActId, 1L + GardaVexWhiteBoardKit.syncTime,
                    boardId, whiteboardId, remoteActions, localActions);
            notifyLaserEnabled(false);
            GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange", sharpChangeId,
                    MsgType.__all.name(), msgJson.toString(), true, null,null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current page, but only when there is something to clear. In brush mode, that
     * means any action by this board id; otherwise, any action that is not itself a "clearAll". A
     * page whose entries are all "clearAll" sends nothing. The clear is applied locally first, the
     * laser is switched off, and the "clearEvent" is then published.
     */
    public synchronized void clearWhiteboard() {
        if (shareDoc == null) {
            return;
        }
        try {
            String pageId = shareDoc.getFileId() + "_" + shareDoc.getCurrentPage();
            String clearActId = "clear_" + System.currentTimeMillis() + Tools.randomInt(1001, 9999);
            String sharpChangeId = clearActId + "###_SharpsChange_" + pageId;
            HashMap<String, ArrayList<TL_PadAction>> docMap = remoteActions.get(shareDoc.getFileId());
            // With no actions recorded for the document, there is nothing to clear and no message
            // is sent.
            if (docMap == null) { return; }
            List<TL_PadAction> records = docMap.get(String.valueOf(shareDoc.getCurrentPage()));
            String boardId = GardaVexRoomManage.getInstance().getBoardId();
            // A missing board id stops the clear even outside brush mode.
            if (records != null && boardId != null) {
                Iterator iter = records.iterator();
                boolean needClearup = false;
                while (iter.hasNext()) {
                    TL_PadAction act = (TL_PadAction) iter.next();
                    if (isBrushMode()) {
                        if (!TextUtils.isEmpty(act.fromId) && act.fromId.equals(boardId)) {
                            needClearup = true;
                            break;
                        }
                    } else if (!act.eventType.equals("clearAll")) {
                        needClearup = true;
                        break;
                    }
                }

                if (!needClearup) { return; }
                JSONObject msgJson = new JSONObject();
                msgJson.put("clearActionId", clearActId);
                msgJson.put("eventType", "clearEvent");
                msgJson.put("actionName", "ClearAction");
                msgJson.put("whiteboardID", this.whiteboardId);
                msgJson.put("nickname", GardaVexRoomManage.getInstance().getUserId());
                if (isBrushMode()) {
                    // In brush mode, the clear targets only this author's actions, which is why
                    // the board id is sent as toAuthorUserId.
                    msgJson.put("toAuthorUserId", boardId);
                }
                BrushUtil.clearActionList(sharpChangeId, this.localActions);
                // Read back from the message, so the local apply uses the same target author as
                // peers; outside brush mode the key was never put.
                String toAuthorUserId = Tools.optNullableString(msgJson, "toAuthorUserId");
                BrushUtil.applyClearAllAction(this, sharpChangeId, false,
                        "clearEvent", "ClearAction", clearActId, 1L + GardaVexWhiteBoardKit.syncTime,
                        boardId, toAuthorUserId, whiteboardId, this.remoteActions, this.localActions);
                notifyLaserEnabled(false);
                GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange", sharpChangeId, MsgType.__all.name(), msgJson.toString(), true, null,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is stored and passed to the view only if the view exists. attach does not
     * forward it, so the view gets it only when this is called after attach. This class's own
     * onLoadFileFinish calls use the stored field either way.
     */
    public void setFileStatusListener(OnFileStatusListener listener) {
        this.fileStatusListener = listener;
        if (this.whiteboard != null && fileStatusListener != null) {
            whiteboard.setFileStatusListener(fileStatusListener);
        }
    }

    public void setSelfSyncEnabled(boolean enabled) {
        this.selfSyncEnabled = enabled;
    }

    public void setToolsType(ToolsType toolsType) {
        if (this.whiteboard != null) {
            whiteboard.setToolsType(toolsType);
        }
    }

    public void setToolsColor(@ColorInt int toolsColor) {
        if (this.whiteboard != null) {
            whiteboard.setToolsColor(toolsColor);
        }
    }

    /**
     * Tool states are recalculated for the current page right away through reloadCurrentPaint.
     */
    public void setDrawViewListener(OnDrawViewListener viewListener) {
        this.drawViewListener = viewListener;
        reloadCurrentPaint();
    }

    public void onPeerJoin(String peerId, int peerRole, String peerName, int peerJoinTime) {
        if (this.whiteboard != null) {
            this.whiteboard.peerJoin(peerId, peerRole, peerName, peerJoinTime);
        }
    }

    /**
     * Returns an empty string before attach.
     */
    public String getVideoIdByStreamId(String streamId) {
        if(this.whiteboard != null){
            return this.whiteboard.getVideoIdFromStreamId(streamId);
        }
        return "";
    }

    /**
     * Drops documents and actions and sets the downloader to null, so queued loadPage tasks return
     * early. The view, the listeners and shareDoc are left as they are.
     */
    public void release() {
        this.shareDocs.clear();
        this.remoteActions.clear();
        this.localActions.clear();
        fileDownLoad = null;
    }

    public void setCompleteText(String text) {
        if (this.whiteboard != null) {
            this.whiteboard.setCompleteText(text);
        }
    }

    /**
     * Finds the document in this order: this board's shareDocs, then the default board for "0",
     * then a clone() of the kit's shared document. An id found nowhere, other than "0", opens
     * nothing. send is passed on to decide whether a page signal is sent or the page is loaded
     * locally.
     */
    public void loadDocumentById(String id, boolean send) {
        if (shareDocs == null || !shareDocs.containsKey(id)) {
            if (id.equals("0")) {
                ShareDoc defaultDoc = createDefaultDoc();
                openDocument(defaultDoc, send);
            } else {
                ShareDoc myDoc = (ShareDoc) GardaVexWhiteBoardKit.getInstance().getShareDocs().get(id);
                ShareDoc inner = null;
                inner = (myDoc != null) ? myDoc.clone() : inner;
                if (inner != null) {
                    openDocument(inner, send);
                }
            }

        } else {
            ShareDoc doc = shareDocs.get(id);
            openDocument(doc, send);
        }
    }

    public void setCanDraw(boolean canDraw) {
        if (this.boardView != null) {
            this.boardView.setCanDraw(canDraw);
        }
    }

    public void setDocParams(Map<String, Object> params) {
        if (whiteboard != null) {
            whiteboard.setDocParams(params);
        }
    }

    /**
     * forceRequest is false for an ordinary open.
     */
    public void openDocument(ShareDoc doc, boolean send) {
        prepareDocument(doc, send,false);
    }

    /**
     * Static accessors used by the anonymous classes below to reach this instance's fields.
     */
    public static BaseWhiteboard getWhiteboard(WhiteBoard wbd){ return wbd.whiteboard;}
    public static FileDownLoad getFileDownLoad(WhiteBoard wbd){ return wbd.fileDownLoad; }
    public static OnFileStatusListener getFileStatusListener(WhiteBoard wbd){ return wbd.fileStatusListener; }
    public static Activity getActivity(WhiteBoard wbd){ return wbd.activity; }
    public static String getCurrentDocId(WhiteBoard wbd){ return wbd.currentDocId; }

    /**
     * Makes doc the current document and registers it in shareDocs. The rest is queued on the
     * view, so it runs on the view's thread after the current work. Before attach, or after
     * release, nothing is queued or the queued task returns. retryCount reaches only the regular
     * courseware download.
     */
    public void loadPage(ShareDoc doc, int retryCount) {
        shareDoc = doc;
        if (this.boardView == null || shareDocs == null){ return; }
        this.shareDocs.put(doc.getFileId(), doc);
        this.boardView.post(new Runnable() {
            @Override
            public void run() {
                // The task may run after release, which sets the downloader to null, so it checks
                // again here.
                if(getWhiteboard(WhiteBoard.this) == null || WhiteBoard.getFileDownLoad(WhiteBoard.this) == null){ return; }
                GlobalConfig config = GardaVexWhiteBoardKit.getInstance().getConfig();
                Map<String, String> pwdMap = PreloadManage.getInstance().getPageUrls();
                // Preloaded documents take their base URL from the same map, keyed by the bare
                // file id rather than by "fileId-page".
                if (config.getEnabled() && CHDocumentUtil.isPreloadedDocument(doc)) {
                    doc.setBaseUrl(pwdMap.get(doc.getFileId()));
                }
                // The page cache key: document "42" on page 3 gives "42-3".
                String key = doc.getFileId()+"-"+doc.getCurrentPage();
                String mpdId = doc.getFileId();
                getWhiteboard(WhiteBoard.this).setShareDoc(doc);
                // The default board has no file, so it reports loading finished at once.
                if(mpdId.equals("0")){

                    if (WhiteBoard.getFileStatusListener(WhiteBoard.this) != null){
                        WhiteBoard.getFileStatusListener(WhiteBoard.this).onLoadFileFinish("0");
                    }

                }
                // Web documents and the default board skip the file step entirely.
                if(!CHDocumentUtil.isWebDocument(doc) && !mpdId.equals("0")){
                    // not cached yet: download, otherwise show the cached page
                    if(!pwdMap.containsKey(key)){
                        // The content-document flag picks the download method. Only the regular
                        // download gets the retry count.
                        if(doc.getIsContentDocument() == 0){
                            WhiteBoard.getFileDownLoad(WhiteBoard.this).downloadCourseware(WhiteBoard.getActivity(WhiteBoard.this),doc,retryCount);
                        }else{
                            WhiteBoard.getFileDownLoad(WhiteBoard.this).downloadCustomCourseware(WhiteBoard.getActivity(WhiteBoard.this),doc);
                        }

                    }else {
                        // A page with a COS PDF path and a cached file is shown as a PDF.
                        // Otherwise the cached file is decoded as an image.
                        if(!TextUtils.isEmpty(doc.getCosPdfPath()) && pwdMap.get(key) != null){
                            getWhiteboard(WhiteBoard.this).setPdfPath(new File(pwdMap.get(key)),key,doc);

                        }else {
                            // decodeDocBitmap can return null (for example when it meets a PDF
                            // path), and refreshImage then receives that null.
                            Bitmap bitmap = decodeDocBitmap(doc);
                            getWhiteboard(WhiteBoard.this).refreshImage(bitmap,doc);
                        }
                        if (WhiteBoard.getFileStatusListener(WhiteBoard.this) != null){
                            WhiteBoard.getFileStatusListener(WhiteBoard.this).onLoadFileFinish(doc.getFileId());
                        }
                    }
                }

            }

        });

    }

    /**
     * Downloader callback. It clears the retry count, caches the file path under fileKey, shows
     * the page and reports it finished. A path ending in ".pdf" is shown as a PDF. Anything else
     * goes through decodeDocBitmap, which looks the path up again under the document's own
     * "fileId-page" key.
     */
    @Override
    public void onCoursewareDownloaded(String fileKey, File path, ShareDoc doc){
        Map<String, String> pwdMap =PreloadManage.getInstance().getPageUrls();
        if(retryCounts.containsKey(fileKey)){
            retryCounts.remove(fileKey);
        }
        pwdMap.put(fileKey,path.getAbsolutePath());
        if (! (path.getAbsolutePath().endsWith(".pdf"))){
            Bitmap bitmap = decodeDocBitmap(doc);
            whiteboard.refreshImage(bitmap, doc);
        }else{
            whiteboard.setPdfPath(new File(pwdMap.get(fileKey)),fileKey,doc);
        }
        if (WhiteBoard.this.fileStatusListener != null){
            WhiteBoard.this.fileStatusListener.onLoadFileFinish(doc.getFileId());
        }
    }

    /**
     * Counts failures per file key and reloads the page while the count is at most 3. The first
     * failure stores 1 and retries, and the second and third store 2 and 3 and retry. The fourth
     * stores 4 and stops. The count is not reset here, so that key gets no further retries until a
     * successful download removes it.
     */
    @Override
    public void onCoursewareFailed(String fileKey, ShareDoc doc){
        int nextIndex = 0;
        if(retryCounts.containsKey(fileKey)){
            int currentIndex = retryCounts.get(fileKey);
            nextIndex = ++currentIndex;
            retryCounts.put(fileKey, nextIndex);
        }else {
            nextIndex = 1;
            retryCounts.put(fileKey, nextIndex);
        }
        // retry at most three times
        if (nextIndex <= 3){
            // The new count is passed as retryCount and reaches downloadCourseware.
            loadPage(doc, nextIndex);
        }
    }

    /**
     * Builds the one-page default board with file id "0". loadPage treats that id as having no
     * file to download, and loadDocumentById creates this board when "0" is not yet in shareDocs.
     */
    public final ShareDoc createDefaultDoc() {
        ShareDoc doc = new ShareDoc();
        doc.setSourceInstanceId(whiteboardId);
        doc.setFileId("0");
        doc.setCurrentPage(1);
        doc.setPageCount(1);
        doc.setFileName("黑板");
        doc.setFileType("whiteboard");
        doc.setSwfPath("");
        doc.setPptSlide(1);
        doc.setPptStep(0);
        doc.setSteptotal(0);
        doc.setGeneralFile(true);
        doc.setDynamicPPT(false);
        doc.setH5Document(false);
        doc.setMedia(false);
        doc.setFileProp(0);
        return doc;
    }

    /**
     * Does nothing without a draw-view listener.
     */
    public void notifyLaserEnabled(boolean enabled) {
        if (drawViewListener == null) { return; }
        drawViewListener.setLaserEnabled(enabled);
    }

    /**
     * Called by the view, which attach sets up with this object as its sync interface. Type 1
     * carries a newly drawn TL_PadAction: it is recorded in remoteActions and then published
     * through sendCommonEvent. Type 2 carries the JSON positions of moved shapes: they are
     * recorded as a move and published as "selectedShapesMoved". Other types are ignored.
     */
    @Override
    public void onFaceShareEvent(int type, Object data) {
        if (type == 1 && data instanceof TL_PadAction) {
            TL_PadAction action = (TL_PadAction) data;
            BrushUtil.clearActionList(action.actionId, this.localActions);
            try {
                WB_Common commonEvent = BrushUtil.toCommonBean(action, selfSyncEnabled);
                // A null conversion stops the event before anything is recorded or sent.
                if (commonEvent == null) {
                    return;
                }
                JSONObject val = new JSONObject(commonEvent.toString());
                // The first argument is true here, whereas signals from peers in handleSignal add
                // actions with false.
                BrushUtil.addAction(true, BrushUtil.parseShapeAction(val, action.actionId, false), WhiteBoard.this.remoteActions, WhiteBoard.this);
                sendCommonEvent(commonEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (type == 2) {
            try {
                String pageId = shareDoc.getFileId() + "_" + shareDoc.getCurrentPage();
                // Same id scheme as deleteSelectedShapes, with a "moves_" prefix.
                String movesActId = "moves_" + System.currentTimeMillis() + Tools.randomInt(1001, 9999);
                String sharpChangeId = movesActId + "###_SharpsChange_" + pageId;
                JSONObject msgJson = new JSONObject();
                msgJson.put("actionId", movesActId);
                msgJson.put("eventType", "selectedShapesMoved");
                msgJson.put("authorUserId", GardaVexWhiteManage.getInstance().getChannelId());
                msgJson.put("whiteboardID", this.whiteboardId);
                msgJson.put("nickname", GardaVexRoomManage.getInstance().getUserId());
                msgJson.put("posInfos", data);
                // The local record's author is the channel id, the same value sent as
                // authorUserId.
                String boardId = GardaVexWhiteManage.getInstance().getChannelId();
                BrushUtil.clearActionList(sharpChangeId, this.localActions);
                BrushUtil.addMoveEvent(true, (JSONObject) data, this, sharpChangeId, movesActId,
                        1L + GardaVexWhiteBoardKit.syncTime, boardId, whiteboardId, this.remoteActions);
                // Task name: "default" gives "DocumentFilePage_ShowPage", and any other id gives
                // "DocumentFilePage_ExtendShowPage_<id>" (so "wb2" gives
                // "DocumentFilePage_ExtendShowPage_wb2"). The "small-black-board" id overrides
                // both with its own name.
                String mTask = "default".equals(whiteboardId) ? "DocumentFilePage_ShowPage" : "DocumentFilePage_ExtendShowPage_" + whiteboardId;
                String extraTask = !TextUtils.isEmpty(whiteboardId) && "small-black-board".equals(whiteboardId) ? "small-black-board" : mTask;
                GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange", sharpChangeId,
                        MsgType.__all.name(), msgJson.toString(), true, extraTask, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Document and page of the last bitmap decoded; decodeDocBitmap sets them after each
     * successful decode.
     */
    public String lastDocId, lastPage;

    /**
     * Returns the cached page image, scaled down toward 1920x1080. It returns null for a null
     * document, a page with no cached path, or a path ending in ".pdf".
     */
    public Bitmap decodeDocBitmap(ShareDoc doc) {
        if (doc == null) {
            return null;
        }
        String key = doc.getFileId() + "-" + doc.getCurrentPage();
        Map<String, String> pwdMap =PreloadManage.getInstance().getPageUrls();
        String path = pwdMap.get(key);
        if(path == null){ return null; }
        Bitmap bitmap = null;
        if (path.endsWith(".pdf")) {
            return null;
        }
        if (lastPage != null && doc.getFileId().equals(lastDocId)) {
            Integer.parseInt(lastPage);
        }
        bitmap = decodeSampledBitmap(path, 1920, 1080);

        if (bitmap != null) {
            lastDocId = doc.getFileId();
            lastPage = String.valueOf(doc.getCurrentPage());
        }
        return bitmap;
    }

    /**
     * Decodes the file twice. The first pass reads only the image size, so no pixels are loaded.
     * The second decodes with the sampling factor that size leads to. BitmapFactory.decodeFile
     * returns null when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Only images larger than the request in height or width are sampled. A 1920x1080 file
        // gives 1. A 4000x3000 file has halves 2000x1500, and 1500/2 < 1080 stops the loop at 2,
        // which decodes about 2000x1500. An 8000x6000 file doubles once more to 4. The result can
        // stay larger than the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // larger than requested: sample at least by 2, doubling while both halves still fit
            inSampleSize = 2;
            while ((halfHeight / inSampleSize >= reqHeight) && (halfWidth / inSampleSize >= reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Publishes a locally drawn shape to all peers as "SharpsChange", under the event's own signal
     * id.
     */
    public void sendCommonEvent(WB_Common commonEvent) {
        try {
            if (commonEvent == null) {
                return;
            }
            // Same task naming as the move event in onFaceShareEvent. The event's whiteboard id must be
            // non-null.
            String mTask = commonEvent.getWhiteboardId().equals("default") ? "DocumentFilePage_ShowPage" : "DocumentFilePage_ExtendShowPage_" + commonEvent.getWhiteboardId();
            String extraTask = !TextUtils.isEmpty(commonEvent.getWhiteboardId()) && "small-black-board".equals(commonEvent.getWhiteboardId()) ? "small-black-board" : mTask;
            // The text is parsed before sending, so an event whose text is not valid JSON throws
            // and is not published.
            JSONObject json = new JSONObject(commonEvent.toString());
            GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange", commonEvent.getSignalId(),
                    MsgType.__all.name(), json.toString(), true, extraTask, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the document as current before anything else, so an app-id answer that arrives late
     * can be matched. A key-config document without an app id first asks the server, using its
     * parent credentials, and continues in the callback. Any other document goes straight to
     * sendDocument.
     */
    public void prepareDocument(ShareDoc doc, boolean sendNotify, boolean forceRequest) {
        currentDocId = doc.getFileId();
        if (doc.isKeyConfig() && TextUtils.isEmpty(doc.getAppId())) {
            String boardId = GardaVexRoomManage.getInstance().getWhiteBoardHost();
            new HttpUtils().fetchLiveRoomId(boardId, doc.getParentAppId(), doc.getParentSecretKey(), doc.getParentClientId(), doc, sendNotify, forceRequest, new HttpUtils.OnGetAppIdListener() {
                @Override
                public void onAppIdResult(ShareDoc doc, boolean send, boolean forceRequest, String response) {
                    // ignore answers for a document that is no longer current
                    if (TextUtils.isEmpty(WhiteBoard.getCurrentDocId(WhiteBoard.this)) || !WhiteBoard.getCurrentDocId(WhiteBoard.this).equals(doc.getFileId())) {
                        return;
                    }
                    // On a forced request, media documents are not sent onward.
                    if (forceRequest && CHDocumentUtil.isMediaDocument(doc)) {
                        return;
                    }
                    doc.setAppId(response);
                    sendDocument(doc,send);
                }

            });
            return;
        }
        sendDocument(doc,sendNotify);
    }

    /**
     * Stamps this board as the document's source. With sendNotify, the full document JSON goes out
     * as a page signal and nothing is loaded here; without it, the page is loaded locally starting
     * at retry 0.
     */
    public void sendDocument(ShareDoc doc, boolean sendNotify) {
        doc.setSourceInstanceId(whiteboardId);
        JSONObject fileAttrs = Packager.toFullJson(doc);
        if (sendNotify) {
            SignalingUtils.sendPageSignal(whiteboardId, fileAttrs.toString());
        } else {
            loadPage(doc,0);
        }
    }

    /**
     * Applies one incoming "SharpsChange" signal. The sender and message timestamp are written
     * into the signal as "fromID" and "seq". eventType is then mapped to a mode, and an unknown
     * type matches no case and is ignored. For most modes, a peer's action is applied at once.
     * This client's own echo first tries to update the sequence of a matching entry in
     * remoteActions or localActions, and is applied as new only when neither map holds that id.
     */
    public void handleSignal(JSONObject signal, String userId, String sourceId, boolean historyReady, long messageTimestamp) {
        try {
            String selfStimcId = GardaVexRoomManage.getInstance().getBoardId();
            signal.put("fromID", userId);
            signal.put("seq", messageTimestamp);
            String eventType = Tools.optNullableString(signal, "eventType");
            String actionName = Tools.optNullableString(signal, "actionName");
            String toBoardId = Tools.optNullableString(signal, "whiteboardID");
            String laserAct = Tools.optNullableString(signal, "clearActionId");
            // The mode numbers are 0 moved, 1 deleted, 2 shape saved, 3 cleared, 4 redo, 5 laser.
            int mode = -1;
            switch (eventType) {
                case "selectedShapesMoved":
                    mode = 0;
                    break;
                case "deleteSelectedShapes":
                    mode = 1;
                    break;
                case "shapeSaveEvent":
                    mode = 2;
                    break;
                case "clearEvent":
                    mode = 3;
                    break;
                case "redoEvent":
                    mode = 4;
                    break;
                case "laserMarkEvent":
                    mode = 5;
                    break;
            }
            switch (mode) {
                case (0x0): {
                    String actionId = Tools.optNullableString(signal, "actionId");
                    JSONObject posInfos = signal.optJSONObject("posInfos");
                    // The peer case is tested first here: an empty sender, a missing board id or
                    // another sender applies the move directly.
                    if (TextUtils.isEmpty(userId) || selfStimcId == null || !userId.equals(selfStimcId)) {
                        BrushUtil.clearActionList(sourceId, this.localActions);
                        BrushUtil.addMoveEvent(false, posInfos, this, sourceId, actionId,
                                1L + GardaVexWhiteBoardKit.syncTime, selfStimcId, this.whiteboardId, this.remoteActions);
                        return;
                    }
                    // Own echo: both maps are offered the message timestamp for this id. A false
                    // from both means the action was never recorded locally, so it is added below.
                    boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, messageTimestamp, this.remoteActions);
                    boolean localSync = BrushUtil.setActionSeq(sourceId, messageTimestamp, this.localActions);
                    if (!remoteSync && !localSync) {
                        BrushUtil.clearActionList(sourceId, this.localActions);
                        BrushUtil.addMoveEvent(false, posInfos, this, sourceId, actionId,
                                1L + GardaVexWhiteBoardKit.syncTime, selfStimcId, this.whiteboardId, this.remoteActions);
                        return;
                    }
                    break;
                }
                // Selected shapes deleted. The "delIds" array from the signal is applied under
                // sourceId, using the message timestamp as sequence.
                case (0x1): {
                    String clearActionId = Tools.optNullableString(signal, "actionId");
                    JSONArray ids = signal.optJSONArray("delIds");
                    String authorUserId = Tools.optNullableString(signal, "authorUserId");
                    if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                        boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, messageTimestamp, this.remoteActions);
                        boolean localSync = BrushUtil.setActionSeq(sourceId, messageTimestamp, this.localActions);
                        if (!remoteSync && !localSync) {
                            BrushUtil.clearActionList(sourceId, this.localActions);
                            BrushUtil.applyClearAllByIds(ids, this, sourceId, false,
                                    eventType, clearActionId, messageTimestamp, userId,
                                    toBoardId, this.remoteActions, this.localActions);
                            return;
                        }
                        break;
                    }
                    BrushUtil.clearActionList(sourceId, this.localActions);
                    BrushUtil.applyClearAllByIds(ids, this, sourceId, false,
                            eventType, clearActionId, messageTimestamp, userId,
                            toBoardId, this.remoteActions, this.localActions);
                    return;
                }
                // Shape saved. Only "AddShapeAction" is handled, and other action names are
                // dropped. The parse gets historyReady from the caller.
                case (0x2): {
                    if (actionName != null && actionName.equals("AddShapeAction")) {
                        if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                            boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, messageTimestamp, this.remoteActions);
                            boolean localSync = BrushUtil.setActionSeq(sourceId, messageTimestamp, this.localActions);
                            if (!remoteSync && !localSync) {
                                BrushUtil.clearActionList(sourceId, this.localActions);
                                BrushUtil.addAction(false, BrushUtil.parseShapeAction(signal, sourceId, historyReady), this.remoteActions, this);
                            }
                        } else {
                            BrushUtil.clearActionList(sourceId, this.localActions);
                            BrushUtil.addAction(false, BrushUtil.parseShapeAction(signal, sourceId, historyReady), this.remoteActions, this);
                        }
                    }
                    return;
                }
                // Cleared. The "clearActionId" read earlier goes in as the clear's id. optString
                // yields an empty string, not null, when "toAuthorUserId" is absent.
                case (0x3): {
                    String authorUserId = signal.optString("toAuthorUserId");
                    if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                        boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, messageTimestamp, this.remoteActions);
                        boolean localSync = BrushUtil.setActionSeq(sourceId, messageTimestamp, this.localActions);
                        if (!remoteSync && !localSync) {
                            BrushUtil.clearActionList(sourceId, this.localActions);
                            BrushUtil.applyClearAllAction(this, sourceId, false,
                                    eventType, actionName, laserAct, messageTimestamp, userId,
                                    authorUserId, toBoardId, this.remoteActions, this.localActions);
                            return;
                        }
                        break;
                    }
                    BrushUtil.clearActionList(sourceId, this.localActions);
                    BrushUtil.applyClearAllAction(this, sourceId, false,
                            eventType, actionName, laserAct, messageTimestamp, userId,
                            authorUserId, toBoardId, this.remoteActions, this.localActions);
                    return;
                }
                // Redo. "otherInfo" carries the original author and sequence, and these replace
                // the "fromID" and "seq" written above. Without it the signal is ignored. The
                // branch is then chosen by actionName, and entries are taken out of localActions
                // with removeAction rather than clearActionList.
                case (0x4): {
                    JSONObject move = signal.optJSONObject("otherInfo");
                    if (move != null) {
                        String authorUserId = Tools.optNullableString(move, "authorUserId");
                        long seq = move.optLong("seq");
                        signal.put("fromID", authorUserId);
                        signal.put("seq", seq);
                    }
                    if (move == null) {
                        return;
                    }
                    // optLong gives 0 when "seq" is missing.
                    long aSeq = move.optLong("seq");
                    if (actionName != null && actionName.equals("AddShapeAction")) {
                        if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                            boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, aSeq, this.remoteActions);
                            boolean localSync = BrushUtil.setActionSeq(sourceId, aSeq, this.localActions);
                            if (!remoteSync && !localSync) {
                                BrushUtil.removeAction(sourceId, this.localActions, this);
                                BrushUtil.addAction(false, BrushUtil.parseShapeAction(signal, sourceId, historyReady), this.remoteActions, this);
                            }
                        } else {
                            BrushUtil.removeAction(sourceId, this.localActions, this);
                            BrushUtil.addAction(false, BrushUtil.parseShapeAction(signal, sourceId, historyReady), this.remoteActions, this);
                        }
                    } else if (actionName != null && actionName.equals("ClearAction")) {
                        String authorUserId = Tools.optNullableString(move, "authorUserId");
                        String toAuthorUserId = Tools.optNullableString(move, "toAuthorUserId");
                        if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                            boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, aSeq, this.remoteActions);
                            boolean localSync = BrushUtil.setActionSeq(sourceId, aSeq, this.localActions);
                            if (!remoteSync && !localSync) {
                                BrushUtil.removeAction(sourceId, this.localActions, this);
                                BrushUtil.applyClearAllAction(this, sourceId, false,
                                        eventType, actionName, laserAct, aSeq, authorUserId,
                                        toAuthorUserId, toBoardId, this.remoteActions, this.localActions);
                            }
                        } else {
                            BrushUtil.removeAction(sourceId, this.localActions, this);
                            BrushUtil.applyClearAllAction(this, sourceId, false,
                                    eventType, actionName, laserAct, aSeq, authorUserId,
                                    toAuthorUserId, toBoardId, this.remoteActions, this.localActions);
                        }
                    } else if (actionName != null && actionName.equals("DelSelectedShapesAction")) {
                        // Unlike the other redo branches, this one passes the message timestamp
                        // and the sender, not the "otherInfo" sequence and author.
                        String actionId = Tools.optNullableString(signal, "actionId");
                        JSONArray delIds = signal.optJSONArray("delIds");
                        if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                            boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, aSeq, this.remoteActions);
                            boolean localSync = BrushUtil.setActionSeq(sourceId, aSeq, this.localActions);
                            if (!remoteSync && !localSync) {
                                BrushUtil.applyClearAllByIds(delIds, this, sourceId, false,
                                        eventType, actionId, messageTimestamp, userId,
                                        toBoardId, this.remoteActions, this.localActions);
                            }
                        } else {
                            BrushUtil.applyClearAllByIds(delIds, this, sourceId, false,
                                    eventType, actionId, messageTimestamp, userId,
                                    toBoardId, this.remoteActions, this.localActions);
                        }
                    } else if (actionName != null && actionName.equals("ShapesMoveAction")) {
                        if (!TextUtils.isEmpty(userId) && selfStimcId != null && userId.equals(selfStimcId)) {
                            boolean remoteSync = BrushUtil.setActionSeqDeep(sourceId, aSeq, this.remoteActions);
                            boolean localSync = BrushUtil.setActionSeq(sourceId, aSeq, this.localActions);
                            if (!remoteSync && !localSync) {
                                // A redone move is rebuilt from the signal and reverted, as redo
                                // does for a local move.
                                TL_PadAction addAction = BrushUtil.parseMoveAction(sourceId, messageTimestamp, signal);
                                BrushUtil.revertMoveAction(sourceId, addAction, this.remoteActions, this.localActions, this);
                            }
                        } else {
                            TL_PadAction addAction = BrushUtil.parseMoveAction(sourceId, messageTimestamp, signal);
                            BrushUtil.revertMoveAction(sourceId, addAction, this.remoteActions, this.localActions, this);
                        }
                    }
                    return;
                }
                // Laser pointer. The source id must contain "###" and split on '_' into at least
                // four parts. For "a###_b_c_d" the parts are "a###", "b", "c" and "d", which gives
                // senderId "c-d" and auId "c".
                case (0x5): {
                    if (!sourceId.contains("###")) {
                        return;
                    }
                    String[] parts = sourceId.split("_");
                    if (parts.length < 4 || actionName == null) {
                        return;
                    }
                    String senderId = parts[2] + "-" + parts[3];
                    String auId = parts[2];
                    // "show" starts a pen only when none exists, so an existing pen, even another
                    // sender's, is kept.
                    if (actionName.equals("show") && this.laserPen == null) {
                        this.laserPen = new LaserPenBean();
                        this.laserPen.senderId = senderId;
                    }
                    if (actionName.equals("move")) {
                        if (this.laserPen == null) {
                            this.laserPen = new LaserPenBean();
                            this.laserPen.senderId = senderId;
                        }
                        // Moves from anyone other than the pen's sender are ignored until a
                        // "hide".
                        if (!senderId.equals(this.laserPen.senderId)) {
                            return;
                        }
                        JSONObject laser = signal.optJSONObject("laser");
                        if (laser == null) {
                            return;
                        }
                        // optDouble gives NaN for a missing coordinate.
                        double posX = laser.optDouble("left");
                        double posY = laser.optDouble("top");
                        this.laserPen.posX = posX;
                        this.laserPen.posY = posY;
                        if (parts[2].equals(auId) && this.whiteboard != null) {
                            this.whiteboard.onChangeActionPen(this.laserPen);
                        }
                    }
                    // "hide" clears the pen whatever its sender, and the view receives null.
                    if (actionName.equals("hide")) {
                        this.laserPen = null;
                        if (this.whiteboard != null) {
                            this.whiteboard.onChangeActionPen(this.laserPen);
                        }
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a peer's undo. Signals from this client, with an empty sender or without a board id,
     * are ignored. Each action name triggers the same BrushUtil call that undo makes locally:
     * shapes through updateShapeAction with the signal's shapeId, clears and deletions with a true
     * flag, and moves through applyMoveAction. Unknown names do nothing.
     */
    public void handleRemoteAction(JSONObject signal, String sourceId, String userId, long messageTimestamp) {
        String eventType = Tools.optNullableString(signal, "eventType");
        String actionName = Tools.optNullableString(signal, "actionName");
        String selfStimcId = GardaVexRoomManage.getInstance().getBoardId();
        if (actionName != null && actionName.equals("AddShapeAction")) {
            String srcerId = Tools.optNullableString(signal, "shapeId");
            if (TextUtils.isEmpty(userId) || selfStimcId == null || userId.equals(selfStimcId)) {
                return;
            }
            BrushUtil.updateShapeAction(this, srcerId, sourceId, eventType, actionName, this.remoteActions, this.localActions);
        } else if (actionName != null && actionName.equals("ClearAction")) {
            if (TextUtils.isEmpty(userId) || selfStimcId == null || userId.equals(selfStimcId)) {
                return;
            }
            String nData = Tools.optNullableString(signal, "clearActionId");
            BrushUtil.applyClearAllAction(this, sourceId, true, eventType, actionName, nData, messageTimestamp, userId,
                    null, null, this.remoteActions, this.localActions);
        } else if (actionName != null && actionName.equals("DelSelectedShapesAction")) {
            if (TextUtils.isEmpty(userId) || selfStimcId == null || userId.equals(selfStimcId)) {
                return;
            }
            String actionId = Tools.optNullableString(signal, "actionId");
            BrushUtil.applyClearAllByIds(null, this, sourceId, true,
                    eventType, actionId, messageTimestamp, userId, null, this.remoteActions, this.localActions);
        } else if (actionName != null && actionName.equals("ShapesMoveAction")) {
            if (TextUtils.isEmpty(userId) || selfStimcId == null || userId.equals(selfStimcId)) {
                return;
            }
            String actionId = Tools.optNullableString(signal, "actionId");
            BrushUtil.applyMoveAction(this, actionId, sourceId, "ShapesMoveAction", this.remoteActions, this.localActions);
        }
    }

    /**
     * Passed to the view only if it exists. Nothing is stored, so a listener set before attach is
     * lost.
     */
    public void setPageStatusListener(OnPageStatusListener pageStatusListener) {
        if (this.whiteboard != null) {
            this.whiteboard.setonPageStatusListener(pageStatusListener);
        }
    }

    public void setOnTextEventListener(OnTextEventListener textEventListener) {
        if (this.whiteboard != null) {
            this.whiteboard.setOnTextEventListener(textEventListener);
        }
    }

    /**
     * With h5MessageSignal the message goes to repeaterH5docSignal together with isSync; otherwise
     * it goes to repeaterH5, and isSync is not used.
     */
    public void sendH5Message(String type, JSONObject data, boolean isSync, boolean h5MessageSignal) {
        if (this.whiteboard != null) {
            if (h5MessageSignal) {
                this.whiteboard.repeaterH5docSignal(type, data, isSync);
            } else {
                this.whiteboard.repeaterH5(type, data);

            }
        }
    }

    public void onH5AudioReceived(String docId, String id, String url, long duration) {
        if (this.whiteboard != null) {
            this.whiteboard.h5DocRecvAudio(docId, id, url, duration);
        }
    }

    public void updateVideoAttr(String alignType, String docId, String id, String url) {
        if (this.whiteboard != null) {
            this.whiteboard.updateVideoAttr(alignType, docId, id, url);
        }
    }

    /**
     * Returns an empty string before attach, as getIdFromClipName does.
     */
    public String getAudioIdByUrl(String url) {
        if (this.whiteboard != null ) {
            return this.whiteboard.getAudioIdFromAudioUrl(url);
        }
        return "";
    }

    public void setCurrentPos(String type, long time) {
        if (this.whiteboard != null) {
            this.whiteboard.setCurrentPos(type, time);
        }
    }

    public void onH5RecordReceived(String clipUrl, String recordFullId, long duration) {
        if (null != this.whiteboard) {
            this.whiteboard.h5DocRecvRecord(clipUrl, recordFullId, duration);
        }
    }

    public String getIdFromClipName(String clipBaseName) {
        if (this.whiteboard != null) {
            return this.whiteboard.getIdFromClipBaseName(clipBaseName);
        }
        return "";
    }

    /**
     * Sets the tool states for one page from its recorded actions. Selection is enabled if any
     * eligible action exists, which in brush mode means one by this board id. Shape, text, draw
     * and laser are enabled only if an eligible action is not a "clearAll" or "move_event". For
     * example, a page holding just a clear and a move enables selection but not editing. Erase is
     * decided separately from localActions.
     */
    public void showPage(String docId, String page) {
        if (drawViewListener == null) {
            return;
        }
        HashMap<String, ArrayList<TL_PadAction>> doc = remoteActions.get(docId);
        String boardId = GardaVexRoomManage.getInstance().getBoardId();
        boolean allowSelected = false;
        boolean allowEdit = false;
        // An unknown document or a missing board id switches off every tool except erase, which is
        // decided below.
        if (doc == null || boardId == null) {
            drawViewListener.setShapeEnabled(false);
            drawViewListener.setTextEnabled(false);
            drawViewListener.setDrawEnabled(false);
            notifyLaserEnabled(false);
            drawViewListener.setSelectEnabled(false);
        } else {
            ArrayList<TL_PadAction> pads = doc.get(page);
            if (pads != null && pads.size() > 0) {
                for (TL_PadAction action : pads) {
                    if (isBrushMode()) {
                        if (TextUtils.isEmpty(boardId)) { continue; }
                        if (action.fromId == null || !action.fromId.equals(boardId)) { continue; }

                        allowSelected = true;
                        // Clears and moves make selection possible but do not enable editing, so
                        // the loop keeps looking.
                        if (action.eventType.equals("clearAll")
                                || action.eventType.equals("move_event")) {
                            continue;
                        }
                        allowEdit = true;
                        break;
                    }

                    // Outside brush mode, any action counts regardless of author.
                    allowSelected = true;
                    if (action.eventType.equals("clearAll")
                            || action.eventType.equals("move_event")) {
                        continue;
                    }
                    allowEdit = true;
                    break;
                }
            }
            if (allowSelected) {
                drawViewListener.setSelectEnabled(true);
            } else {
                drawViewListener.setSelectEnabled(false);
            }
            if (allowEdit) {
                drawViewListener.setShapeEnabled(true);
                drawViewListener.setTextEnabled(true);
                drawViewListener.setDrawEnabled(true);
                notifyLaserEnabled(true);
            } else {
                drawViewListener.setShapeEnabled(false);
                drawViewListener.setTextEnabled(false);
                drawViewListener.setDrawEnabled(false);
                notifyLaserEnabled(false);
            }
        }
        // Erase follows localActions: any entry is enough outside brush mode, and in brush mode an
        // entry by this board id is needed. It stays off in brush mode with an empty board id,
        // because neither branch sets it.
        boolean allow = false;
        HashMap<String, ArrayList<TL_PadAction>> docMap = localActions.get(docId);
        if (docMap != null) {
            ArrayList<TL_PadAction> pads = docMap.get(page);
            if (pads != null && pads.size() > 0) {
                for (TL_PadAction ac : pads) {
                    if (!isBrushMode()) {
                        allow = true;
                        break;
                    } else if (!TextUtils.isEmpty(boardId)) {
                        if (ac.fromId == null || !ac.fromId.equals(boardId)) {
                            continue;
                        }
                        allow = true;
                        break;
                    }
                }
            } else {
                allow = false;
            }

            if (allow) {
                drawViewListener.setEraseEnabled(true);
            } else {
                drawViewListener.setEraseEnabled(false);
            }
        } else {
            drawViewListener.setEraseEnabled(false);
        }
    }
}
