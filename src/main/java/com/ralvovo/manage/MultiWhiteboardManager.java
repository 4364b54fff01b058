/*
 * Keeps one shared registry of whiteboard, video and audio windows keyed by instance id, adds
 * their views to a single FrameLayout, and pushes shared pen and background settings to them.
 * setup must run first to supply the activity, container, callback and draw view, since
 * openWhiteboard does nothing while the container is null. openWhiteboard then creates or reuses a
 * window and binds whiteboard-type windows to the draw view. Layer order comes from each window's
 * hierarchy value: updateHierarchy marks the chosen id, and sendGlobalState publishes the current
 * id, hideAll flag and ids sorted by hierarchy. A document list and an ordered id list sit
 * alongside the map, and the key "default" names the base whiteboard, which many bulk operations
 * skip.
 */
package com.ralvovo.manage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.SignalingUtils;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.tools.MediaUtil;
import com.ralvovo.viewUi.BaseMultiWhiteboard;
import com.ralvovo.viewUi.CustomMp3View;
import com.ralvovo.viewUi.CustomMp4View;
import com.ralvovo.viewUi.CustomWhiteView;
import com.ralvovo.viewUi.paintview.CHDrawView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiWhiteboardManager {

    /**
     * Created lazily by getInstance and set to null by clearInstance, so the next getInstance
     * after that builds a fresh manager with empty maps and lists.
     */
    public static MultiWhiteboardManager instance;
    public Activity activity;
    /**
     * While non-null, switchToWhiteboard, updateHierarchy, focusSortedWhiteboards, clearEvents and
     * clearSelectEvents act on this window alone or return early instead of walking the map.
     */
    public BaseMultiWhiteboard primaryWhiteboard;
    public IWBStateCallBack stateCallBack;
    public FrameLayout container;
    public CHDrawView drawView;
    public ShareDoc pendingDoc;
    public ShareDoc shareDoc;
    /**
     * Windows keyed by instance id; the key "default" is the base whiteboard. Entries are added by
     * openWhiteboard and removed by removeWhiteboardAndDoc.
     */
    public ConcurrentHashMap<String, BaseMultiWhiteboard> whiteboards = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, ShareDoc> shareDocs = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, String> streamUrls = new ConcurrentHashMap<>();
    /**
     * Newest first: addDoc inserts at index 0, so reloadDocs reads element 0 as the most recently
     * added document.
     */
    public ArrayList<ShareDoc> docList = new ArrayList<>();
    /**
     * Kept free of duplicates by bringToFront, which removes an id before appending it, so the
     * last element is the id most recently brought forward.
     */
    public ArrayList<String> orderedIds = new ArrayList<>();

    public String instanceId = "";
    public boolean active;
    /**
     * Sent as "type" in the global state; switchToWhiteboard resets it to "sort" and
     * toggleVisibility sets "visibleToggle".
     */
    public String stateType = "sort";// 默认sort

    /**
     * Cached pen settings, reapplied in openWhiteboard so a whiteboard window opened later matches
     * the ones already open.
     */
    public int toolsColor;
    public int toolsSize;
    public ToolsType toolsType = ToolsType.defaule;
    /**
     * Outer and inner backgrounds stay 0 and the drawable stays null until a setter is called;
     * openWhiteboard passes these cached values to each whiteboard window.
     */
    public int windowsBgColor = 0;// 白板外背景
    public int whiteBoardColor = 0;// 白板内背景
    public Drawable whiteBoardDrawable = null;// 白板内背景
    /**
     * Recomputed by toggleVisibility after it changes visibility, and published as "hideAll".
     */
    public boolean hideAll;

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized MultiWhiteboardManager getInstance() {
        if (instance == null) {
            instance = new MultiWhiteboardManager();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param activity
     * @param container
     * @param stateCallBack
     * @param drawView
     */
    public void setup(Activity activity, FrameLayout container, IWBStateCallBack stateCallBack, CHDrawView drawView) {
        // Call before openWhiteboard. A null activity also turns off the toasts in addDoc and
        // canOpenNewDoc, which then skip their document checks.
        this.activity = activity;
        this.container = container;
        this.stateCallBack = stateCallBack;
        this.drawView = drawView;
    }


    /**
     * 设置当前显示的白板
     *
     * @param whiteboardId 白板Id
     * @param isStartGame
     */
    public void switchToWhiteboard(String whiteboardId, boolean isStartGame) {

        // Reset before the early return, so the next state that is sent reports a sort even when a
        // primary whiteboard is set.
        stateType = "sort";

        // With a primary whiteboard, only the draw view is rebound, with no current doc, and
        // instanceId is left as it was.
        if (primaryWhiteboard != null) {
            drawView.setWhiteBoard(primaryWhiteboard.getWhiteBoard(), null);
            return;
        }

        // Reselecting the current id skips the reorder and the rebinding; whiteboardId must be
        // non-null because equals is called on it.
        if (!whiteboardId.equals(instanceId)) {
            this.instanceId = whiteboardId;
            updateHierarchy(whiteboardId, isStartGame);
            if (whiteboards.containsKey(whiteboardId)) {
                BaseMultiWhiteboard baseWhiteboard = whiteboards.get(whiteboardId);
                // Only whiteboard windows own a drawable board, so selecting a video or audio
                // window leaves the draw view bound to the previous board.
                if (baseWhiteboard instanceof CustomWhiteView) {
                    if (drawView != null) {
                        drawView.setWhiteBoard(baseWhiteboard.getWhiteBoard(), baseWhiteboard.getCurrentDoc());
                    }
                }

            }
        }

        // Set before updateHierarchy, so the state sent from there carries the new instanceId.
        this.instanceId = whiteboardId;
    }

    /**
     * 刷新白板图层
     *
     * @param instanceId
     * @param isFull
     */
    public final void updateHierarchy(String instanceId, boolean isFull) {

        // Returns with no reorder and no state message while a primary whiteboard is set, or when
        // the target is the base "default" board.
        if (primaryWhiteboard != null) {
            return;
        }

        if ("default".equals(instanceId)) {
            return;
        }

        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard baseMultiWhiteboard = whiteboards.get(key);
            if (baseMultiWhiteboard == null) {
                continue;
            }

            // The matching window gets true and every other window gets false, so at most one
            // window is marked as the top layer.
            if (instanceId.equals(key)) {
                baseMultiWhiteboard.updateHierarchy(true);
            } else {
                baseMultiWhiteboard.updateHierarchy(false);
            }
        }
        // 生成并发送流消息
        sendGlobalState(isFull);
    }

    // 设置主白板
    public void setPrimaryWhiteboard(BaseMultiWhiteboard whiteboard) {
        // Passing null clears the primary window but leaves instanceId as it was.
        this.primaryWhiteboard = whiteboard;
        if (this.primaryWhiteboard != null) {
            instanceId = this.primaryWhiteboard.getWhiteInstanceId();
            this.primaryWhiteboard.focus(true);
        }

    }

    // 关闭主白板
    public void closePrimaryWhiteboard(boolean isClassBegin) {
        // The window is closed before it is released; the field is cleared even when it was
        // already null.
        if (primaryWhiteboard != null) {
            primaryWhiteboard.closeWindow();
            primaryWhiteboard.release();
        }
        primaryWhiteboard = null;
    }

    public void exitAllFullScreen() {
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard baseMultiWhiteboard = whiteboards.get(key);
            if (baseMultiWhiteboard == null) {
                continue;
            }
            if (baseMultiWhiteboard.isFullScreen()) {
                baseMultiWhiteboard.exitFullScreen();
            }
        }
    }

    // 设置所有白板的背景色
    public void setAllWhiteBoardColor(int color) {
        // Cached first so that windows opened later in openWhiteboard get the same inner color.
        whiteBoardColor = color;
        {
            Set<String> keys = whiteboards.keySet();
            for (String key : keys) {
                BaseMultiWhiteboard baseMultiWhiteboard = whiteboards.get(key);
                if (baseMultiWhiteboard == null) {
                    continue;
                }
                baseMultiWhiteboard.setWhiteBoardColor(color);
            }
        }
    }

    // 设置多窗口房间开始上课
    public void notifyClassBegin() {
        // Each registered window is told that the class has begun; the base board is included.
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard baseMultiWhiteboard = whiteboards.get(key);
            if (baseMultiWhiteboard == null) {
                continue;
            }
            baseMultiWhiteboard.onClassBegin();
        }
    }

    // 设置所有白板的内背景图
    public void setWhiteBoardDrawable(Drawable whiteBoardDrawable) {
        // Stored for later windows as well; null is passed on unchanged to every window.
        this.whiteBoardDrawable = whiteBoardDrawable;
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard baseWhiteboard = whiteboards.get(key);
            if (baseWhiteboard == null) {
                continue;
            }
            baseWhiteboard.setWhiteBoardDrawable(whiteBoardDrawable);
        }

    }

    // 设置白板外背景
    public void setAllWindowsBgColor(int color) {
        // Cached first so that windows opened later in openWhiteboard get the same outer color.
        windowsBgColor = color;
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard baseMultiWhiteboard = whiteboards.get(key);
            if (baseMultiWhiteboard == null) {
                continue;
            }
            baseMultiWhiteboard.setWhiteBoardWindowsBgColor(color);
        }
    }

    // 判断是哪种类型并打开文档
    public void openWhiteboard(String instanceId, DocumentUtil.DOCUMENT_TYPE type, boolean isFull, String fileId) {
        // Returns until setup has supplied a container, so no view is created or registered.
        if (container == null) {
            return;
        }

        BaseMultiWhiteboard whiteboard = null;

        // A new view is built only for an unknown id; an id already in the map reuses its window
        // and keeps that window's original type.
        if (!whiteboards.containsKey(instanceId)) {
            // 创建对应类型的白板视图
            switch (type) {
                case WHITEBOARD:
                    whiteboard = new CustomWhiteView(activity, instanceId);
                    if ("default".equals(instanceId)) {
                        // The base board goes to child index 0 so that it sits beneath every other
                        // window; all other windows are appended on top.
                        container.addView(whiteboard, 0);
                    } else {
                        container.addView(whiteboard);
                    }
                    break;
                case MP4:
                    whiteboard = new CustomMp4View(activity, instanceId);
                    container.addView(whiteboard);
                    break;
                case MP3:
                    whiteboard = new CustomMp3View(activity, instanceId);
                    container.addView(whiteboard);
                    break;
            }

            // 设置window的标识
            if ("default".equals(instanceId)) {
                // Marks the window as the base board before its file id, page state, parent and
                // callback are set.
                whiteboard.setdefaultWhiteboard(true);
            }
            whiteboard.setCurrentFileID(fileId);
            whiteboard.setShowPageBean(type, isFull);
            whiteboard.setWhiteboardParentView(container);
            whiteboard.setStateCallBack(stateCallBack);
            // The window is registered only after it is configured, so map lookups never return a
            // half-set-up window.
            whiteboards.put(instanceId, whiteboard);
        } else {
            whiteboard = whiteboards.get(instanceId);
        }

        // Runs on every open, including reopening an existing id, so cached pen and background
        // values overwrite whatever the window held.
        if (whiteboard instanceof CustomWhiteView && drawView != null) {
            CustomWhiteView customWhiteView = (CustomWhiteView) whiteboard;
            drawView.setWhiteBoard(customWhiteView.getWhiteBoard(), customWhiteView.getCurrentDoc());
            whiteboard.setToolsColor(toolsColor);
            whiteboard.setToolsSize(toolsSize);
            whiteboard.setToolsType(toolsType);
            whiteboard.setWhiteBoardWindowsBgColor(windowsBgColor);
            whiteboard.setWhiteBoardColor(whiteBoardColor);
            whiteboard.setWhiteBoardDrawable(whiteBoardDrawable);
        }
        // Every opened or reopened window takes focus, whatever its type.
        whiteboard.focus(true);
    }

    /**
     * 创建白板消息
     *
     * @param moduleId
     */
    public void createWhiteboardSignal(String moduleId) {
        // Unknown ids are ignored; this path passes false as the second argument, while reloadDocs
        // passes true.
        BaseMultiWhiteboard whiteboard = whiteboards.get(moduleId);
        if (whiteboard == null) {
            return;
        }
        whiteboard.SignalingCreateWB(moduleId, false);
    }

    /**
     * 更新白板尺寸
     *
     * @param instanceId
     */
    public void refreshWhiteboardSize(String instanceId) {
        // Empty or unknown ids are ignored.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        whiteboard.updateWhiteboardSize();
    }

    /**
     * 刷新所有白板尺寸
     */
    public void updateAllWhiteboardSizes() {
        // This local variable shadows the field; each registered window recomputes its own size.
        Collection<BaseMultiWhiteboard> whiteboards = this.whiteboards.values();
        for (BaseMultiWhiteboard whiteboard : whiteboards) {
            whiteboard.updateWhiteboardSize();
        }
    }

    /**
     * 重新加载白板文档，多白板模式下关闭音视频窗口
     */
    public void reloadDocs() {

        // When RoomControler.hasFlag150() is false, the page signal for the newest document is
        // resent if it has a source instance id, and then only the base board reopens its file.
        if (!RoomControler.hasFlag150()) {
            if (docList.size() > 0) {
                ShareDoc shareDoc = docList.get(0);
                JSONObject expandObj = Packager.toFullJson(shareDoc);
                if (!TextUtils.isEmpty(shareDoc.getSourceInstanceId())) {
                    SignalingUtils.sendPageSignal(shareDoc.getSourceInstanceId(), expandObj.toString());
                }
            }

            Set<String> keys = whiteboards.keySet();
            for (String key : keys) {
                BaseMultiWhiteboard whiteboard = whiteboards.get(key);
                if (whiteboard == null) {
                    continue;
                }
                if ("default".equals(key)) {
                    whiteboard.openDoc(whiteboard.getBaseFileID(), true);
                    // Stops at the base board, so no other window is reopened on this path.
                    break;
                }
            }
            return;
        }

        // When the flag is true the base board is skipped, video and audio windows are removed and
        // closed, and every other window is re-signalled with true and reopens its base file; a
        // full state is then sent.
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            if ("default".equals(key)) {
                continue;
            }
            BaseMultiWhiteboard whiteboard = whiteboards.get(key);
            if (whiteboard == null) {
                continue;
            }
            if (whiteboard instanceof CustomMp4View || whiteboard instanceof CustomMp3View) {
                whiteboard.removeMediaWindow();
                whiteboard.closeWindow();
            } else {
                whiteboard.SignalingCreateWB(key, true);
                whiteboard.openDoc(whiteboard.getBaseFileID(), true);
            }
        }

        // 发送全局白板状态
        sendGlobalState(true);

    }

    /**
     * 将最上层的可见白板设为当前白板并刷新其画板
     */
    public void refreshTopVisible() {

        // This local list shadows the orderedIds field, which is left unchanged.
        List<String> orderedIds = new ArrayList<>();
        {
            // Keyed by hierarchy, so two visible windows with the same hierarchy value collapse
            // into one entry, and whichever key is visited later wins.
            Map<Integer, String> ids = new HashMap<>();
            Set<String> keys = whiteboards.keySet();
            for (String key : keys) {
                BaseMultiWhiteboard multiWhiteboard = whiteboards.get(key);
                if (multiWhiteboard == null) {
                    continue;
                }
                // GONE windows are left out, while INVISIBLE ones still count as candidates.
                if (multiWhiteboard.getVisibility() != View.GONE) {
                    ids.put(multiWhiteboard.getHierarchy(), key);
                }
            }
            Set<Integer> indexs = ids.keySet();
            List<Integer> listIndex = new ArrayList<Integer>(indexs);
            Collections.sort(listIndex);
            for (int key : listIndex) {
                orderedIds.add(ids.get(key));
            }
        }

        // The highest hierarchy wins. For example {1:"a", 3:"b"} sorts to [1, 3], so instanceId
        // becomes "b"; with no visible window it falls back to "default".
        if (orderedIds.size() >= 1) {
            instanceId = orderedIds.get(orderedIds.size() - 1);
        } else {
            instanceId = "default";
        }
        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard != null) {
            whiteboard.refreshDrawView();
        }
    }

    /**
     * 打开指定的白板文档
     *
     * @param instanceId
     * @param fileId
     */
    public void openDocInWhiteboard(String instanceId, String fileId, boolean isReload) {
        // Unknown ids are ignored; isReload is passed through to the window.
        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard != null) {
            whiteboard.openDoc(fileId, isReload);
        }
    }

    /**
     * 显示并最大化白板
     *
     * @param instanceId
     * @param isFull
     */
    public void maximizeWhiteboard(String instanceId, boolean isFull) {
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        // A hidden window is made visible before it is maximized, so a maximize call also shows
        // it.
        if (whiteboard.getVisibility() == View.GONE) {
            whiteboard.setVisibility(View.VISIBLE);
        }

        whiteboard.maxWindow(isFull);
    }

    /**
     * 显示隐藏白板
     *
     * @param instanceId
     */
    public void setWhiteboardVisible(String instanceId, boolean hidden) {
        // Hiding uses GONE, which refreshTopVisible leaves out and isAllHidden counts as hidden.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        whiteboard.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The base board is never hidden or shown here; hidden=true sets every other window to GONE.
     */
    public void setAllVisibility(boolean hidden) {
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            if ("default".equals(key)) {
                continue;
            }
            BaseMultiWhiteboard whiteboard = whiteboards.get(key);
            if (whiteboard == null) {
                continue;
            }
            whiteboard.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 隐藏所有非默认白板的加载状态
     */
    public void hideAllLoading() {
        // Only video and whiteboard windows have a loading state; audio windows and the base board
        // are skipped.
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            if ("default".equals(key)) {
                continue;
            }
            BaseMultiWhiteboard whiteboard = whiteboards.get(key);
            if (whiteboard == null) {
                continue;
            }
            if (whiteboard instanceof CustomMp4View) {
                ((CustomMp4View) whiteboard).hideLoading();
            } else if (whiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) whiteboard).hideLoading();
            }
        }
    }

    // 判断是否是不满足打开文档的情况
    public boolean canOpenNewDoc() {
        // Without an activity no toast can be shown, so the check is skipped and opening is
        // allowed.
        if (activity == null) {
            return true;
        }

        // Any exclusive document already in the list blocks opening and shows a toast.
        for (ShareDoc shareDoc : docList) {
            if (shareDoc.isExclusive()) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.open_in_libs));
                return false;
            }
        }
        return true;
    }

    /**
     * 设置是否播放音频状态
     *
     * @param instanceId
     */
    public void pauseAudio(String instanceId, boolean isPagePlay) {
        // Only audio windows react; any other window type is silently ignored.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard instanceof CustomMp3View) {
            ((CustomMp3View) whiteboard).pauseMedia(isPagePlay);
        }
    }

    /**
     * 设置是否播放视频状态
     *
     * @param instanceId
     */
    public void pauseVideo(String instanceId, boolean isPagePlay) {
        // Video windows and whiteboard windows both accept the pause; audio windows are ignored.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard instanceof CustomMp4View) {
            ((CustomMp4View) whiteboard).pauseMedia(isPagePlay);
        } else if (whiteboard instanceof CustomWhiteView) {
            ((CustomWhiteView) whiteboard).pauseMedia(isPagePlay);
        }
    }

    /**
     * 控制播放视频
     *
     * @param instanceId
     */
    public void controlVideo(String instanceId, long rtctime) {
        // rtctime is passed unchanged to the video or whiteboard window, and other window types
        // are ignored.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard instanceof CustomMp4View) {
            ((CustomMp4View) whiteboard).controlMedia(rtctime);
        } else if (whiteboard instanceof CustomWhiteView) {
            ((CustomWhiteView) whiteboard).controlMedia(rtctime);
        }
    }

    /**
     * 重置所有白板的尺寸
     */
    public void refreshAllWhiteboards() {
        // Windows with no WhiteBoard, such as ones without a board yet, are skipped.
        for (BaseMultiWhiteboard view : whiteboards.values()) {
            WhiteBoard whiteBoard = view.getWhiteBoard();
            if (whiteBoard == null) {
                continue;
            }
            whiteBoard.resetSize();
        }
    }

    /**
     * 删除文档
     *
     * @param fileId
     * @param instanceId
     */
    public void onDocRemoved(String fileId, String instanceId) {
        // The order matters: the media entry is dropped, then the window and its document, then
        // the ordered id, and only after that is the hierarchy updated.
        MediaUtil.removePlayingMovie(fileId);

        removeWhiteboardAndDoc(instanceId, fileId);
        removeOrderedId(instanceId);
        // The removed id is no longer in the map, so every remaining window gets false, and the
        // full state lists only the survivors.
        updateHierarchy(instanceId, true);
        if (stateCallBack != null) {
            stateCallBack.onRoomDocChange();
        }

        // Only when the flag is set and the room role is 0 is a CreateMoreWB message sent to
        // everyone except the sender; for fileId "12" the message id is
        // "CreateMoreWB_docModule_12".
        if (RoomControler.hasFlag150() && RoomInfo.getInstance().getRoomRole() == 0) {
            String moduleId = "docModule_" + fileId;
            String msgId = "CreateMoreWB_" + moduleId;
            GardaVexWhiteBoardKit.getInstance().sendRoomMessage(
                    "CreateMoreWB", msgId, MsgType.__allExceptSender.name());
        }
    }

    /**
     * Drops the map entry for the window; the document list is then filtered separately by file
     * id.
     */
    public final void removeWhiteboardAndDoc(String instanceId, String fileId) {
        if (whiteboards.containsKey(instanceId)) {
            whiteboards.remove(instanceId);
        }

        // An Iterator is used so that documents can be removed during the walk; every document
        // with a matching file id is removed, and null entries are skipped.
        Iterator<ShareDoc> doc = docList.iterator();
        while (doc.hasNext()) {
            ShareDoc shareDoc = doc.next();
            if (shareDoc == null) {
                continue;
            }

            // Compared through String.valueOf on the document side, so fileId itself must be
            // non-null.
            if (fileId.equals(String.valueOf(shareDoc.getFileId()))) {
                doc.remove();
            }
        }
    }

    /**
     * 按图层顺序生成非默认白板的Id列表
     */
    public final JSONArray buildSortJson() {
        // Like refreshTopVisible, but the base board is left out, hidden windows are included, and
        // the ids are sorted by ascending hierarchy. For example a:2 and b:0 give ["b","a"]; equal
        // hierarchies collapse to one id.
        JSONArray jsonArray = new JSONArray();
        {
            Map<Integer, String> ids = new HashMap<>();
            Set<String> keys = whiteboards.keySet();
            for (String key : keys) {
                if ("default".equals(key)) {
                    continue;
                }
                BaseMultiWhiteboard multiWhiteboard = whiteboards.get(key);
                if (multiWhiteboard == null) {
                    continue;
                }
                ids.put(multiWhiteboard.getHierarchy(), key);
            }
            Set<Integer> indexs = ids.keySet();
            List<Integer> listIndex = new ArrayList<Integer>(indexs);
            Collections.sort(listIndex);
            for (int key : listIndex) {
                jsonArray.put(ids.get(key));
            }
        }

        return jsonArray;
    }

    /**
     * 取消白板焦点
     *
     * @param instanceId
     */
    public void blurWhiteboard(String instanceId) {
        // Both the named window and the primary window, if one is set, lose focus.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        whiteboard.focus(false);
        if (primaryWhiteboard != null) {
            primaryWhiteboard.focus(false);
        }
    }

    /**
     * 关闭白板
     *
     * @param instanceId
     */
    public void closeWhiteboard(String instanceId) {
        // Closes the window but leaves its map entry in place; removal happens in
        // removeWhiteboardAndDoc.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        // For video, the playing-movie record keyed by the base file id is dropped before the
        // window closes.
        if (DocumentUtil.isMp4(whiteboard.getDocument_type())) {
            MediaUtil.removePlayingMovie(whiteboard.getBaseFileID());
        }

        whiteboard.closeWindow();
    }

    /**
     * 关闭所有白板
     */
    public void closeAllWhiteboards() {
        // Iterating the ConcurrentHashMap key set does not throw if the map changes meanwhile. The
        // base board, empty ids, missing entries and video or audio windows are all skipped, so
        // only whiteboard windows are closed.
        Set<String> keys = whiteboards.keySet();
        for (String instanceId : keys) {
            if ("default".equals(instanceId) || TextUtils.isEmpty(instanceId)) {
                continue;
            }

            if (!whiteboards.containsKey(instanceId)) {
                continue;
            }

            if (whiteboards.get(instanceId) != null) {
                if (whiteboards.get(instanceId) instanceof CustomMp4View) {
                    continue;
                }
                if (whiteboards.get(instanceId) instanceof CustomMp3View) {
                    continue;
                }
            } else {
                continue;
            }
            closeWhiteboard(instanceId);
        }
    }

    /**
     * 停止视频播放
     *
     * @param instanceId
     */
    public void stopWhiteboardVideo(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        // A video window is stopped and closed; a whiteboard window only stops its video and stays
        // open; an audio window is closed.
        if (whiteboard instanceof CustomMp4View) {
            ((CustomMp4View) whiteboard).stopVideo();
            closeWhiteboard(instanceId);
        } else if (whiteboard instanceof CustomWhiteView) {
            ((CustomWhiteView) whiteboard).stopVideo();
        } else if (whiteboard instanceof CustomMp3View) {
            closeWhiteboard(instanceId);
        }

        // Runs even when nothing matched, and sends a full state if the other gates allow it.
        updateHierarchy(instanceId, true);

        docList.size();
    }

    /**
     * 移动窗口
     *
     * @param instanceId
     * @param scales
     * @param isFull
     */
    public void moveWhiteboard(String instanceId, double[] scales, boolean isFull) {
        // Audio windows have no movable frame here, so they return before the move.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        if (whiteboard instanceof CustomMp3View) {
            return;
        }

        // scales is passed unchanged; its meaning is left to the window.
        whiteboard.moveWindowsOfScale(scales, isFull);
    }

    /**
     * 设置窗口尺寸
     *
     * @param instanceId
     * @param scales
     * @param isFull
     */
    public void setWhiteboardScale(String instanceId, double[] scales, boolean isFull) {
        // Audio windows are skipped the same way as in moveWhiteboard.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard == null) {
            return;
        }

        if (whiteboard instanceof CustomMp3View) {
            return;
        }

        whiteboard.setViewSizeOfScale(scales, isFull);
    }

    /**
     * 移除流地址
     */
    public void removeStream(String instanceId) {
        // Removes the stream url for this id if there is one.
        if (streamUrls.containsKey(instanceId)) {
            streamUrls.remove(instanceId);
        }
    }

    /**
     * 同步流地址
     *
     * @param instanceId
     * @param url
     */
    public void putStreamUrl(String instanceId, String url) {
        if (streamUrls.contains(instanceId)) {
            streamUrls.remove(instanceId);
        }
        // put replaces any url already stored for the id, so each id keeps one url.
        streamUrls.put(instanceId, url);
    }

    public void setShareDoc(ShareDoc shareDoc) {
        this.shareDoc = shareDoc;
    }

    public ShareDoc getShareDoc() {
        // Creates an empty ShareDoc on first use, so this getter never returns null.
        if (shareDoc == null) {
            shareDoc = new ShareDoc();
        }
        return shareDoc;
    }

    /**
     * Only audio windows take the time update; other types and unknown ids are ignored.
     */
    public void updateAudioState(String instanceId, long time) {
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {
            return;
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard instanceof CustomMp3View) {
            ((CustomMp3View) whiteboard).updateViewState(time);
        }
    }

    /**
     * 添加文档
     */
    public boolean addDoc(ShareDoc shareDoc) {
        // Rejects null, a document equal to one already in the list, and conflicts (conflicts only
        // when an activity is set, with a toast); returns true only when the document is inserted.
        if (shareDoc == null) {
            return false;
        }

        if (docList.contains(shareDoc)) {
            return false;
        }

        if (activity != null && hasConflictingDoc(shareDoc.getFileId())) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.plz_close_first));
            return false;
        }

        // A clone is stored, and any earlier entry with the same file id is removed. For example
        // [B(2), A(1)] plus a new A'(1) removes index 1 and gives [A', B].
        ShareDoc doc = shareDoc.clone();
        int index = indexOfDoc(doc.getFileId(), docList);
        if (index != -1 && docList.size() > index) {
            docList.remove(index);
        }

        docList.add(0, doc);
        return true;
    }

    /**
     * Returns the first index whose file id equals fileId, skipping nulls, or -1 when none
     * matches.
     */
    public final int indexOfDoc(String fileId, List<ShareDoc> shareDocList) {
        for (int j = 0; j < shareDocList.size(); ++j) {
            ShareDoc shareDoc = shareDocList.get(j);
            if (shareDoc == null) {
                continue;
            }
            if (!shareDoc.getFileId().equals(fileId)) {
                continue;
            }
            return j;
        }
        return -1;
    }

    /**
     * 开启音视频文件并同步
     *
     * @param instanceId
     */
    public void setStreamInfo(String instanceId, String streamUrl, Map<String, Object> pairs) {

        // For an unknown id, a window is opened first, using the "fileid" and "filename" entries
        // of pairs; pairs must be non-null.
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }

        if (!whiteboards.containsKey(instanceId)) {

            String fileId = pairs.get("fileid") == null ? "" : String.valueOf(pairs.get("fileid"));
            String fileName = pairs.get("filename") == null ? "" : String.valueOf(pairs.get("filename"));

            // 音视频不存在
            if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileName)) {
                return;
            }

            // The window type comes from the file name, and full-screen is chosen when the room
            // type is 4.
            openWhiteboard(instanceId, DocumentUtil.typeFromFileName(fileName), RoomInfo.getInstance().getRoomType() == 4, fileId);
        }

        BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
        if (whiteboard != null) {
            whiteboard.setStream(streamUrl, pairs);
        }
    }

    /**
     * 同步流地址
     */
    public ConcurrentHashMap<String, String> getStreamUrls() {
        // Returns the live map, so changes made by callers affect this manager.
        return streamUrls;
    }

    /**
     * 发布所有视频白板
     */
    public void publishAllVideos() {

        // The base board is skipped; video and whiteboard windows publish, and other types are
        // ignored.
        Set<String> keys = whiteboards.keySet();
        for (String instanceId : keys) {
            if ("default".equals(instanceId)) {
                continue;
            }

            if (whiteboards.get(instanceId) instanceof CustomMp4View) {
                ((CustomMp4View) whiteboards.get(instanceId)).pubVideoWhiteboard();
            } else if (whiteboards.get(instanceId) instanceof CustomWhiteView) {
                ((CustomWhiteView) whiteboards.get(instanceId)).pubVideoWhiteboard();
            }
        }
    }

    /**
     * 删除所有视频白板
     */
    public void deleteAllVideos() {

        // Same selection as publishAllVideos: the base board is skipped and only video and
        // whiteboard windows are deleted.
        Set<String> keys = whiteboards.keySet();
        for (String instanceId : keys) {
            if ("default".equals(instanceId)) {
                continue;
            }

            if (whiteboards.get(instanceId) instanceof CustomMp4View) {
                ((CustomMp4View) whiteboards.get(instanceId)).delVideoWhiteboard();
            } else if (whiteboards.get(instanceId) instanceof CustomWhiteView) {
                ((CustomWhiteView) whiteboards.get(instanceId)).delVideoWhiteboard();
            }
        }
    }

    /**
     * 暂停视频
     */
    public void pauseAllVideos() {

        // The base board and missing entries are skipped; video and whiteboard windows enter the
        // paused state.
        Set<String> keys = whiteboards.keySet();
        for (String instanceId : keys) {
            if ("default".equals(instanceId)) {
                continue;
            }

            BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
            if (whiteboard == null) {
                continue;
            }

            if (whiteboard instanceof CustomMp4View) {
                ((CustomMp4View) whiteboard).setPauseState();
            } else if (whiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) whiteboard).setPauseState();
            }

        }
    }

    /**
     * 设置当前画笔, 同时同步所有白板
     *
     * @param type
     */
    public void setToolsType(ToolsType type) {
        // Cached for windows opened later, then pushed to the primary window and to every
        // whiteboard window; media windows have no pen.
        this.toolsType = type;
        if (primaryWhiteboard != null) {
            primaryWhiteboard.setToolsType(type);
        }

        if (whiteboards.size() > 0) {
            Collection<BaseMultiWhiteboard> lisAll = whiteboards.values();
            for (BaseMultiWhiteboard baseWindow : lisAll) {
                if (baseWindow instanceof CustomWhiteView) {
                    baseWindow.setToolsType(type);
                }
            }
        }
    }

    /**
     * 设置当前画笔尺寸, 同时同步所有白板
     *
     * @param size
     */
    public void setToolsSize(int size) {
        // Same flow as setToolsType: cached, then pushed to the primary window and to whiteboard
        // windows.
        this.toolsSize = size;
        if (primaryWhiteboard != null) {
            primaryWhiteboard.setToolsSize(size);
        }

        if (whiteboards.size() > 0) {
            Collection<BaseMultiWhiteboard> lisAll = whiteboards.values();
            for (BaseMultiWhiteboard baseWindow : lisAll) {
                if (baseWindow instanceof CustomWhiteView) {
                    baseWindow.setToolsSize(size);
                }
            }
        }
    }

    /**
     * Same flow as setToolsType: cached, then pushed to the primary window and to whiteboard
     * windows.
     */
    public void setToolsColor(int color) {
        this.toolsColor = color;
        if (primaryWhiteboard != null) {
            primaryWhiteboard.setToolsColor(color);
        }

        if (whiteboards.size() > 0) {
            Collection<BaseMultiWhiteboard> lisAll = whiteboards.values();
            for (BaseMultiWhiteboard baseWindow : lisAll) {
                if (baseWindow instanceof CustomWhiteView) {
                    baseWindow.setToolsColor(color);
                }
            }
        }
    }

    /**
     * 取消队列中窗口的焦点
     *
     * @param ids
     */
    public void focusSortedWhiteboards(JSONArray ids) {
        // With a primary window set, only that window loses focus and the id list is ignored.
        if (primaryWhiteboard != null) {
            primaryWhiteboard.focus(false);
            return;
        }

        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length(); ++i) {
            // Ids that have no registered window are skipped.
            String id = ids.optString(i);
            BaseMultiWhiteboard window = whiteboards.get(id);
            if (window == null) {
                continue;
            }
            window.focus(false);
        }
    }

    /**
     * 移入队列窗口
     *
     * @param id
     */
    public void bringToFront(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Removing before adding moves an existing id to the end without duplicating it; for
        // example [a,b,c] with "a" becomes [b,c,a].
        orderedIds.remove(id);
        orderedIds.add(id);
    }

    /**
     * 移除队列
     */
    public void removeOrderedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        orderedIds.remove(id);
    }

    /**
     * 获取队列
     */
    public ArrayList<String> getOrderedIds() {
        // Returns the live list, not a copy.
        return orderedIds;
    }

    public void setPendingDoc(ShareDoc pendingDoc) {
        this.pendingDoc = pendingDoc;
    }

    public ShareDoc getPendingDoc() {
        return pendingDoc;
    }

    public void setAllCanDraw(boolean allCanDraw) {
        // Every window, including the base board, is switched.
        Set<String> strings = whiteboards.keySet();
        for (String instanceId : strings) {
            BaseMultiWhiteboard whiteboard = whiteboards.get(instanceId);
            if (whiteboard == null) {
                continue;
            }
            whiteboard.canDraw(allCanDraw);
        }
    }

    /**
     * 主动清除画笔
     */
    public void clearEvents() {

        // The primary window takes priority; otherwise every window reporting isFront is cleared,
        // so more than one may be cleared.
        if (primaryWhiteboard != null) {
            primaryWhiteboard.clearEvent();
            return;
        }

        Collection<BaseMultiWhiteboard> whiteboards = this.whiteboards.values();
        for (BaseMultiWhiteboard whiteboard : whiteboards) {
            if (whiteboard == null) {
                continue;
            }
            if (whiteboard.isFront()) {
                whiteboard.clearEvent();
            }
        }
    }

    /**
     * 清除所有白板的画笔，并停止、关闭非默认白板
     */
    public void clearAllPaint() {
        // The base board only has its paint cleared; every other window is also stopped and
        // closed, and each stopWhiteboardVideo call may send a full state.
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard whiteboard = whiteboards.get(key);
            if (whiteboard == null) {
                continue;
            }
            whiteboard.clearPaint();
            if ("default".equals(key)) {
                continue;
            }
            stopWhiteboardVideo(key);
            closeWhiteboard(key);
        }
    }

    /**
     * 主动清除选中工具
     */
    public void clearSelectEvents() {

        // Same priority as clearEvents, but it clears the selection tool.
        if (primaryWhiteboard != null) {
            primaryWhiteboard.clearSelectEvent();
            return;
        }

        Collection<BaseMultiWhiteboard> whiteboards = this.whiteboards.values();
        for (BaseMultiWhiteboard whiteboard : whiteboards) {
            if (whiteboard == null) {
                continue;
            }
            if (whiteboard.isFront()) {
                whiteboard.clearSelectEvent();
            }
        }
    }

    /**
     * 判断打开该文档是否与已打开的文档冲突
     *
     * @param docId
     * @return
     */
    public boolean hasConflictingDoc(String docId) {
        // No conflict when nothing is open, when docId is "0", or when RoomControler.hasFlag150()
        // is false.
        if (docList == null || docList.size() == 0) {
            return false;
        }
        if ("0".equals(docId)) {
            return false;
        }
        if (!RoomControler.hasFlag150()) {
            return false;
        }

        // Walks newest first. If the requested file is reached before any exclusive document,
        // there is no conflict; otherwise the first exclusive document is a conflict. With
        // [X(exclusive), Y], asking for Y returns true and asking for X returns false.
        for (ShareDoc doc : docList) {
            if (doc.getFileId().equals(docId)) {
                return false;
            }
            if (doc.isExclusive()) {
                return true;
            }
        }
        // Second pass over the kit's shared documents: if the requested document is itself
        // exclusive while any local document is open, it is a conflict.
        List<ShareDoc> docList = GardaVexWhiteBoardKit.getInstance().getShareDocList();
        for (ShareDoc doc : docList) {
            if (!docId.equals(doc.getFileId())) {
                continue;
            }
            if (!doc.isExclusive()) {
                continue;
            }
            if (this.docList.size() <= 0) {
                continue;
            }
            return true;
        }
        return false;
    }


    public ArrayList<ShareDoc> getDocList() {
        return docList;
    }

    public ConcurrentHashMap<String, BaseMultiWhiteboard> getWhiteboards() {
        return whiteboards;
    }

    public void toggleVisibility() {
        // Flips as a group: if every non-default window is hidden, all are shown; otherwise all
        // are hidden. The base board stays as it is.
        setAllVisibility(!isAllHidden());
        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard baseMultiWhiteboard = whiteboards.get(key);
            if (baseMultiWhiteboard == null) {
                continue;
            }
            if ("default".equals(key)) {
                continue;
            }

            // Each non-default window is then minimized or reset by its own rule, whatever its new
            // visibility.
            baseMultiWhiteboard.minOrResetWindow();
        }

        stateType = "visibleToggle";
        // Read after the change, so the published flag reflects the new visibility.
        hideAll = isAllHidden();

        sendGlobalState(true);
    }

    public final boolean isAllHidden() {

        // Starts true, so an empty map or a map with only the base board counts as all hidden;
        // INVISIBLE and GONE both count as hidden.
        boolean hasHidden = true;

        Set<String> keys = whiteboards.keySet();
        for (String key : keys) {
            BaseMultiWhiteboard view = whiteboards.get(key);
            if (view == null) {
                continue;
            }
            if ("default".equals(key)) {
                continue;
            }

            if (view.getVisibility() == View.VISIBLE) {
                hasHidden = false;
                break;
            }
        }

        return hasHidden;
    }

    public final void sendGlobalState(boolean isFull) {

        // Four gates must pass in order: the class has started, the flag is set, the room role is
        // 0, and isFull is true; otherwise nothing is sent.
        if (!WBSession.classStarted) {
            return;
        }

        if (!RoomControler.hasFlag150()) {
            return;
        }

        if (RoomInfo.getInstance().getRoomRole() != 0) {
            return;
        }

        try {

            if (!isFull) {
                return;
            }

            // The payload looks like
            // {"type":"sort","instanceId":"w1","hideAll":false,"sort":["w2","w1"]}, where sort
            // comes from buildSortJson.
            JSONObject object = new JSONObject();
            object.put("type", stateType);
            object.put("instanceId", instanceId);
            object.put("hideAll", hideAll);
            JSONArray jstr = buildSortJson();
            object.put("sort", jstr);
            String objStr = object.toString();

            // The message id and name are both the fixed string, and the message goes to everyone
            // except the sender.
            String msgId = "MoreWhiteboardGlobalState";
            String name = msgId;
            String sendTo = MsgType.__allExceptSender.name();
            GardaVexRoomManage.getInstance().publishMessageNoExtra(
                    msgId, name, sendTo, objStr,
                    true, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理白板管理对象
     */
    public void clearInstance() {
        // Only the static reference and the callback are cleared; the maps, lists and views held
        // by this object stay in place.
        if (instance != null) {
            instance = null;
        }

        if (stateCallBack != null) {
            stateCallBack = null;
        }
    }

}
