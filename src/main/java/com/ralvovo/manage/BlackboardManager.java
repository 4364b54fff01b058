/*
 * Singleton that owns the small-blackboard view inside a host FrameLayout and routes room messages
 * to it. init must supply the context and container before showBoard can create the
 * BlackboardView. handleStateMessage turns a state 2 message into showBoard followed by
 * dispenseBoard. Dispense, upload and recycle calls that arrive while no view exists are stored in
 * pendingActions by type, and flushPending replays them as soon as showBoard creates the view.
 */
package com.ralvovo.manage;

import android.content.Context;
import android.widget.FrameLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.viewUi.BaseMultiWhiteboard;
import com.ralvovo.viewUi.BlackboardView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BlackboardManager {

    public static BlackboardManager instance;

    public FrameLayout container;

    public Context context;

    public BaseMultiWhiteboard whiteboard;

    public BlackboardState state = BlackboardState.NONE;

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads arriving
     * together do not both create one.
     */
    public static BlackboardManager getInstance() {
        if (instance == null) {
            synchronized (BlackboardManager.class) {
                if (instance == null) {
                    instance = new BlackboardManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * 切换指令传参处理版
     */
    public void switchUserByPeer(JSONObject json) {
        String peerId = Tools.optNullableString(json, "peerId");
        switchUser(peerId);
    }

    /**
     * 切换用户
     */
    public void switchUser(String peerId) {
        // The casts here and below rely on whiteboard being the BlackboardView that showBoard
        // creates.
        if (null != whiteboard) {
            ((BlackboardView) whiteboard).switchUser(peerId);
        }
    }

    public BlackboardState getState() {
        return state;
    }

    public void release() {
        if (null != whiteboard) {
            // The view is detached from the container before its own release; state returns to
            // NONE only when a view existed.
            container.removeView(whiteboard);
            whiteboard.release();
            state = BlackboardState.NONE;
            whiteboard = null;
        }
    }

    public void destroy() {
        // The static pendingActions map is not cleared here, so queued actions survive destroy and
        // reach the next view created.
        release();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 处理小黑板状态消息
     */
    public void handleStateMessage(JSONObject param, String peerId, boolean isVoice) {
        // Nothing changes if the local user is not known yet. State 1 prepares, 2 dispenses and 3
        // recycles. Any other value changes nothing except the patrol list refresh below.
        RoomUser myself = RoomInterface.getInstance().getMySelf();
        if (myself == null) return;
        int itemState = param.optInt("state");
        switch (itemState) {
            case 1:
                state = BlackboardState.PREPARE;
                break;
            case 2:
                // A missing x or y is read as NaN, the default of optDouble, and a missing scale
                // is read as 1.
                double x = param.optDouble("x");
                double y = param.optDouble("y");
                double scale = param.optDouble("scale", 1f);
                String itemImg = Tools.optNullableString(param, "imageUrl");
                state = BlackboardState.DISPENSE;
                // The board is shown for the local user before dispensing, so the view exists and
                // the dispense goes straight to it rather than to the queue.
                showBoard(myself.peerId);
                dispenseBoard(peerId, itemImg, x, y, scale);
                break;
            case 3:
                state = BlackboardState.RECYCLE;
                String img = Tools.optNullableString(param, "imageUrl");
                // Only a voice message creates the view here; otherwise recycleBoard either
                // reaches an existing view or queues the image.
                if (isVoice) {
                    showBoard(myself.peerId);
                }
                recycleBoard(img);
                break;
        }
        // The hidden (patrol) role watches the boards from the list: its teacher controls go.
        if (myself.role == RoomUser.ROLE_TYPE_HIDDEN) {
            notifyBlackboardInList();
        }


    }

    /**
     * 回收小黑板
     */
    public void recycleBoard(String img) {
        if (whiteboard != null) {
            ((BlackboardView) whiteboard).recycleSmallBlackBoard(img);
        } else {
            // Queued as type 3; a later recycle before the view exists replaces this one, because
            // the map holds one entry per type.
            enqueue(3, new Object[]{img});
        }
    }


    /**
     * 小黑板视图创建前缓存的操作，按类型存储参数
     */
    public static Map<Integer, Object[]> pendingActions = new HashMap<>();

    /**
     * Replays each stored action by its type and removes it. showBoard calls this right after
     * setting whiteboard, so the replayed calls reach the view instead of being queued again.
     * Arrays are unpacked in the order enqueue stored them, for type 1 as peerId, image, x, y,
     * scale. Any exception is printed, and the failing entry and any after it stay queued.
     */
    public final void flushPending() {
        synchronized (BlackboardManager.class) {
            try {
                Set<Integer> keys = pendingActions.keySet();
                Iterator<Integer> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    Integer dirty = iterator.next();
                    Object[] datas = pendingActions.get(dirty);
                    if (null != datas && datas.length != 0) {
                        switch (dirty) {
                            case 1:
                                dispenseBoard((String) datas[0], (String) datas[1], (double) datas[2], (double) datas[3], (double) datas[4]);
                                break;
                            case 2:
                                uploadImage((String) datas[0], (String) datas[1]);
                                break;
                            case 3:
                                recycleBoard((String) datas[0]);
                                break;
                        }
                    }
                    // Removing through the iterator keeps the key-set iteration valid.
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 通知UI刷新列表
     */
    public void notifyBlackboardInList() {
        if (null != whiteboard) {
            ((BlackboardView) whiteboard).blackboardInList();
        }
    }

    /**
     * 上传相册图片
     */
    public void uploadImage(String localPath, String remoteUrl) {
        if (whiteboard != null) {
            ((BlackboardView) whiteboard).uploadBlackboardImg(localPath, remoteUrl);
        } else {
            enqueue(2, new Object[]{localPath, remoteUrl});
        }
    }

    /**
     * 设置小黑板照片传参重载
     */
    public void setImageFromJson(JSONObject param) {
        String peerId = Tools.optNullableString(param, "peerId");
        String imgUrl = Tools.optNullableString(param, "imageUrl");
        setImage(peerId, imgUrl);
    }

    /**
     * 主动结束小黑板
     */
    public void resetToSmallBoard() {
        // Drops the local view first. It then closes the primary whiteboard, with gaveUp true only
        // when the local user is a teacher, and removes the board named "small-black-board" from
        // the whiteboard kit.
        release();
        boolean gaveUp = RoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER;
        MultiWhiteboardManager.getInstance().closePrimaryWhiteboard(gaveUp);
        GardaVexWhiteBoardKit.getInstance().removeBoard("small-black-board");
    }

    public void showBoard(String peerId) {
        // A view is created only once and only after init has set the context; it is added last,
        // so it draws above the container's other children.
        if (whiteboard == null && context != null) {
            whiteboard = new BlackboardView(context, "small-black-board");
            container.addView(whiteboard, container.getChildCount());
            ((BlackboardView) whiteboard).setBlackboardParentView(container);
            MultiWhiteboardManager.getInstance().setPrimaryWhiteboard(whiteboard);
            whiteboard.setShowPageBean(DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, true);
            // Runs after the view is assigned so that queued actions are delivered to it.
            flushPending();
        }
        // Runs on every call, so an existing board just switches to the given user.
        if (whiteboard != null) {
            ((BlackboardView) whiteboard).setCurrentUser(peerId);
        }
    }

    /**
     * 分发小黑板
     */
    public void dispenseBoard(String peerId, String img, double tranX, double tranY, double tranScale) {
        if (whiteboard != null) {
            ((BlackboardView) whiteboard).dispenseSmallBlackBoard(peerId, img, tranX, tranY, tranScale);
        } else {
            enqueue(1, peerId, img, tranX, tranY, tranScale);
        }
    }

    /**
     * 设置小黑板照片动作
     */
    public void setImage(String peerId, String imgUrl) {
        // Unlike dispense, upload and recycle, this call is not queued: with no view the image is
        // dropped.
        if (whiteboard != null) {
            ((BlackboardView) whiteboard).setSmallBlackBoardImage(peerId, imgUrl);
        }
    }

    /**
     * 设置小黑板私有音频状态
     */
    public void setVoiceState(boolean onOff) {
        if (null != whiteboard) {
            ((BlackboardView) whiteboard).setPrivateVoiceState(onOff);
        }
    }

    /**
     * Stores the arguments under their action type and replaces any earlier entry of that type.
     * The doubles are boxed here and unboxed by the casts in flushPending.
     */
    public final void enqueue(int type, Object... params) {
        synchronized (BlackboardManager.class) {
            if (pendingActions == null) {
                pendingActions = new HashMap<>();
            }
            pendingActions.put(type, params);
        }

    }
}
