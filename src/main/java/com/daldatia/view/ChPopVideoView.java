/*
 * Shows a floating, draggable column of video tiles next to a controller strip on the right edge,
 * mirroring the views in a caller-supplied origin map. The controller reports a selection type: 0
 * hides the tiles, 1 shows teacher tiles only, and any other value shows every tile.
 * updatePopVideoItems and addPopVideo create new CHVideoView copies in mPopVideoItems, and teacher
 * entries also go into mTeacherVideoViewItems as the same view objects. Each change calls
 * layoutVideoContainer before layoutVideo, because the second method reads the tile size the first
 * one computes; layoutVideo then places and plays the tiles, and changeVideoState refreshes each
 * tile from the room user. Touching a tile either drags the container or, on release without
 * movement, opens the tools popup.
 */
package com.daldatia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 视频弹窗
 */

public class ChPopVideoView extends FrameLayout implements View.OnTouchListener, CHPopVideoControllerView.OnPopVideoControllerListener {
    /**
     * 容器顶部、底部边距
     */
    public int mContainerMargin;
    /**
     * 容器右部边距
     */
    public int mContainerRightMargin;
    /**
     * 视频边距
     */
    public int mVideoMargin;
    /**
     * 每列最多显示视频个数
     */
    public static final int MAX_VIDEO_LINE_NUM = 6;
    /**
     * Caller's map, stored by reference in showPopVideoLayout and re-read by updatePopVideoItems;
     * while it is still the initial empty map, that sync adds nothing.
     */
    public Map<String, CHVideoView> mOriginVideoItems = new HashMap<>();
    /**
     * Tiles this panel owns and plays, keyed the same way as the origin map; these are separate
     * views from the origin ones.
     */
    public Map<String, CHVideoView> mPopVideoItems = new HashMap<>();
    /**
     * 显示的老师视频
     */
    public Map<String, CHVideoView> mTeacherVideoViewItems = new HashMap<>();
    /**
     * 视频个数选择1:老师，2:所有
     */
    public int mSelectType = 1;
    public Context mContext;
    public CHPopVideoControllerView mControllerView;
    public FrameLayout mVideoContainer;
    /**
     * Touch-down position relative to the touched tile; each move is measured against it.
     */
    public float mDownX;
    public float mDownY;
    /**
     * Set by the first move with a non-zero offset; while set, releasing the finger does not open
     * the tools popup.
     */
    public boolean mIsMove;
    public int mDx;
    public int mDy;
    /**
     * Tile size worked out by layoutVideoContainer and applied to each tile by layoutVideo.
     */
    public int mVideoHeight;
    public int mVideoWidth;


    public ChPopVideoView(@NonNull Context context) {
        this(context, null);
    }

    public ChPopVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so init runs exactly once for every way the view is
     * built.
     */
    public ChPopVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();

    }

    /**
     * 创建视频小窗口
     *
     * @param peerId   用户Uid
     * @param nickName 用户昵称
     * @param sourceId 视频源ID
     * @param role     用户角色
     * @param streamId 视频流ID
     * @return CHVideoView 视频
     */
    @SuppressLint("ClickableViewAccessibility")
    private CHVideoView createVideoView(String peerId, String nickName, String sourceId,int role, String streamId) {
        // Builds a fresh view rather than reusing the origin view, so one stream can be shown both
        // here and in its original place. The source id is stored only after passing through
        // Tools.getValueAfterColon, and changeVideoState later uses that stored value to look up
        // the camera.
        CHVideoView videoView = new CHVideoView(mContext);
        videoView.setName(nickName);
        videoView.setPeerId(peerId);
        videoView.setSourceId(Tools.getValueAfterColon(sourceId));
        videoView.setRole(role);
        videoView.setStreamId(streamId);
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        // All tiles share this class's onTouch, which handles both dragging and the tap that opens
        // the tools popup.
        videoView.setOnTouchListener(this);
        return videoView;
    }

    private void init() {
        mControllerView = new CHPopVideoControllerView(mContext);
        mControllerView.setPopVideoLayoutListener(this);
        addView(mControllerView);

        int controllerWidth = (int) mContext.getResources().getDimension(R.dimen.dp_30);
        mContainerMargin = (int) mContext.getResources().getDimension(R.dimen.dp_10);
        mContainerRightMargin = (int) mContext.getResources().getDimension(R.dimen.dp_50);

        mVideoMargin = (int) mContext.getResources().getDimension(R.dimen.dp_2);
        // The cast only works after addView, which supplies FrameLayout params; before that call
        // getLayoutParams has nothing to return.
        LayoutParams layoutParams = (LayoutParams) mControllerView.getLayoutParams();
        layoutParams.width = controllerWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        mControllerView.setLayoutParams(layoutParams);

        // The container is added after the controller, so FrameLayout draws it above the
        // controller strip. It stays GONE until layoutVideoContainer finds tiles to show.
        mVideoContainer = new FrameLayout(mContext);
        mVideoContainer.setVisibility(GONE);
        addView(mVideoContainer);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every action, so a tile consumes the whole gesture. ACTION_UP,
        // ACTION_CANCEL and any other action all fall into the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // getX is relative to the tile, and the tile moves with the container, so each
                // move adds the offset from the down point to the container's current margins.
                mDx = (int) (moveX - mDownX);
                mDy = (int) (moveY - mDownY);
                // Any offset of even one pixel counts as a drag, so a tap that jitters while
                // pressed does not open the popup.
                if (Math.abs(mDx) > 0 || Math.abs(mDy) > 0) {
                    mIsMove = true;
                    moveVideoContainer();
                }
                break;

            default:
                if (v instanceof CHVideoView && !mIsMove) {
                    //弹出工具窗口
                    showToolsPop((CHVideoView) v);
                }
                // Resets the drag state so the next gesture starts out as a tap.
                mDx = 0;
                mDy = 0;
                mIsMove = false;
                break;
        }
        return true;
    }


    /**
     * 移动视频所在的容器
     */
    private void moveVideoContainer() {
        // The container uses END gravity, so rightMargin sets its x position; the left and bottom
        // values are derived to match. Example: screen 1000 wide, container 300, rightMargin 80,
        // mDx 60 gives right 20 and left 680; with a right margin floor of 50, the clamp changes
        // these to right 50 and left 650.
        int screenWidth = ClassSizeInfo.getInstance().getScreenWidth();
        int screenHeight = ClassSizeInfo.getInstance().getScreenHeight();
        LayoutParams layoutParams = (LayoutParams) mVideoContainer.getLayoutParams();
        int containerWidth = mVideoContainer.getWidth();
        int containerHeight = mVideoContainer.getHeight();
        int containerTop = layoutParams.topMargin + mDy;
        int containerBottom = (screenHeight - containerHeight) - containerTop;
        int containerRight = layoutParams.rightMargin - mDx;
        int containerLeft = (screenWidth - containerWidth) - containerRight;

        if (containerLeft <= 0) {
            containerRight = screenWidth - containerWidth;
            containerLeft = 0;
        }
        // This check runs after the left-edge check, so when both apply the right-margin floor
        // wins.
        if (containerRight <= mContainerRightMargin) {
            containerLeft = screenWidth - mContainerRightMargin - containerWidth;
            containerRight = mContainerRightMargin;
        }
        if (containerTop <= 0) {
            containerBottom = screenHeight - containerHeight;
            containerTop = 0;
        }
        // This runs after the top check, so the bottom edge wins when the container is taller than
        // the screen. The height here comes from the screen height, while layoutVideoContainer
        // sizes from the content height.
        if (containerBottom <= 0) {
            containerBottom = 0;
            containerTop = screenHeight - containerHeight;
        }

        layoutParams.leftMargin = containerLeft;
        layoutParams.topMargin = containerTop;
        layoutParams.rightMargin = containerRight;
        layoutParams.bottomMargin = containerBottom;

        mVideoContainer.setLayoutParams(layoutParams);

    }

    /**
     * Re-reads the user from RoomInterface and applies mic, camera, network, background, pen
     * colour, gift and mirror state in turn. It returns early if either user is unknown or the
     * tile is null.
     */
    private void changeVideoState(CHVideoView videoView, String peerId) {
        RoomUser me = RoomInterface.getInstance().getMySelf();
        RoomUser roomUser = RoomInterface.getInstance().getUser(peerId);
        if (me == null || roomUser == null || videoView == null) {
            return;
        }
        // 语音无法操作提示
        if (Build.VERSION.SDK_INT < 23) {
            // Shown only on tiles of other users whose role is not 0.
            if (!roomUser.peerId.equals(me.peerId) && roomUser.role != 0){
                videoView.showLowVersionState();
            }
        }

        //音频
        int afail = roomUser.mic.afail;
        // A zero afail refreshes the mic from the user; any other value is passed to
        // setAFailStatus.
        if (afail == 0) {
            videoView.onChangeMic(roomUser);
        } else {
            videoView.setAFailStatus(afail);
        }

        //视频
        RoomUser.CameraInfo cameraInfo = roomUser.mCameraInfos.get(videoView.getSourceId());
        if (cameraInfo != null) {
            int vfail = cameraInfo.vfail;
            int vMute = cameraInfo.mute;
            if (vMute==0){
                videoView.hidePlaceHolder();
            }else {
                videoView.showClassCameraClose();
                videoView.hideLoadData();
            }

            if (vfail == 0) {
                videoView.hideVideoStatus();
            } else {
                videoView.setVFailStatus(vfail);
                videoView.hideLoadData();
            }
        }

        //网络不给力
        if (roomUser.properties.containsKey("medialinebad")){
            videoView.setNetBadVisibility(Tools.toBoolean(roomUser.properties.get("medialinebad")) ? View.VISIBLE : View.GONE);
        }

        //背景
        if (roomUser.properties.containsKey("isInBackGround")){

            // The background tip is shown only for role 2, but returning to the foreground hides
            // it for any role.
            if (Tools.toBoolean(roomUser.properties.get("isInBackGround"))) {
                if (roomUser.role == 2){
                    videoView.setHome(mContext.getResources().getString(R.string.home_key_tips));
                }

            } else {
                videoView.hideHome();
            }
        }
        //画笔颜色
        String penColor = (String) roomUser.properties.get("primaryColor");
        if (!TextUtils.isEmpty(penColor)){
            boolean isDraw = Tools.toBoolean(roomUser.properties.get("candraw"));
            if (isDraw){

                videoView.setPenColor(penColor);
            }
        }
        // Roles 0, 1 and 5 have their gift count hidden. Other roles show the count, or 0 when the
        // property is missing.
        if(!(roomUser.role == 0 || roomUser.role == 1 ||roomUser.role == 5)){
            if(roomUser.properties.containsKey("giftnumber")){
                videoView.setGift(String.valueOf(Tools.toInt(roomUser.properties.get("giftnumber"))));
            } else {
                videoView.setGift(String.valueOf(0));
            }
        } else {
            videoView.hideGift();
        }

        if (roomUser.properties.containsKey("isVideoMirror")) {
            boolean mirror = Tools.toBoolean(roomUser.properties.get("isVideoMirror"));
            videoView.mSurfaceView.setMirror(mirror);
        }

    }


    /**
     * 移除弹框
     *
     * @param peerId 视频键
     */
    public void removePopVideo(String peerId) {
        // Until class begins, every public entry point hides the whole panel.
        if (!RoomSession.classBegun) {
            setVisibility(GONE);
            return;
        }

        // While the panel is hidden the maps are left unchanged; showPopVideoLayout rebuilds them
        // later anyway.
        if (!isVisibility()) {
            return;
        }

        if (mPopVideoItems == null || mPopVideoItems.size() == 0) {
            return;
        }
        setVisibility(VISIBLE);
        // Entries whose key equals peerId are removed from both maps. Their views are stopped
        // here; layoutVideo clears the container.
        Iterator<String> iterator = mPopVideoItems.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(peerId)) {
                CHVideoView removedView = mPopVideoItems.get(key);
                if (removedView != null) {
                    removedView.unPlayVideo(removedView.getPeerId());
                }
                iterator.remove();
            }
        }
        // Teacher entries are the same view objects as the pop entries just stopped, so they are
        // only dropped from the map here.
        iterator = mTeacherVideoViewItems.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(peerId)) {
                iterator.remove();
            }
        }
        // The container is resized first, because layoutVideo reads the tile size it sets.
        layoutVideoContainer();
        layoutVideo();
    }

    /**
     * 添加弹框
     *
     * @param videoView 视频
     */
    public void addPopVideo(String sourceId, RoomUser user, CHVideoView videoView) {
        if (!RoomSession.classBegun) {
            setVisibility(GONE);
            return;
        }
        if (TextUtils.isEmpty(sourceId) || user == null || videoView == null) {
            return;
        }
        // Falls back to peerId + ":video:" + the part of sourceId after the colon. Example: peer
        // "p1" and source "a:cam1" give "p1:video:cam1".
        String streamId = videoView.getStreamId();
        if (TextUtils.isEmpty(streamId)) {
            String videoKey = user.peerId +":video:"+ Tools.getValueAfterColon(sourceId);
            streamId = videoKey;
        }
        // An existing tile is reused and only gets the new stream id, so repeated adds do not
        // create duplicates.
        CHVideoView chVideoView = mPopVideoItems.get(sourceId);
        if (chVideoView != null) {
            chVideoView.setStreamId(streamId);
        } else {
            chVideoView = createVideoView(user.peerId ,user.nickName, sourceId, user.role, streamId);
            mPopVideoItems.put(sourceId, chVideoView);
        }

        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            CHVideoView teacherVideoView = mTeacherVideoViewItems.get(sourceId);
            if (teacherVideoView != null) {
                teacherVideoView.setStreamId(streamId);
            } else {
                // Stores the same view object as in mPopVideoItems, so stopping one stops the
                // other.
                mTeacherVideoViewItems.put(sourceId, chVideoView);
            }
        }


        // The maps are updated even while the panel is hidden; layout and playback happen only
        // when it is visible.
        if (!isVisibility()) {
            return;
        }
        setVisibility(VISIBLE);
        layoutVideoContainer();
        layoutVideo();

    }

    /**
     * 刷新弹框并更新对应视频的状态
     *
     * @param videoView 视频
     */
    public void changePopVideoState(CHVideoView videoView) {
        if (videoView == null || TextUtils.isEmpty(videoView.getPeerId())) {
            return;
        }
        String videoId = videoView.getVideoId();
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // Syncs from the origin map and relays out even while hidden; only the per-user state
        // refresh needs the panel to be visible.
        updatePopVideoItems();
        layoutVideoContainer();
        layoutVideo();
        if (!isVisibility()) {
            return;
        }
        // If no tile is stored under videoId, the get returns null and changeVideoState returns
        // without doing anything.
        changeVideoState(mPopVideoItems.get(videoId), videoView.getPeerId());
    }

    /**
     * 展示弹框
     *
     * @param originVideoItems 原始视频控件集合
     */
    public void showPopVideoLayout(Map<String, CHVideoView> originVideoItems) {
        if (!RoomSession.classBegun) {
            setVisibility(GONE);
            return;
        }
        if (!isVisibility()) {
            return;
        }
        setVisibility(VISIBLE);
        mOriginVideoItems = originVideoItems;
        // Stops the old tiles before the maps are cleared, so discarded views do not keep playing.
        unPlayVideo();
        mPopVideoItems.clear();
        mTeacherVideoViewItems.clear();
        updatePopVideoItems();
        layoutVideoContainer();
        layoutVideo();
    }

    /**
     * 布局视频所在容器
     */
    private void layoutVideoContainer() {
        int videoSize = mPopVideoItems.size();
        int teacherVideoSize = mTeacherVideoViewItems.size();
        // Both the hidden type 0 and an empty map collapse the container.
        if (mSelectType == 0 || videoSize == 0) {
            mVideoContainer.setVisibility(GONE);
            return;
        }
        mVideoContainer.setVisibility(VISIBLE);

        int width = 0;
        int height = 0;
        int screenHeight = ClassSizeInfo.getInstance().getContentHeight();

        int roomWidth = RoomInfo.getInstance().getVideoWidth();
        int roomHeight = RoomInfo.getInstance().getVideoHeight();

        int videoContainerHeight = screenHeight - 2 * mContainerMargin;
        // Fits six rows and five gaps into the usable height. Example: content height 1100, margin
        // 10 and gap 2 give (1080 - 10) / 6 = 178.
        mVideoHeight = (videoContainerHeight - mVideoMargin * (MAX_VIDEO_LINE_NUM - 1)) / MAX_VIDEO_LINE_NUM;

        // Keeps the room's video aspect ratio using integer arithmetic; RoomInfo's video height
        // must be non-zero. Example: 178 at 4:3 gives 712 / 3 = 237.
        mVideoWidth = (int) (mVideoHeight * roomWidth / roomHeight);
        if (mSelectType == 1) {

            width = mVideoWidth;
            // Teacher tiles are stacked in one column; Math.max keeps the gap term at zero when
            // there are no teachers, which gives height 0.
            height = mVideoHeight * teacherVideoSize + mVideoMargin * Math.max(teacherVideoSize - 1, 0);

        } else {
            if (videoSize > MAX_VIDEO_LINE_NUM) {
                // Adds a column for each further group of up to six videos. Example: 8 videos give 174 * 2
                // + 2 = 350.
                width = mVideoWidth * ((videoSize - 1) / MAX_VIDEO_LINE_NUM + 1) + mVideoMargin * ((videoSize - 1) / MAX_VIDEO_LINE_NUM);
            } else {
                width = mVideoWidth;
            }
            // Beyond six tiles the container takes the full usable height; otherwise it stacks
            // them. Example: 4 tiles of 178 with gap 2 give 718.
            if (videoSize > MAX_VIDEO_LINE_NUM) {
                height = screenHeight - 2 * mContainerMargin;
            } else {
                height = mVideoHeight * videoSize + mVideoMargin * (videoSize - 1);
            }
        }
        LayoutParams layoutParams = (LayoutParams) mVideoContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Resetting these margins moves the container back to the top right on every relayout,
        // discarding any drag.
        layoutParams.topMargin = mContainerMargin;
        layoutParams.rightMargin = mContainerRightMargin;
        layoutParams.gravity = Gravity.END;
        mVideoContainer.setLayoutParams(layoutParams);

    }

    /**
     * Returns the panel to its initial state; type 1 matches the field's default.
     */
    public void dismiss() {
        unPlayVideo();
        if (mTeacherVideoViewItems.size() > 0) {
            for (CHVideoView videoView : mTeacherVideoViewItems.values()) {
                if (videoView == null) {
                    continue;
                }
                videoView.unPlayVideo(videoView.getPeerId());
            }
            mTeacherVideoViewItems.clear();
        }

        mVideoContainer.removeAllViews();
        mVideoContainer.setVisibility(GONE);
        mControllerView.reset();
        mPopVideoItems.clear();
        mSelectType = 1;
    }

    /**
     * 布局视频
     */
    private void layoutVideo() {
        //未选择或没有视频时停止播放
        if (mSelectType == 0 || mPopVideoItems.size() == 0) {
            // Teacher tiles are stopped separately here as well as through unPlayVideo.
            unPlayVideo();
            if (mTeacherVideoViewItems.size() > 0) {
                for (CHVideoView videoView : mTeacherVideoViewItems.values()) {
                    videoView.unPlayVideo(videoView.getPeerId());
                }
            }
            mVideoContainer.removeAllViews();
            return;
        }
        // With type 1 and no teachers, neither branch runs; the container keeps its children, but
        // layoutVideoContainer has already given it zero height.
        if (mSelectType == 1 && mTeacherVideoViewItems.size() > 0) {

            // Clearing first detaches every tile, so addView can take views that were children of
            // this container before.
            mVideoContainer.removeAllViews();
            int lineIndex = 0;
            for (CHVideoView videoView : mTeacherVideoViewItems.values()) {

                mVideoContainer.addView(videoView);
                LayoutParams layoutParams = (LayoutParams) videoView.getLayoutParams();
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                layoutParams.width = mVideoWidth;
                layoutParams.height = mVideoHeight;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = lineIndex * (mVideoHeight + mVideoMargin);
                videoView.setLayoutParams(layoutParams);

                lineIndex++;
                playVideo(videoView);
            }
        } else if (mSelectType == 2) {
            mVideoContainer.removeAllViews();
            int lineIndex = 0;
            // Follows HashMap iteration order, so a tile's position is not tied to when it was
            // added.
            for (String sourceId : mPopVideoItems.keySet()) {
                CHVideoView videoView = mPopVideoItems.get(sourceId);
                if (videoView == null) {
                    return;
                }
                mVideoContainer.addView(videoView);
                LayoutParams layoutParams = (LayoutParams) videoView.getLayoutParams();
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                layoutParams.width = mVideoWidth;
                layoutParams.height = mVideoHeight;
                // Fills each column top to bottom, then starts a new column further left because
                // gravity is END. Example: index 7 goes to row 1, column 1, so both margins equal
                // one tile plus one gap.
                layoutParams.topMargin = (lineIndex % MAX_VIDEO_LINE_NUM) * (mVideoHeight + mVideoMargin);
                layoutParams.rightMargin = (lineIndex / MAX_VIDEO_LINE_NUM) * (mVideoWidth + mVideoMargin);
                videoView.setLayoutParams(layoutParams);

                lineIndex++;
                playVideo(videoView);
            }
        }

    }

    /**
     * 播放视频
     *
     * @param videoView 视频视图
     */
    private void playVideo(CHVideoView videoView) {
        if (videoView == null) {
            return;
        }
        // Hides the placeholder and loading indicator before playing; the changeVideoState call
        // after it may show the camera-closed image again for a muted camera.
        videoView.hidePlaceHolder();
        videoView.hideLoadData();
        videoView.playVideo(videoView.getPeerId());
        //刷新音视频及属性状态
        changeVideoState(videoView, videoView.getPeerId());
    }

    /**
     * 显示工具窗口
     *
     * @param videoView 视频
     */
    private void showToolsPop(CHVideoView videoView) {
        RoomUser me = RoomInterface.getInstance().getMySelf();
        if (me == null || videoView == null) {
            return;
        }
        // Teachers get the self popup on teacher tiles and the control popup on student tiles.
        // Students get a popup only on their own tile, and other roles get nothing.
        if (me.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (videoView.getRole() == RoomUser.ROLE_TYPE_TEACHER) {
                CHToolsPopupWindow.getInstance().showTeacherSelfPopup(videoView, true, 0);
            } else if (videoView.getRole() == RoomUser.ROLE_TYPE_STUDENT) {
                CHToolsPopupWindow.getInstance().showTeacherControlPopup(videoView, true, 0);
            }
        } else if (me.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (videoView.getPeerId().equals(me.peerId)) {
                CHToolsPopupWindow.getInstance().showStuPopup(videoView, true);
            }
        }

    }


    /**
     * 取消播放视频
     */
    private void unPlayVideo() {
        // Stops only the tiles in mPopVideoItems; callers stop teacher tiles separately where
        // needed.
        for (String sourceId : mPopVideoItems.keySet()) {
            CHVideoView videoView = mPopVideoItems.get(sourceId);
            if (videoView != null) {
                videoView.unPlayVideo(videoView.getPeerId());
            }
        }
    }

    /**
     * 更新视频弹框各集合子项
     */
    private void updatePopVideoItems() {
        // Merges rather than rebuilds: it adds missing keys and refreshes stream ids, but never
        // drops entries that have left the origin map.
        for (String key : mOriginVideoItems.keySet()) {
            CHVideoView originVideoView = mOriginVideoItems.get(key);
            if (originVideoView == null) {
                continue;
            }
            int role = originVideoView.getRole();
            String peerId = originVideoView.getPeerId();
            String streamId = originVideoView.getStreamId();
            String nickName = originVideoView.getNickName();
            CHVideoView clickedVideoView = mPopVideoItems.get(key);
            if (clickedVideoView != null) {
                clickedVideoView.setStreamId(streamId);
            } else {
                clickedVideoView = createVideoView(peerId, nickName, key, role, streamId);
                mPopVideoItems.put(key, clickedVideoView);
            }
            if (role == RoomUser.ROLE_TYPE_TEACHER) {
                CHVideoView teacherVideoView = mTeacherVideoViewItems.get(key);
                if (teacherVideoView != null) {
                    teacherVideoView.setStreamId(streamId);
                } else {
                    mTeacherVideoViewItems.put(key, clickedVideoView);
                }
            }
        }
    }

    /**
     * 更新音量
     *
     * @param videoView 视频
     * @param volume    音量
     */
    public void updateVolume(CHVideoView videoView, int volume) {
        if (videoView == null || TextUtils.isEmpty(videoView.getPeerId())) {
            return;
        }
        String videoId = videoView.getVideoId();
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        CHVideoView clickedVideoView = mPopVideoItems.get(videoId);
        RoomUser roomUser = RoomInterface.getInstance().getUser(videoView.getPeerId());
        if (roomUser == null || clickedVideoView == null) {
            return;
        }
        // Maps the volume into three levels: 0 to 50 gives 1, 51 to 100 gives 2, and 101 to 255
        // gives 3 (for example, 80 gives 2). Negative values give 1, and values above 255 leave
        // the level unchanged.
        if (volume <= 50) {
            clickedVideoView.setMicVolume(1);
        } else if (volume <= 100) {
            clickedVideoView.setMicVolume(2);
        } else if (volume <= 255) {
            clickedVideoView.setMicVolume(3);
        }
    }

    /**
     * 判断弹框是否处理显示状态
     *
     * @return 弹框是否显示
     */
    public boolean isVisibility() {
        // Only VISIBLE counts; INVISIBLE and GONE both return false, which makes add, remove and
        // show skip their layout.
        return getVisibility() == VISIBLE;
    }

    /**
     * Called by the controller view when the user picks a type; the container is sized first
     * because layoutVideo reads the tile size.
     */
    @Override
    public void selectPopVideoType(int type) {
        mSelectType = type;
        layoutVideoContainer();
        layoutVideo();
    }

    public void updateIvGroupStatus(String sourceId, int isGroup) {
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        CHVideoView videoView = mPopVideoItems.get(sourceId);
        if (videoView == null) {
            return;
        }
        // Values other than 0, 1 and 2 are ignored.
        if (isGroup == 0) {
            videoView.hideVideoGroup();
        } else if (isGroup == 1) {
            videoView.setVideoGroupDiscuss();
        } else if (isGroup == 2) {
            videoView.setVideoGroupPrivateChat();
        }
    }

}
