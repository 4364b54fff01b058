/*
 * Runs a one-to-one classroom screen with one teacher tile, one student tile, a whiteboard, chat
 * and the class tool popups. initUi sizes everything from ClassSizeInfo, creates both CHVideoView
 * tiles and registers this activity as the listener for the whiteboard session, the chat, the room
 * controller and the tools popup. After that, room callbacks (connection, join and leave,
 * published and deleted messages, user property changes, media frames and media-file status)
 * rebind the tiles, switch between five layout modes and show or hide the screen-share, movie and
 * class-video fragments. Those handlers share the fields layoutMode, whiteboardZoomed,
 * nestedLayout, the answer fields and the two tiles, so the layout methods depend on those fields
 * being set first. Media handling splits on RoomControler.hasFlag150(): when it is true, streams
 * go to MultiWhiteboardManager under a "docModule_" plus fileid key, and otherwise the activity
 * hosts fragments in videoContainer itself.
 */
package com.daldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.utils.Tool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.base.BaseActivityCH;
import com.daldatia.bean.MessageBean;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.CHClassMovieFragment;
import com.daldatia.fragment.CHClassVideoFragment;
import com.daldatia.fragment.CHEditLocalVideoFragment;
import com.daldatia.fragment.ScreenFragment;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SetRoomInfo;
import com.daldatia.popupwindow.AnswerPopupWindow;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.view.CHLoading;
import com.daldatia.view.CHMp3Controller;
import com.daldatia.view.CHPreloadView;
import com.daldatia.view.ChPopVideoView;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.barview.ActionbarCH;
import com.daldatia.view.barview.CHChatView;
import com.daldatia.view.barview.ClassBeginView;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.theme.ThemeListener;
import com.quabetra.theme.ThemeManager;
import com.quabetra.theme.ThemeUtils;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.OnSessionToViewListener;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.paintview.CHDrawView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * The activity implements every listener interface it registers itself with, so whiteboard, chat,
 * controller, tool, skin, edit-video and session callbacks all arrive at this one object and act
 * on the same fields.
 */
public class OneToOneActivity extends BaseActivityCH implements IWBStateCallBack, UploadPhotoListener, CHChatView.OnChatListener, AnswerPopupWindow.PopShowInterface, OnWidgetClickListener, RoomControllerView.OnRoomControllerListener, ThemeListener.CHSkinCustomOptionListener, CHEditLocalVideoFragment.OnEditLocalVideoListener, OnSessionToViewListener {
    public RoomControllerView roomController;
    public CHVideoView teacherView;//老师视频
    public CHVideoView studentView;//学生视频
    /**
     * Rebuilt from scratch by showPopVideos under keys of the form peerId + ":" + sourceId, and
     * read by refreshPopVideos with the same key shape. A key built any other way finds no tile.
     */
    public volatile ConcurrentHashMap<String, CHVideoView> videoViews = new ConcurrentHashMap<>();
    public CHClassVideoFragment classVideoFragment;
    public ScreenFragment screenFragment;
    public CHClassMovieFragment movieFragment;
    public CHEditLocalVideoFragment editVideoFragment;
    public CHChatView chatView;
    public ChPopVideoView popVideoView;//大视频
    /**
     * Flipped by onMsg on each press of the message button and cleared again by resetState.
     */
    public boolean chatShown = false;//底部聊天是否显示标志位
    /**
     * True while the whiteboard fills the video area. sizeWhiteboard, showWhiteboard and
     * bindUserView read it, and the property and stream handlers use it to decide between
     * refreshing the big-video strip and updating the tiles.
     */
    public boolean whiteboardZoomed = false;//标示白板放大缩小标志位
    /**
     * Set before the camera or gallery is opened and in onStop; onStart reads it to publish
     * isInBackGround=false once the user is back, and then clears it.
     */
    public boolean inBackground = false;
    public ImageView mp3HomeIcon;
    public CHMp3Controller mp3Controller;
    public ActionbarCH actionBar;
    public CHDrawView drawView;//画画组件
    public RelativeLayout rootView;//主页面根容器
    public RelativeLayout parentLayout;//包含视频的父布局
    public FrameLayout videoContainer;
    public FrameLayout editVideoContainer;
    public FrameLayout whiteboardContainer;//白板容器
    public FrameLayout whiteboardLayout;
    public FrameLayout studentsLayout;//包含老师，学生视频的布局
    public CHPreloadView preloadView;  //白板预加载布局
    /**
     * Set only by switchToSplitLayout and onRoomLayoutMessage. While it is true, sizeWhiteboard
     * and sizeStudentsLayout centre their containers vertically instead of using the edge margin,
     * and the tile click popups drop their terminate and switch options.
     */
    public boolean nestedLayout = false;
    /**
     * Document id from the last onWhiteBoardFullScreen call. onWhiteBoradZoom passes it to
     * refreshWhiteboardSize, and exitFullScreen compares against it.
     */
    public String fullScreenDoc;
    /**
     * Sender of the latest "Answer" message. It is cleared to "" when that message or its public
     * result is deleted.
     */
    public String answerPeerId = "";//答题发起人peerId
    /**
     * True when the current answer was started by someone other than this user. answer() and
     * widget 1001 start a new answer only when this is false or the sender is no longer found in
     * the room.
     */
    public boolean answerOthers;
    /**
     * While true, dispatchTouchEvent swallows every touch on the activity. AnswerPopupWindow
     * toggles it through isShow.
     */
    public boolean touchBlocked;
    public FullScreenImageView fullScreenImage;
    public ImageView teacherPlaceholder;
    public ImageView studentPlaceholder;
    public CHLoading loadingView;  //加载框
    /**
     * Current layout mode using the numbering in toSwitch's Javadoc. The layout methods read it to
     * place both tiles, so change it only through toSwitch.
     */
    public int layoutMode = 0;
    public ClassBeginView classBeginView;//上课布局

    //视频窗口布局大小信息
    public int thumbWidth;
    /**
     * Thumb size for both tiles and their placeholders, copied from ClassSizeInfo once in
     * initSizes and never refreshed afterwards.
     */
    public int thumbHeight;
    /**
     * Normal whiteboard size, which is also the size of an enlarged tile in modes 3 and 4.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Width of the tile column: thumb width plus the ClassSizeInfo margin.
     */
    public int sideWidth;
    /**
     * Video area height less the edge margin. layoutSplitScreen uses it to cap tile height.
     */
    public int contentHeight;

    @Override
    public int setLayoutResourceId() {
        return R.layout.activity_one_ch;
    }

    /**
     * Call order matters here: sizes must exist before initVideoViews builds the placeholders at
     * thumb size, and the tiles must exist before updateLayout sets their layout params. Popups
     * and listeners are wired after that, and the whiteboard is set up last on a layout that
     * already has its final size.
     */
    @Override
    public void initUi() {
        //获取组件视图
        roomController = (RoomControllerView) findViewById(R.id.ys_room_controller);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        parentLayout = (RelativeLayout) findViewById(R.id.rel_parent);
        drawView = (CHDrawView) findViewById(R.id.ys_draw_view);
        actionBar = (ActionbarCH) findViewById(R.id.action_bar);
        studentsLayout = (FrameLayout) findViewById(R.id.rel_students);
        whiteboardLayout = (FrameLayout) findViewById(R.id.whiteboard);
        whiteboardContainer = (FrameLayout) findViewById(R.id.rel_white);
        loadingView = (CHLoading) findViewById(R.id.loading);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        editVideoContainer = (FrameLayout) findViewById(R.id.edit_video_container);
        chatView = (CHChatView) findViewById(R.id.chat_layout);
        mp3HomeIcon = (ImageView) findViewById(R.id.ys_iv_home_mp3);
        mp3Controller = (CHMp3Controller) findViewById(R.id.ys_mp3_controller);
        popVideoView = (ChPopVideoView) findViewById(R.id.pop_video);
        classBeginView = (ClassBeginView) findViewById(R.id.v_class_begin);
        preloadView = new CHPreloadView(this);

        //获取窗口大小信息
        initSizes();
        //初始化视频窗口
        initVideoViews();

        //更新布局信息
        updateLayout();

        //初始化各种弹出信息框
        initPopupWindows();

        // updateLayout has already sized these containers. This reasserts width and height from
        // ClassSizeInfo on the same params objects, so the margins that sizeWhiteboard chose are
        // kept.
        RelativeLayout.LayoutParams whParams = (RelativeLayout.LayoutParams) whiteboardContainer.getLayoutParams();
        whParams.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
        whParams.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
        whiteboardContainer.setLayoutParams(whParams);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) whiteboardLayout.getLayoutParams();
        params.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
        params.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
        whiteboardLayout.setLayoutParams(params);

        //初始化白板
        MultiWhiteboardManager.getInstance().setup(this, whiteboardLayout, this, drawView);

        // The skin colours are applied after the whiteboard manager is set up. The theme manager
        // then receives this activity as its custom-option listener, and onSkinCustomOption can
        // replace these colours.
        MultiWhiteboardManager.getInstance().setAllWhiteBoardColor(SkinCompatResources.getColor(this, R.color.ch_color1));
        MultiWhiteboardManager.getInstance().setAllWindowsBgColor(SkinCompatResources.getColor(this, R.color.ch_color10));
        ThemeManager.getInstance().dispatchCustomOptions(this);
    }


    /**
     * Initialises the singleton popups against this activity and registers this object with the
     * tools popup, WBSession, the chat view and the room controller. The Context casts pick the
     * init overloads that take a plain Context.
     */
    public final void initPopupWindows() {
        CHToolboxPopupWindow.getInstance().init((Context) this);
        CHChangeLayoutPopupWindow.getInstance().init(this, true);

        AnswerPopupWindow.getInstance().show(this, this);
        ResponderPopupWindow.getInstance().init(this);

        //画画工具框
        CHToolsPopupWindow.getInstance().initPopup((Context) this);
        CHToolsPopupWindow.getInstance().setWidgetClickListener((OnWidgetClickListener) this);

        //白板监听session
        WBSession.getInstance().setStateCallBack((IWBStateCallBack) this);
        WBSession.getInstance().setViewListener((OnSessionToViewListener) this);

        //聊天监听
        chatView.setOnChatListener(this);

        //房间控制栏监听
        roomController.setOnRoomControllerListener(this);
    }

    /**
     * Stores the image type so onActivityResult can pass it on, and marks the activity as
     * backgrounded so onStart publishes isInBackGround=false when the camera app returns.
     */
    @Override
    public void cameraClickListener(int mSelectImageType) {
        this.mSelectImageType = mSelectImageType;
        inBackground = true;
        PhotoUtils.takePhoto(this);
    }

    /**
     * Gallery counterpart of cameraClickListener, with the same inBackground handling so the
     * user's background flag is cleared when the picker returns.
     */
    @Override
    public void photoClickListener(int mSelectImageType) {
        this.mSelectImageType = mSelectImageType;
        inBackground = true;
        PhotoUtils.pickImageFromGallery(this);

    }

    /**
     * Moves the draw toolbar, the class-begin view and the MP3 controller right by the inherited
     * notch size. It returns early when the views do not exist yet. For example, with a notch of
     * 80 px and dp_10 resolving to 10 px, the margins become 80, 100 and 90.
     */
    @Override
    public void updateViewBecauseNotch() {
        // 刘海UI处理
        if(classBeginView==null||mp3Controller==null){
            return;
        }
        //画笔距左边和上课布局距离小边距，动态控制需要屏幕做处理的区域
        int small = (int) (getResources().getDimension(R.dimen.dp_10));

        RelativeLayout.LayoutParams drawViewLayoutParam = (RelativeLayout.LayoutParams) drawView.getLayoutParams();
        drawViewLayoutParam.leftMargin = mNotchSize;
        drawView.setLayoutParams(drawViewLayoutParam);

        RelativeLayout.LayoutParams classBeginViewLayoutParam = (RelativeLayout.LayoutParams) classBeginView.getLayoutParams();
        classBeginViewLayoutParam.leftMargin = mNotchSize + small * 2;
        classBeginView.setLayoutParams(classBeginViewLayoutParam);

        RelativeLayout.LayoutParams ysMp3ControllerLayoutParam = (RelativeLayout.LayoutParams) mp3Controller.getLayoutParams();
        ysMp3ControllerLayoutParam.leftMargin = mNotchSize+small;
        mp3Controller.setLayoutParams(ysMp3ControllerLayoutParam);
    }

    /**
     * Returning false without calling super means no child view or popup anchor receives any touch
     * until touchBlocked clears.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callback from AnswerPopupWindow that turns the activity-wide touch block on or off.
     */
    @Override
    public void isShow(boolean isShow) {
        touchBlocked = isShow;
    }

    /**
     * Upload requests from the whiteboard go through the same gallery path as widget 1003, using
     * image type 102.
     */
    @Override
    public void uploadPhoto() {
        photoClickListener(102);
    }

    @Override
    public void uploadCamera() {
        cameraClickListener(102);
    }

    /**
     * Leaves whiteboard zoom only when all three hold: the reported state is not full, the
     * document differs from the one that entered full screen, and the board is zoomed now. It then
     * exits full screen on every whiteboard window.
     */
    public void exitFullScreen(boolean isFull, String docId) {
        if (!isFull && !docId.equals(fullScreenDoc) && whiteboardZoomed) {
            onWhiteBoradZoom(false);
            MultiWhiteboardManager.getInstance().exitAllFullScreen();
        }
    }

    /**
     * The back key opens the exit-class dialog and consumes the event, so the activity is not
     * finished directly by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTool.showExitClassDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code 1 goes to the camera handler and 2 to the gallery handler, each with the image
     * type stored earlier. Results other than RESULT_OK and any other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    PhotoUtils.handleCameraResult(this, requestCode, data, mSelectImageType);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    PhotoUtils.handleGalleryResult(this, data, mSelectImageType);
                }
                break;
        }
    }

    /**
     * Handles buttons on the tools popup. 1001 starts an answer under the same guard as answer();
     * 1002 and 1003 open the camera or gallery; 2009 replays the user's own video; 1008 publishes
     * a timer start; 1009 resets the responder. The popup is dismissed after every id, including
     * ids not listed.
     */
    @Override
    public void onWidgetClick(int id) {
        switch (id) {
            case 1001:
                RoomUser user = RoomInterface.getInstance().getUser(answerPeerId);
                if (!answerOthers || user == null) {
                    AnswerPopupWindow.getInstance().startNewAnswer();
                }
                CHToolsPopupWindow.getInstance().hide();
                break;
            case 1002:
                cameraClickListener(102);
                break;
            case 1003:
                photoClickListener(102);
                break;
            case 2009:
                switchTransform();
                break;
            case 1008:
                TimerRoomPopupWindow.getInstance().publishTimerStart();
                break;
            case 1009:
                ResponderPopupWindow.getInstance().reset();
                break;
        }
        CHToolsPopupWindow.getInstance().dismissPopup();
    }

    /**
     * Passes the keyboard height to the chat view so its input can move above the soft keyboard.
     */
    @Override
    public void onKeyBoardHeight(int keyBoardHeight) {
        super.onKeyBoardHeight(keyBoardHeight);
        chatView.setKeyBoardHeight(keyBoardHeight);
    }

    /**
     * Coming back to the foreground clears the isInBackGround property when inBackground was set
     * by onStop or by opening the camera or gallery. The local property map is updated in every
     * such case, but the room is only told once the channel is joined. Role 4, marked in
     * setupSelfVideo as listen-only, is skipped. The loading view stays visible until the channel
     * is joined.
     */
    @Override
    public void onStart() {
        super.onStart();
        RoomUser my = RoomInterface.getInstance().getMySelf();
        Boolean notInBackground = false;
        // 修改自己后台属性
        if (my != null && my.role != 4 && inBackground) {
            my.properties.put("isInBackGround", notInBackground);
            if (RoomSession.channelJoined)
                RoomInterface.getInstance()
                        .changeUserProperty(my.peerId, MsgType.__all.name(), "isInBackGround", notInBackground);
        }
        inBackground = false;
        if (!RoomSession.channelJoined) {
            loadingView.show();
        }
    }

    /**
     * Only when the activity is not finishing: the user is marked as backgrounded, and the room is
     * told only if they publish media and are not role 4. onStart clears the flag for any non-4
     * role.
     */
    @Override
    public void onStop() {
        // 切换后台 Home 键
        super.onStop();
        if (!this.isFinishing()) {
            inBackground = true;
            RoomUser my = RoomInterface.getInstance().getMySelf();
            if (my != null && my.role != 4 && my.publishstate > RoomUser.PUBLISH_STATE_NONE) {
                my.properties.put("isInBackGround", true);
                RoomInterface.getInstance()
                        .changeUserProperty(my.peerId, MsgType.__all.name(), "isInBackGround", true);
            }
        }
    }

    /**
     * resetState runs while the tiles still exist, because it unplays and unbinds them. The tile
     * references are dropped afterwards, and the room observer is unregistered so later callbacks
     * do not reach this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
        if (teacherView != null) {
            teacherView = null;
        }
        if (studentView != null) {
            studentView = null;
        }
        if (studentsLayout != null) {
            studentsLayout.removeAllViews();
        }
        SoundPlayUtils.getInstance().release();
        RoomInterface.getInstance().registerRoomObserver(null);
    }

    /**
     * State 4 shows the reconnect prompt and resets all media and tile state. State 5 finishes the
     * activity. Other states are ignored.
     */
    @Override
    public void onConnectionStateChanged(int state) {
        if (state == 4) {
            ShowOrHideReconnect(true);
            resetState();
        } else if (state == 5) {
            finish();
        }
    }

    /**
     * After joining, the trophy sound is loaded and the toolbox is added, then the controls are
     * restored and the loading view hidden. The user's own tile is prepared only if class has not
     * begun, and the room's stored layout is applied last so it positions the tiles that were just
     * bound.
     */
    @Override
    public void onJoinChannelSuccess() {
        super.onJoinChannelSuccess();
        SoundPlayUtils.getInstance().loadTrophySound(this);
        CHToolboxPopupWindow.getInstance().addView();
        resetRoomView();
        if (!RoomSession.classBegun)
            setupSelfVideo();
        //恢复房间布局
        applyRoomLayout();
    }

    /**
     * Tears down in this order: local UI state, room data, the observer, then the local camera and
     * microphone. Only after that does the activity finish.
     */
    @Override
    public void onLeaveChannel() {
        resetState();
        //离开房间，销毁 Room 数据
        RoomInterface.getInstance().destroy();
        RoomInterface.getInstance().registerRoomObserver(null);
        RoomInterface.getInstance().enableLocalVideo("", false);
        RoomInterface.getInstance().enableLocalAudio(false);
        finish();
    }

    /**
     * XOR with true flips chatShown. Showing sets the message icon, makes the chat visible and
     * animates it in; hiding is left to AnimationUtil's hide animation.
     */
    @Override
    public void onMsg() {
        chatShown ^= true;
        if (chatShown) {
            roomController.setMsgImageresource(R.drawable.selector_msg);
            chatView.setVisibility(View.VISIBLE);
            chatView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.chat_button_show_anim));
        } else {
            AnimationUtil.getInstance(this).hideWithAnimation(chatView, this);
        }
    }

    /**
     * The teacher's volume goes to the teacher tile; every other role goes to the student tile.
     * Levels are bucketed: up to 50 gives 1, up to 100 gives 2, up to 255 gives 3, and anything
     * above 255 leaves the level unchanged, so 80 gives level 2. Nothing changes while the mic is
     * muted or failed.
     */
    @Override
    public void onAudioVolumeIndication(String peerId, int volume) {
        RoomUser user = RoomInterface.getInstance().getUser(peerId);
        if (user == null) {
            return;
        }
        CHVideoView view = null;
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            view = teacherView;
        } else {
            view = studentView;
        }
        if (view == null) {
            return;
        }
        RoomUser.Mic mic = user.mic;
        if (mic != null && mic.mute == 0 && mic.afail == 0) {
            if (volume <= 50) {
                view.setMicVolume(1);
            } else if (volume <= 100) {
                view.setMicVolume(2);
            } else if (volume <= 255) {
                view.setMicVolume(3);
            }
            /** 更新大视频音量 */
            if (popVideoView.isVisibility()) {
                popVideoView.updateVolume(view, volume);
            }
        }
    }

    /**
     * The user's own first camera frame clears the loading and placeholder overlays on whichever
     * tile is bound to their peer id.
     */
    @Override
    public void onFirstLocalVideoFrame(String peerId, int width, int height) {
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (my == null)
            return;
        if (my.peerId.equals(teacherView.getPeerId())) {
            teacherView.hideLoadData();
            teacherView.hidePlaceHolder();
        } else if (my.peerId.equals(studentView.getPeerId())) {
            studentView.hideLoadData();
            studentView.hidePlaceHolder();
        }
    }

    /**
     * Routes playback progress. For video, only the teacher pushes the position, either to the
     * whiteboard manager (under the flag) or to the class video fragment. For audio, progress is
     * forwarded only under the flag, for any role. When neither flag from WBSession is set, the
     * teacher's MP3 controller is updated.
     */
    @Override
    public void onAVFileFromLibraryPosition(String docId, int showpage, String name,
                                            long playTime) {
        if (WBSession.videoPlaying) {
            if (RoomControler.hasFlag150()) {
                // Under the flag, media is looked up by stream name in the manager's
                // stream-to-module map that readyForPlayVideo and startDocVideo fill.
                ConcurrentHashMap<String, String> docModualIdMap = MultiWhiteboardManager.getInstance().getStreamUrls();
                if (RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_TEACHER)
                    MultiWhiteboardManager.getInstance().controlVideo(docModualIdMap.get(name), playTime);
            } else {
                if (RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_TEACHER)
                    classVideoFragment.updateStreamData(playTime);
            }
        } else if (WBSession.audioPlaying) {
            if (RoomControler.hasFlag150()) {
                ConcurrentHashMap<String, String> docModualIdMap = MultiWhiteboardManager.getInstance().getStreamUrls();
                if (docModualIdMap != null) {
                    MultiWhiteboardManager.getInstance().updateAudioState(docModualIdMap.get(name), playTime);
                }
            }
        } else {
            if (RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_TEACHER)
                mp3Controller.updateViewState(playTime);
        }
    }

    /**
     * Handles media-file status. docDesc is parsed into a map, and fileid is turned into text with
     * String.valueOf, so a missing fileid gives the key "docModule_null". A fileid of 12 gives
     * "docModule_12", which is the module key the whiteboard manager uses for this media.
     */
    @Override
    public void onAVFileFromLibraryStatus(String docId, int showpage, String name, int state,
                                          String docDesc) {
        HashMap<String, Object> docDescMap = Tools.jsonToMap(docDesc);
        boolean isVideo = Tools.toBoolean(docDescMap.get("isVideo"));
        String fileId = String.valueOf(docDescMap.get("fileid"));
        String docModlFleId = "docModule_" + fileId;
        if (state == 4) { //媒体文件停止播放
            // Stopped video under the flag drops the stream mapping and stops the matching
            // whiteboard module. Otherwise the fragment is removed, the tiles play again and the
            // room controller hidden at start is shown again.
            if (isVideo) {
                if (RoomControler.hasFlag150()) {
                    MultiWhiteboardManager.getInstance().removeStream(name);
                    removeVideoFragment(docModlFleId);
                } else {
                    removeVideoFragment("");
                    playVideos();
                    roomController.setVisibility(View.VISIBLE);
                    refreshVideoViews();
                }
            } else {
                if (RoomControler.hasFlag150()) {
                    MultiWhiteboardManager.getInstance().removeStream(name);
                    MultiWhiteboardManager.getInstance().stopWhiteboardVideo(docModlFleId);
                } else {
                    // Role 0 hides the MP3 controller and other roles hide the animated icon,
                    // matching the two branches that showed them when audio started.
                    RoomUser user = RoomInterface.getInstance().getMySelf();
                    if (user != null && user.role == 0) {
                        mp3Controller.setVisibility(View.GONE);
                    } else {
                        showMp3Icon(false);
                    }
                }
            }
        } else if (state == 0) { //媒体文件准备播放
            // Video about to play: the whiteboard leaves zoom first so the tiles are back in
            // normal layout. Without the flag the tiles stop and the controller hides while the
            // fragment plays. The paused flag in docDesc is applied only after the player has been
            // set up, so it has a target.
            if (WBSession.videoPlaying) {
                if (whiteboardZoomed) {
                    setWhiteboardFullScreen(false);
                }
                if (!RoomControler.hasFlag150()) {
                    unplayVideos();
                    roomController.setVisibility(View.GONE);
                }
                drawView.dismissPop();
                readyForPlayVideo(fileId, name, docDescMap);
                boolean isPause = Tools.toBoolean(docDescMap.get("pause"));
                if (isPause) { //如果是暂停的话
                    if (RoomControler.hasFlag150()) {
                        MultiWhiteboardManager.getInstance().pauseAllVideos();
                    } else {
                        if (classVideoFragment != null)
                            classVideoFragment.setPausedState();
                    }
                }
            } else {
                // Audio about to play: under the flag it is registered with the whiteboard
                // manager. Otherwise role 0 gets the controller with the stream and the name
                // length, and other roles get the animated MP3 icon.
                if (RoomControler.hasFlag150()) {
                    MultiWhiteboardManager.getInstance().putStreamUrl(name, docModlFleId);
                    MultiWhiteboardManager.getInstance().setStreamInfo(docModlFleId, name, docDescMap);
                } else {
                    if (RoomInfo.getInstance().getRoomRole() == 0) { //老师展示音频文件
                        mp3Controller.setVisibility(View.VISIBLE);
                        mp3Controller.setStream(name, docDescMap);
                        mp3Controller.setMp3Namelength();
                    } else {
                        showMp3Icon(true);
                    }
                }
            }

        } else if (state == 9) {//媒体文件暂停播放
            if (WBSession.videoPlaying) { //视频播放状态
                if (RoomControler.hasFlag150()) {
                    ConcurrentHashMap<String, String> docModualIdMap = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseVideo(docModualIdMap.get(name), true);
                } else {
                    // If no class video fragment exists, a new unattached instance is created so
                    // the pause call has an object to act on.
                    if (classVideoFragment == null) {
                        classVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    classVideoFragment.pauseVideo(true);
                }
            } else {
                if (RoomControler.hasFlag150()) {
                    ConcurrentHashMap<String, String> docModualIdMap = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseAudio(docModualIdMap.get(name), true);
                } else {
                    // Pausing audio freezes the GIF that showMp3Icon loaded into the home icon.
                    // The cast relies on that icon holding a GIF.
                    GifDrawable gifDrawable = (GifDrawable) mp3HomeIcon.getDrawable();
                    if (gifDrawable != null)
                        gifDrawable.stop();
                }
            }
        } else if (state == 10) {//媒体文件恢复播放
            if (WBSession.videoPlaying) { //视频播放状态
                if (RoomControler.hasFlag150()) {
                    ConcurrentHashMap<String, String> docModualIdMap = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseVideo(docModualIdMap.get(name), false);
                } else {
                    if (classVideoFragment == null) {
                        classVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    classVideoFragment.pauseVideo(false);
                }
            } else {
                if (RoomControler.hasFlag150()) {
                    ConcurrentHashMap<String, String> docModualIdMap = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseAudio(docModualIdMap.get(name), false);
                } else {
                    GifDrawable gifDrawable = (GifDrawable) mp3HomeIcon.getDrawable();
                    if (gifDrawable != null)
                        gifDrawable.start();
                }
            }
        }
    }

    /**
     * Handles remote stream changes by category, each with state 1 for started and 0 for stopped.
     * Category 6 swaps between screen sharing and the normal tiles; category 3 updates the teacher
     * or student tile; category 5 handles file video.
     */
    @Override
    public void onRemoteVideoStateChanged(String peerId, int category, String streamID, int state,
                                          int elapsed, String jsParam) {
        if (category == 6) { //桌面共享
            // When sharing stops, the shared stream is stopped and the screen fragment and
            // big-video strip are closed before the tiles play again and rebind, so the tiles are
            // not drawn under the share surface.
            if (state == 0) {
                RoomInterface.getInstance().stopPlayRemoteVideo(streamID);
                //显示正常视频，关掉桌面共享
                hidePopVideo();
                hideScreenFragment();
                playVideos();
                refreshVideoViews();
            } else if (state == 1) {
                //关掉正常视频显示桌面共享
                unplayVideos();
                if(whiteboardZoomed)
                    setWhiteboardFullScreen(false);
                showScreenFragment(streamID);
                showPopVideos();
            }
        } else if (category == 3) { //正常视频处理
            String sourceid = Tool.getSourceId(streamID);
            RoomUser user = RoomInterface.getInstance().getUser(peerId);
            if(user==null){
                return;
            }
            //普通白板文件或者屏幕共享中播放大视频
            if (WBSession.videoPlaying || RoomSession.screenSharing || whiteboardZoomed) {
                refreshPopVideos(user);
                return;
            }
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                if (teacherView == null) {
                    return;
                }
                // The teacher tile is bound on any state if it is still empty. The student tile
                // below is bound only when its stream starts.
                if (TextUtils.isEmpty(teacherView.getPeerId())) {
                    bindUserView(user, teacherView);
                }
                if (state == 1) {
                    teacherView.setStreamId(streamID);
                    teacherView.setSourceId(sourceid);
                    teacherView.setPeerId(peerId);
                    teacherView.playRemoteVideo(teacherView.getStreamId());
                } else if (state == 0) {
                    teacherView.unPlayRemoteVideo(teacherView.getStreamId());
                }
            } else if (user.role == 2 || user.role == 1) {
                if (studentView == null) {
                    return;
                }
                if (state == 1) {
                    if (TextUtils.isEmpty(studentView.getPeerId())) {
                        bindUserView(user, studentView);
                    }
                    studentView.setStreamId(streamID);
                    studentView.setSourceId(sourceid);
                    studentView.setPeerId(peerId);
                    studentView.playRemoteVideo(studentView.getStreamId());
                } else if (state == 0) {
                    studentView.unPlayRemoteVideo(studentView.getStreamId());
                }
            }
        } else if (category == 5) { //文件视频处理
            // A file video that ends without the flag closes the movie fragment, stops its stream
            // and brings the tiles back. A starting one is passed to startDocVideo along with its
            // parsed description.
            if (state == 0) {  //文件结束播放
                if (!RoomControler.hasFlag150()) {
                    hideMovieFragment();
                    RoomInterface.getInstance().stopPlayRemoteVideo(streamID);
                    playVideos();
                }
            } else if (state == 1) {//视频准备播放
                HashMap<String, Object> docDescMap = Tools.jsonToMap(jsParam);
                startDocVideo(streamID, docDescMap);
            }
        }
    }

    /**
     * View work is posted to the UI thread because this callback may arrive on another thread.
     */
    @Override
    public void onRoomDocChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roomController.refreshList();
            }
        });
    }

    /**
     * data and extensionMsg are parsed into JSON once, before dispatch, and each message name goes
     * to its handler. inList is passed on where a handler needs to tell messages replayed at join
     * from live ones. Unknown names are ignored.
     */
    @Override
    public void onPubMsg(String id, String name, long ts, String data, boolean inList, String senderId, String extensionMsg) {
        final JSONObject dataJson = Tools.toJsonObject(data);
        final JSONObject extensionMsgJson = Tools.toJsonObject(extensionMsg);
        switch (name) {
            case "ClassBegin":
                onClassBegin(inList);
                break;
            case "AnswerGetResult":
                CHToolsPopupWindow.getInstance().hide();
                int total = extensionMsgJson.optInt("answerCount");
                JSONObject values = extensionMsgJson.optJSONObject("values");
                AnswerPopupWindow.getInstance().updateCounts(total, values);
                break;
            case "Answer":
                onAnswer(id, dataJson, ts, senderId);
                break;
            case "AnswerPublicResult":
                CHToolsPopupWindow.getInstance().hide();
                // A public answer result is applied only when it arrives live, not when it is
                // replayed from the message list.
                if (!inList) {
                    AnswerPopupWindow.getInstance().applyResult(dataJson);
                }
                break;
            case "SetRoomLayout":
                onRoomLayoutMessage(dataJson);
                break;
            case "UpdateTime":
                startTimer();
                break;
            case "LiveAllNoChatSpeaking":
                onAllChatMuted(ts, inList);
                break;
            case "Notice_BigRoom_Usernum":
                onRoleNumsChanged(dataJson);
                break;
            case "BigRoom":
                openRoster();
                break;
            case "doubleClickVideo":
                onDoubleClickVideo(dataJson);
                break;
            case "timer":
                TimerRoomPopupWindow.getInstance().updateTimer(this, dataJson, ts, inList, rootView);
                break;
            case "Server_Sort_Result":
                if (id.equals("Server_Contest")) {
                    ResponderPopupWindow.getInstance().setSortResult(extensionMsgJson);
                }
                break;
            case "Contest_v1":
                ResponderPopupWindow.getInstance().startIfStudent();
                break;
            case "ContestResult_v1":
                ResponderPopupWindow.getInstance().showStudentResult(senderId, dataJson);
                break;
            case "ShowContest_v1":
                // The contest always includes the teacher tile's peer. The student tile's peer is
                // added only if that user exists and is publishing.
                List<String> peerIds = new ArrayList<>();
                peerIds.add(teacherView.getPeerId());
                if (studentView != null && !TextUtils.isEmpty(studentView.getPeerId())) {
                    RoomUser user = RoomInterface.getInstance().getUser(studentView.getPeerId());
                    if (user != null && user.publishstate > RoomUser.PUBLISH_STATE_NONE) {
                        peerIds.add(studentView.getPeerId());
                    }
                }
                ResponderPopupWindow.getInstance().openContest(senderId, peerIds);
                break;
            case "Notice_ChangeMediaLine":
                showNetWork();
                break;
            case "Dice":
                DicePopupWindow.getInstance().updateFromMessage(dataJson, this);
                break;
            default:
                break;
        }
    }

    /**
     * Deleting a message undoes what its publication did: class end, leaving zoom, resetting the
     * enlarged tile, re-enabling chat, clearing the answer state, re-applying the room layout, or
     * closing the timer, contest or dice popup.
     */
    @Override
    public void onDelMsg(String id, String name, long ts) {
        switch (name) {
            case "ClassBegin":
                endClass();
                break;
            case "FullScreen":
                exitWhiteboardZoom();
                break;
            case "doubleClickVideo":
                resetSplitScreen();
                break;
            case "LiveAllNoChatSpeaking":
                onAllChatEnabled(ts);
                break;
            case "Answer":
            case "AnswerPublicResult":
                answerOthers = false;
                answerPeerId = "";
                AnswerPopupWindow.getInstance().dismissPopup();
                break;
            case "SetRoomLayout":
                refreshRoomLayout();
                break;
            case "timer":
                TimerRoomPopupWindow.getInstance().dismiss();
                break;
            case "ShowContest_v1":
                ResponderPopupWindow.getInstance().dismiss();
                break;
            case "Dice":
                DicePopupWindow.getInstance().dismissPopup();
                break;
        }
    }

    /**
     * Each changed property key is handled on its own, so one event can update several tile
     * attributes. A null or empty map, or an unknown user, does nothing. When zoom or screen
     * sharing covers the tiles, the big-video strip is refreshed first for the keys that change
     * what it shows.
     */
    @Override
    public void onSetProperty(RoomUser user, Map<String, Object> cmdMap, String fromId) {
        if (cmdMap != null && cmdMap.size() > 0 && user != null) {
            Set<Map.Entry<String, Object>> set = cmdMap.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                switch (entry.getKey()) {
                    case "medialinebad":
                        if (WBSession.videoPlaying || RoomSession.screenSharing || whiteboardZoomed) {
                            refreshPopVideos(user);
                        }
                        onNetBadChanged(user, entry.getValue());
                        break;
                    case "disablechat":
                        onChatDisabledChanged(user, entry.getValue());
                        break;
                    case "giftnumber":
                        onGiftChanged(user, fromId);
                        break;
                    case "candraw":
                        onCandrawChanged(user, entry.getValue());
                        break;
                    case "isVideoMirror":
                        if (RoomSession.screenSharing || whiteboardZoomed) {
                            refreshPopVideos(user);
                        }
                        setVideoMirror(user, entry.getValue());
                        break;
                    case "isInBackGround":
                        onBackgroundChanged(user);
                        break;
                    case "primaryColor":
                        if (RoomSession.screenSharing || whiteboardZoomed) {
                            refreshPopVideos(user);
                        }
                        onPenColorChanged(user);
                        break;
                    case "cameras":
                        if (RoomSession.screenSharing || whiteboardZoomed) {
                            refreshPopVideos(user);
                        }
                        onCameraChanged(user, entry.getValue());
                        break;
                    case "publishstate":
                        onPublishStateChanged(user);
                        break;
                    case "mic":
                        if (RoomSession.screenSharing || whiteboardZoomed) {
                            refreshPopVideos(user);
                        }
                        onMicChanged(user, entry.getValue());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Losing the connection shows the loading view and resets tiles and fragments. Rebinding
     * happens later in onJoinChannelSuccess.
     */
    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        if (loadingView != null) {
            loadingView.show();
        }
        resetState();
    }

    /**
     * Opens the local-video editor. The fragment instance is reused, but its listener and first
     * camera id are set again on every call. setLocalEditing(false) then stops the local preview
     * on the user's own tile and marks it as editing.
     */
    @Override
    public void editLocalVideo() {
        if (editVideoFragment == null) {
            editVideoFragment = CHEditLocalVideoFragment.newInstance();
        }
        editVideoFragment.setListener(this);
        editVideoFragment.setCameraId(getFirstCameraId());
        if (!editVideoFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            editVideoContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.edit_video_container,
                    editVideoFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        setLocalEditing(false);
    }

    /**
     * Closes the editor and nulls the reference. onPublishStateChanged reads editVideoFragment !=
     * null as "editing", so the reference has to be cleared here. setLocalEditing(true) then
     * restarts the own tile's preview.
     */
    @Override
    public void exitEditLocalVideo() {
        if (editVideoContainer != null) {
            editVideoContainer.setVisibility(View.GONE);
        }
        if (editVideoFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(editVideoFragment);
            fragmentTransaction.commitAllowingStateLoss();
            editVideoFragment = null;
        }

        setLocalEditing(true);
    }

    @Override
    public void onWindowlarge() {
        if (roomController != null) {
            roomController.setToolsGone();
        }
    }

    /**
     * The document id is stored before zooming because onWhiteBoradZoom passes fullScreenDoc to
     * refreshWhiteboardSize.
     */
    @Override
    public void onWhiteBoardFullScreen(final String toJsonObject, boolean isfull) {
        fullScreenDoc = toJsonObject;
        onWhiteBoradZoom(isfull);
    }

    /**
     * A new answer may start only if none is running from another user, or if its sender is no
     * longer in the room.
     */
    @Override
    public void answer() {
        RoomUser user = RoomInterface.getInstance().getUser(answerPeerId);
        if (!answerOthers || user == null) {
            AnswerPopupWindow.getInstance().startNewAnswer();
        }
    }

    /**
     * Reads the counts under keys "2" and "1" from rolenums, with optInt giving 0 for a missing
     * key. The roster gets both counts and the responder total gets the "2" count. Without
     * rolenums nothing is updated.
     */
    public final void onRoleNumsChanged(JSONObject dataJson) {
        JSONObject roleNumJson = dataJson.optJSONObject("rolenums");
        if (roleNumJson != null) {
            int amount = roleNumJson.optInt("2");
            int assistant = roleNumJson.optInt("1");
            RosterPopupWindow.getInstance().updateRosterNum(amount, assistant);
            ResponderPopupWindow.getInstance().setTotalCount(amount);
        }
    }

    /**
     * One full-screen viewer is created on the first click and reused for later images.
     */
    @Override
    public void onChatListImageClick(String url) {
        if (fullScreenImage == null) {
            fullScreenImage = new FullScreenImageView(this, rootView);
        }
        fullScreenImage.showImage(url);
    }

    /**
     * New chat lines always go into the chat view. The unread icon is set only while the chat is
     * hidden.
     */
    @Override
    public void onChatMessageArrival(RoomUser user, String msg, String nickName) {
        chatView.setChatData(user, msg, nickName);
        if (chatView.getVisibility() != View.VISIBLE) {
            roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }

    @Override
    public void onDefaultDoc(ShareDoc shareDoc) {

    }


    @Override
    public void setWarmVideo(ShareDoc shareDoc) {

    }

    /**
     * Under the flag, the stream is only registered with the whiteboard manager. Otherwise the
     * tiles stop, the class video fragment is created or reused and given the file data, the
     * fragment is attached only if it is not already added, and the tiles move into the big-video
     * strip.
     */
    public void readyForPlayVideo(String fileId, String vid,
                                  Map<String, Object> docDescMap) {
        if (RoomControler.hasFlag150()) {
            String docModlFleId = "docModule_" + fileId;
            MultiWhiteboardManager.getInstance().putStreamUrl(vid, docModlFleId);
            MultiWhiteboardManager.getInstance().setStreamInfo(docModlFleId, vid, docDescMap);
        } else {
            unplayVideos();
            if (classVideoFragment == null) {
                classVideoFragment = CHClassVideoFragment.newInstance();
            }
            classVideoFragment.setFileData(vid, docDescMap);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (!classVideoFragment.isAdded()) {
                videoContainer.setVisibility(View.VISIBLE);
                fragmentTransaction.replace(R.id.video_container,
                        classVideoFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            showPopVideos();
        }
    }

    /**
     * The module id is used only under the flag. Otherwise the id is ignored (resetState passes
     * ""), and the fragment is stopped, removed and cleared before the tiles play and rebind.
     */
    public void removeVideoFragment(String docModleId) {
        if (RoomControler.hasFlag150()) {
            MultiWhiteboardManager.getInstance().stopWhiteboardVideo(docModleId);
        } else {
            hidePopVideo();
            if (videoContainer != null) {
                videoContainer.setVisibility(View.GONE);
            }
            if (classVideoFragment != null) {
                classVideoFragment.stopVideo();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(classVideoFragment);
                fragmentTransaction.commitAllowingStateLoss();
                classVideoFragment = null;
            }
            playVideos();
            refreshVideoViews();
        }
    }

    /**
     * Zooming in goes through enterWhiteboardZoom. Zooming out goes through
     * setWhiteboardFullScreen, which does nothing when the board is already unzoomed. The flag is
     * written after either path, and then the boards are resized for the document recorded in
     * fullScreenDoc.
     */
    public void onWhiteBoradZoom(boolean isZoom) {
        if (isZoom) {   //放大
            enterWhiteboardZoom(isZoom);
        } else {  //恢复
            setWhiteboardFullScreen(isZoom);
        }
        whiteboardZoomed = isZoom;
        MultiWhiteboardManager.getInstance().refreshWhiteboardSize(fullScreenDoc);
    }


    /**************************************房间控制*******************************************/

    public final void showMovieFragment(String streamId) {
        // The stream id is set on every call, but the fragment is attached only the first time.
        // Calling it again while it is showing just changes the URL.
        if (movieFragment == null) {
            movieFragment = CHClassMovieFragment.newInstance();
        }
        movieFragment.setVideoUrl(streamId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (!movieFragment.isAdded()) {
            videoContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.video_container,
                    movieFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The container is hidden even when no movie fragment exists. Clearing the reference makes the
     * next showMovieFragment build a new one.
     */
    public final void hideMovieFragment() {
        if (movieFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (movieFragment.isAdded()) {
                fragmentTransaction.remove(movieFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            movieFragment = null;
        }
        videoContainer.setVisibility(View.GONE);
    }

    /**
     * Shares videoContainer with the movie and class-video fragments. replace means whichever of
     * them is added last is the one shown.
     */
    public final void showScreenFragment(String streamId) {
        if (screenFragment == null) {
            screenFragment = ScreenFragment.getInstance();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        screenFragment.setStreamId(streamId);
        if (!screenFragment.isAdded()) {
            videoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.video_container, screenFragment);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * The remote share stream is stopped before the fragment is removed, and the container is
     * hidden even when no fragment exists.
     */
    public final void hideScreenFragment() {
        if (screenFragment != null) {
            screenFragment.stopRemoteVideo();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (screenFragment.isAdded()) {
                ft.remove(screenFragment);
                ft.commitAllowingStateLoss();
            }
            screenFragment = null;
        }
        videoContainer.setVisibility(View.GONE);
    }


    /**
     * Rebuilds the key map from the tiles that currently hold a peer, so an empty tile is left
     * out. For example, peer "abc" on source "cam1" is stored under "abc:cam1". The strip is then
     * shown with exactly these tiles.
     */
    public final void showPopVideos() {
        videoViews.clear();
        if (teacherView != null && !TextUtils.isEmpty(teacherView.getPeerId())) {
            String key = teacherView.getPeerId() + ":" + teacherView.getSourceId();
            videoViews.put(key, teacherView);
        }
        if (studentView != null && !TextUtils.isEmpty(studentView.getPeerId())) {
            String key = studentView.getPeerId() + ":" + studentView.getSourceId();
            videoViews.put(key, studentView);
        }
        popVideoView.setVisibility(View.VISIBLE);
        popVideoView.showPopVideoLayout(videoViews);
    }

    /**
     * dismiss closes the strip's contents and the view is then removed from layout. It is safe to
     * call when the strip is already hidden.
     */
    public final void hidePopVideo() {
        popVideoView.dismiss();
        popVideoView.setVisibility(View.GONE);
    }

    /**
     * Replays the user's own video on the tile for their role. Users whose role is neither teacher
     * nor student are ignored.
     */
    public void switchTransform() {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        if (user.role == RoomUser.ROLE_TYPE_TEACHER && teacherView != null) {
            teacherView.playVideo(user.peerId);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT && studentView != null) {
            studentView.playVideo(user.peerId);
        }
    }

    /**
     * Only tiles bound to a peer are played, but both surfaces are made visible. The student
     * surface is set as a media overlay so it draws above the teacher surface where they overlap.
     */
    public final void playVideos() {
        if (studentView != null && !TextUtils.isEmpty(studentView.getPeerId())) {
            studentView.playVideo(studentView.getPeerId());
        }
        studentView.setZOrderMediaOverlay(true);
        studentView.setSurfaceViewVisibility(View.VISIBLE);
        if (teacherView != null && !TextUtils.isEmpty(teacherView.getPeerId())) {
            teacherView.playVideo(teacherView.getPeerId());
        }
        teacherView.setZOrderMediaOverlay(false);
        teacherView.setSurfaceViewVisibility(View.VISIBLE);
    }

    /**
     * The reverse of playVideos: bound tiles stop, and both surfaces become invisible with the
     * overlay flag off, so a fragment or strip can draw in their place.
     */
    public final void unplayVideos() { //关闭所有视频显示
        if (studentView != null && !TextUtils.isEmpty(studentView.getPeerId())) {
            studentView.unPlayVideo(studentView.getPeerId());
        }
        studentView.setZOrderMediaOverlay(false);
        studentView.setSurfaceViewVisibility(View.INVISIBLE);
        if (teacherView != null && !TextUtils.isEmpty(teacherView.getPeerId())) {
            teacherView.unPlayVideo(teacherView.getPeerId());
        }
        teacherView.setZOrderMediaOverlay(false);
        teacherView.setSurfaceViewVisibility(View.INVISIBLE);
    }

    /**************************************白板状态监听*******************************************/


    @Override
    public void onPreloadDone() {
        // Preload finished or cancelled: the progress view is taken off the whiteboard.
        if (whiteboardContainer != null && preloadView != null) {
            whiteboardContainer.removeView(preloadView);
        }
    }

    @Override
    public void onPreloadCancel() {
        if (whiteboardContainer != null && preloadView != null) {
            whiteboardContainer.removeView(preloadView);
        }
    }

    @Override
    public void onPreloadProgress(int total) {
        // Progress goes straight to the preload view, which may not be attached at the time.
        if (preloadView != null) {
            preloadView.setProgress(total);
        }
    }

    @Override
    public void onPreloadStart() {
        // The view is removed before it is added, because addView on a view that already has a
        // parent throws, and a second preload start would otherwise fail.
        if (whiteboardContainer != null && preloadView != null) {
            whiteboardContainer.removeView(preloadView);
            whiteboardContainer.addView(preloadView);
        }
    }

    /**************************************更新大小窗口框*******************************************/

    public final void updateLayout() {
        // Normal layout: status 0 is recorded in RoomInfo, then the tile column, both tiles and
        // the whiteboard are sized. The block is synchronised on the activity.
        RoomInfo.getInstance().setStatus(0);
        synchronized (this) {
            sizeStudentsLayout(sideWidth, contentHeight);
            layoutTeacherView();
            layoutStudentView();
            showWhiteboard(screenWidth, screenHeight);
        }
    }

    /**
     * Copies sizes from ClassSizeInfo once. For example, a side item width of 200 and a margin of
     * 10 give sideWidth 210, and a video height of 800 with an edge margin of 20 gives
     * contentHeight 780. The video parent and the big-video strip are both centred at the full
     * video size.
     */
    public final void initSizes() {
        thumbWidth = ClassSizeInfo.getInstance().getSideItemWidth();
        thumbHeight = ClassSizeInfo.getInstance().getSmallItemHeight();
        screenWidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
        screenHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();
        sideWidth = thumbWidth + ClassSizeInfo.getInstance().getMargin();
        contentHeight = ClassSizeInfo.getInstance().getVideoHeight() - ClassSizeInfo.getInstance().getEdgeMargin();

        RelativeLayout.LayoutParams pvLp = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        pvLp.width = ClassSizeInfo.getInstance().getVideoWidth();
        pvLp.height = ClassSizeInfo.getInstance().getVideoHeight();
        pvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentLayout.setLayoutParams(pvLp);

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) popVideoView.getLayoutParams();
        lParams.height = ClassSizeInfo.getInstance().getVideoHeight();
        lParams.width = ClassSizeInfo.getInstance().getVideoWidth();
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        popVideoView.setLayoutParams(lParams);
    }

    /**
     * 设置视频大小窗口  显示何种形式  自定义设置
     */
    public final void setClassSize(int width, int height) {
        //用于设置视频窗口 大小
        ClassSizeInfo.getInstance().setPanelWidth(width);
        // These values are written into the shared ClassSizeInfo rather than kept here, so other
        // code that reads the panel width or thumb height sees the new mode's sizes.
        ClassSizeInfo.getInstance().setThumbHeight(height);
    }

    /**
     * Sets the whiteboard container to width by height and picks margins by state. Zoomed: centred
     * horizontally, for example (1920 - 1500) / 2 = 210. Nested: centred vertically, for example
     * (800 - 20 - 720) / 2 = 30. Otherwise: edge-margin top and centred beside the tile column,
     * for example (1920 - 210 - 1500) / 2 = 105.
     */
    public final void sizeWhiteboard(int width, int height) {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) whiteboardContainer
                .getLayoutParams();
        relativeParams.width = width;
        relativeParams.height = height;

        if (whiteboardZoomed) {
            ClassSizeInfo.getInstance().setPanelWidth(ClassSizeInfo.getInstance().getBigWidth());
            ClassSizeInfo.getInstance().setThumbHeight(ClassSizeInfo.getInstance().getSmallWidth());
            relativeParams.topMargin = 0;
            relativeParams.leftMargin = (ClassSizeInfo.getInstance().getVideoWidth() - ClassSizeInfo.getInstance()
                    .getWhiteboardWidth()) / 2;
        } else {
            if (nestedLayout) {
                relativeParams.topMargin = (ClassSizeInfo.getInstance().getVideoHeight()
                        - ClassSizeInfo.getInstance().getEdgeMargin() - height) / 2;
                relativeParams.leftMargin = 0;
            } else {
                ClassSizeInfo.getInstance().setPanelWidth(ClassSizeInfo.getInstance().getInnerPanelWidth());
                ClassSizeInfo.getInstance().setThumbHeight(ClassSizeInfo.getInstance().getPreviewHeight());

                relativeParams.topMargin = ClassSizeInfo.getInstance().getEdgeMargin();
                relativeParams.leftMargin = (ClassSizeInfo.getInstance().getVideoWidth() - sideWidth - screenWidth) / 2;
            }
        }

        whiteboardContainer.setLayoutParams(relativeParams);

        // The inner whiteboard layout matches the container with zero margins, so all offsets live
        // on the container. Every board is then resized to the new size.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) whiteboardLayout.getLayoutParams();
        frameParams.width = relativeParams.width;
        frameParams.height = relativeParams.height;
        frameParams.topMargin = 0;
        frameParams.leftMargin = 0;
        whiteboardLayout.setLayoutParams(frameParams);
        MultiWhiteboardManager.getInstance().updateAllWhiteboardSizes();
    }

    /**
     * The tile column uses the same rule as sizeWhiteboard: centred vertically when nested,
     * otherwise pushed down by the edge margin.
     */
    public final void sizeStudentsLayout(int width, int height) {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) studentsLayout.getLayoutParams();
        relativeParams.width = width;
        relativeParams.height = height;
        //默认值nestedLayout=false
        if (nestedLayout) {
            relativeParams.topMargin = (ClassSizeInfo.getInstance().getVideoHeight() - ClassSizeInfo.getInstance()
                    .getEdgeMargin() - height) / 2;
        } else {
            relativeParams.topMargin = ClassSizeInfo.getInstance().getEdgeMargin();
        }
        studentsLayout.setLayoutParams(relativeParams);
    }

    /**
     * While zoomed, the width and height arguments are ignored and the board takes the whole video
     * area.
     */
    public final void showWhiteboard(int width, int height) {
        whiteboardContainer.setVisibility(View.VISIBLE);
        whiteboardLayout.setVisibility(View.VISIBLE);
        if (whiteboardZoomed) {
            sizeWhiteboard(ClassSizeInfo.getInstance().getVideoWidth(), ClassSizeInfo.getInstance().getVideoHeight());
        } else {
            sizeWhiteboard(width, height);
        }
    }

    /**
     * Leaves zoom and restores the current layout mode. It returns at once when the state already
     * matches. Mode 2 uses half the video width at 4:3, so 1920 gives 960 by 720. Tiles are played
     * again only when no class video, ready-flag state or screen share needs them off. The mode's
     * own layout method then repositions everything.
     */
    public final void setWhiteboardFullScreen(boolean zoomed) {
        if (whiteboardZoomed == zoomed) {
            return;
        }
        whiteboardZoomed = zoomed;
        studentsLayout.setVisibility(View.VISIBLE);
        actionBar.setVisibility(View.VISIBLE);
        if (whiteboardContainer != null) {
            whiteboardContainer.setVisibility(View.VISIBLE);
        }
        if (whiteboardLayout != null) {
            whiteboardLayout.setVisibility(View.VISIBLE);
        }
        MultiWhiteboardManager.getInstance().exitAllFullScreen();
        hidePopVideo();

        if (!RoomSession.classBegun) {
            setupSelfVideo();
        }
        int width = ClassSizeInfo.getInstance().getInnerPanelWidth();
        int height = ClassSizeInfo.getInstance().getPreviewHeight();
        if (layoutMode == 2) {
            width = ClassSizeInfo.getInstance().getVideoWidth() / 2;
            height = width * 3 / 4;
        }
        setClassSize(width, height);

        sizeWhiteboard(width, height);

        if (!WBSession.videoPlaying && !RoomSession.roomReadyFlag && !RoomSession.screenSharing) {
            playVideos();
            refreshVideoViews();
        }
        switch (layoutMode) {
            case 1:
                layoutSplitScreen();
                break;
            case 2:
                switchToSplitLayout(studentView, teacherView);
                break;
            case 3:
                swapVideoViews(teacherView, studentView);
                break;
            case 4:
                swapVideoViews(studentView, teacherView);
                break;
            default:
                updateLayout();
                break;
        }
    }

    /**
     * Any tile left over the whiteboard goes back into the tile column with its z-order reset, and
     * then mode 0 is applied. toSwitch(0) does nothing if the mode is already 0.
     */
    public final void resetSplitScreen() {
        if (teacherView.isSplitScreen()) {
            teacherView.setZOrderOnTop(false);
            teacherView.setZOrderMediaOverlay(false);
            teacherView.setSplitScreen(false);
            whiteboardContainer.removeView(teacherView);
            studentsLayout.addView(teacherView);
        }
        if (studentView.isSplitScreen()) {
            studentView.setZOrderOnTop(false);
            studentView.setZOrderMediaOverlay(false);
            studentView.setSplitScreen(false);
            whiteboardContainer.removeView(studentView);
            studentsLayout.addView(studentView);
        }
        toSwitch(0);
    }

    /**
     * 切换布局：0 围坐，1 分屏，2 嵌套，3 老师视频放大，4 学生视频放大
     */
    public void toSwitch(int mode) {
        // Selecting the current mode again is ignored, so a re-layout in the same mode needs a
        // different entry point such as setWhiteboardFullScreen.
        if (layoutMode == mode) {
            return;
        }
        layoutMode = mode;
        hidePopVideo();
        CHToolsPopupWindow.getInstance().hide();
        // Each mode applies its layout and then the placeholder images. Modes 1 and 2 hide the
        // placeholders because the tiles leave their usual slots. Modes 0, 3 and 4 show them.
        switch (layoutMode) {
            case 0:
                updateLayout();
                showPlaceholders();
                break;
            case 1:
                layoutSplitScreen();
                hideImagePlaceholders();
                break;
            case 2:
                switchToSplitLayout(studentView, teacherView);
                hideImagePlaceholders();
                break;
            case 3:
                swapVideoViews(teacherView, studentView);
                showPlaceholders();
                break;
            case 4:
                swapVideoViews(studentView, teacherView);
                showPlaceholders();
                break;
        }
    }

    /**
     * Puts topView over the whiteboard as the enlarged tile and leaves bottomView in the column.
     * Any tile that was split out is first detached from whatever parent it has, because a view
     * can have only one parent. Sizes then come from the per-tile layout methods for modes 3 and
     * 4.
     */
    public final void swapVideoViews(CHVideoView topView, CHVideoView bottomView) {

        if (topView.isSplitScreen()) {
            whiteboardContainer.removeView(topView);
            ViewGroup parent = (ViewGroup) topView.getParent();
            if (parent != null) {
                parent.removeView(topView);
            }
            studentsLayout.addView(topView);
        }
        if (bottomView.isSplitScreen()) {
            whiteboardContainer.removeView(bottomView);
            ViewGroup parent = (ViewGroup) bottomView.getParent();
            if (parent != null) {
                parent.removeView(bottomView);
            }
            studentsLayout.addView(bottomView);
        }
        topView.setZOrderOnTop(true);
        topView.setZOrderMediaOverlay(true);
        topView.setSplitScreen(true);
        bottomView.setSplitScreen(false);
        studentsLayout.removeView(topView);
        whiteboardContainer.removeView(topView);
        whiteboardContainer.addView(topView);
        layoutTeacherView();
        layoutStudentView();
    }

    //设置学生ui大小
    public final void layoutStudentView() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) studentView.getLayoutParams();
        int scalingType = 2;
        switch (layoutMode) {
            case 3:
                params.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2;
                params.height = thumbHeight;
                params.width = thumbWidth;
                break;
            case 4:
                params.topMargin = 0;
                params.height = screenHeight;
                params.width = screenWidth;
                break;
            default:
                params.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2;
                params.height = thumbHeight;
                params.width = thumbWidth;
                studentView.setSplitScreen(false);
                scalingType = 1;
                break;
        }
        params.gravity = Gravity.END;
        studentView.setLayoutParams(params);
        studentView.setScalingType(scalingType);
        studentView.setRetractVisibility(View.GONE);
        studentView.resetRetractAnim();
    }


    //设置老师ui
    public final void layoutTeacherView() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) teacherView.getLayoutParams();
        int scalingType = 2;
        switch (layoutMode) {
            case 3:
                params.topMargin = 0;
                params.height = screenHeight;
                params.width = screenWidth;
                break;
            case 4:
                params.topMargin = (screenHeight - thumbHeight * 2) / 2;
                params.height = thumbHeight;
                params.width = thumbWidth;
                break;
            default:
                params.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2 - thumbHeight;
                params.height = thumbHeight;
                params.width = thumbWidth;
                teacherView.setSplitScreen(false);
                scalingType = 1;
                break;
        }
        params.gravity = Gravity.END;
        teacherView.setLayoutParams(params);
        teacherView.setScalingType(scalingType);
        teacherView.setRetractVisibility(View.GONE);
        teacherView.resetRetractAnim();

    }

    /**
     * Mode 1 hides the whiteboard and gives the whole video area to the tiles. A student counts as
     * present only while publishing.
     */
    public final void layoutSplitScreen() {
        RoomInfo.getInstance().setStatus(1);

        int width = ClassSizeInfo.getInstance().getVideoWidth();
        int height = ClassSizeInfo.getInstance().getVideoHeight();
        sizeWhiteboard(width, height);
        whiteboardContainer.setVisibility(View.GONE);
        whiteboardLayout.setVisibility(View.GONE);
        sizeStudentsLayout(width, height);

        String peerId = studentView.getPeerId();

        boolean hasStudent = true;
        RoomUser user = RoomInterface.getInstance().getUser(peerId);
        if (user == null) {
            hasStudent = false;
        } else {
            hasStudent = user.publishstate > RoomUser.PUBLISH_STATE_NONE;
        }
        teacherView.setSplitScreen(true);
        teacherView.resetRetractAnim();
        teacherView.setRetractVisibility(View.GONE);
        // The teacher width is half the width less one margin when a student is present, otherwise
        // the full width. The height follows the inherited ratio fields, capped at contentHeight.
        // With ratio fields 9 and 16, (1920 - 10) / 2 = 955 gives 955 * 9 / 16 = 537.
        int teacherWidth = (width - (hasStudent ? ClassSizeInfo.getInstance().getMargin() : 0))
                / (hasStudent ? 2 : 1);
        int teacherHeight = wHidRatio * teacherWidth / mWidRatio;
        if (teacherHeight > contentHeight) {
            teacherHeight = contentHeight;
        }
        FrameLayout.LayoutParams teacherParams = (FrameLayout.LayoutParams)
                teacherView.getLayoutParams();
        teacherParams.width = teacherWidth;
        teacherParams.height = teacherHeight;
        teacherParams.gravity = Gravity.START | Gravity.TOP;
        teacherParams.topMargin = (height - teacherHeight) / 2;
        teacherView.setLayoutParams(teacherParams);
        teacherView.setScalingType(hasStudent ? 1 : 2);
        teacherView.setRetractVisibility(View.GONE);

        // With no student, the teacher surface is sized back from the capped height, and the
        // student tile gets width 0, so it takes no space.
        if (!hasStudent) {
            int w = mWidRatio * teacherHeight / wHidRatio;
            teacherView.setSurfaceViewSize(w, teacherHeight);
            teacherWidth = 0;
        }


        studentView.setSplitScreen(true);
        studentView.resetRetractAnim();
        studentView.setRetractVisibility(View.GONE);
        // The variable is reused but now holds the student tile's own params. The student mirrors
        // the teacher's size on the right-hand side.
        teacherParams = (FrameLayout.LayoutParams)
                studentView.getLayoutParams();
        teacherParams.width = teacherWidth;
        teacherParams.height = teacherHeight;
        teacherParams.topMargin = (height - teacherHeight) / 2;
        teacherParams.gravity = Gravity.END | Gravity.TOP;
        studentView.setLayoutParams(teacherParams);
        studentView.setScalingType(1);
        studentView.setRetractVisibility(View.GONE);
    }

    /**
     * Mode 2 records status 4, turns on nestedLayout and sizes the board at half the video width,
     * 4:3 (1920 gives 960 by 720). The full view keeps the ratio height (960 * 9 / 16 = 540 with
     * ratio fields 9 and 16) and is centred vertically.
     */
    public final void switchToSplitLayout(CHVideoView miniView, CHVideoView fullscreenView) {
        RoomInfo.getInstance().setStatus(4);
        nestedLayout = true;
        int width = ClassSizeInfo.getInstance().getVideoWidth() / 2;
        int height = width * 3 / 4;
        int whiteboardH = wHidRatio * width / mWidRatio;
        setClassSize(width, height);

        sizeWhiteboard(width, height);
        showWhiteboard(width, height);
        sizeStudentsLayout(width, height);

        if (fullscreenView != null) {
            fullscreenView.resetRetractAnim();
            fullscreenView.setRetractVisibility(View.GONE);
            fullscreenView.setSplitScreen(false);
            FrameLayout.LayoutParams vtParams = (FrameLayout.LayoutParams) fullscreenView.getLayoutParams();
            vtParams.width = width;
            vtParams.height = width * wHidRatio / mWidRatio;
            vtParams.gravity = Gravity.TOP;
            vtParams.topMargin = (height - vtParams.height) / 2;
            fullscreenView.setLayoutParams(vtParams);
            fullscreenView.setScalingType(1);
            fullscreenView.setZOrderOnTop(false);
            fullscreenView.setZOrderMediaOverlay(false);
        }

        // The small view is re-added as the last child so it draws above its siblings, and its
        // z-order is put on top of the other surface. With mWid 1400, miniH is 200, its height is
        // 9 * 200 / 16 = 112 and its width is 200 + 37 = 237.
        if (miniView != null) {
            studentsLayout.removeView(miniView);
            ViewGroup parent = (ViewGroup) miniView.getParent();
            if (parent != null) {
                parent.removeView(miniView);
            }
            studentsLayout.addView(miniView, studentsLayout.getChildCount());

            miniView.setRetractVisibility(View.VISIBLE);
            miniView.setSplitScreen(false);
            int miniH = mWid / 7;
            FrameLayout.LayoutParams vbParams = (FrameLayout.LayoutParams) miniView.getLayoutParams();
            vbParams.height = wHidRatio * miniH / mWidRatio;
            vbParams.width = miniH + vbParams.height / 3;
            vbParams.topMargin = (height - whiteboardH) / 2;
            vbParams.gravity = Gravity.END | Gravity.TOP;
            miniView.setLayoutParams(vbParams);
            miniView.setScalingType(1);
            miniView.setZOrderOnTop(true);
            miniView.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Binds the user's own tile before class or after zoom. Role 4 and users with no tile for
     * their role get nothing. Only the first camera is checked: a non-zero vfail shows the
     * failure, otherwise the local video plays. The mic works the same way with afail.
     */
    public final void setupSelfVideo() {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        if (user.role == 4) { //旁听状态
            return;
        }
        if (user.role == RoomUser.ROLE_TYPE_TEACHER && teacherView != null) { //老师
            teacherView.hideGift();
            teacherView.hideLoadData();
            teacherView.setPeerId(user.peerId);
            teacherView.setName(user.nickName);
            teacherView.hideTeacherJoinRoomState();
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT && studentView != null) { //学生
            studentView.setPeerId(user.peerId);
            studentView.setName(user.nickName);
            studentView.hideLoadData();
            studentView.setGift(String.valueOf(0));
        }

        if (user.mCameraIds != null && user.mCameraIds.size() > 0) {
            int vfail = user.getCameraInfo(user.mCameraIds.get(0)).vfail;
            if (vfail != 0) {
                if (user.role == RoomUser.ROLE_TYPE_TEACHER && teacherView != null) {
                    teacherView.setVFailStatus(vfail);
                } else if (user.role == RoomUser.ROLE_TYPE_STUDENT && studentView != null) {
                    studentView.setVFailStatus(vfail);
                }
            } else {
                if (user.role == RoomUser.ROLE_TYPE_TEACHER && teacherView != null) { //老师的时候
                    teacherView.setSourceId(user.mCameraIds.get(0));
                    teacherView.hidePlaceHolder();
                    teacherView.hideVideoStatus();
                    teacherView.playLocalVideo();
                } else if (user.role == RoomUser.ROLE_TYPE_STUDENT && studentView != null) { //学生时候
                    studentView.setSourceId(user.mCameraIds.get(0));
                    studentView.hidePlaceHolder();
                    studentView.hideVideoStatus();
                    studentView.playLocalVideo();
                }
            }
        }

        RoomUser.Mic mic = user.mic;
        if (mic != null) {
            int afail = mic.afail;
            if (afail != 0) {
                if (user.role == RoomUser.ROLE_TYPE_TEACHER && teacherView != null) {
                    teacherView.setAFailStatus(afail);
                } else if (user.role == RoomUser.ROLE_TYPE_STUDENT && studentView != null) {
                    studentView.setAFailStatus(afail);
                }
            } else {
                if (user.role == RoomUser.ROLE_TYPE_TEACHER && teacherView != null) {
                    teacherView.openMic(true);
                } else if (user.role == RoomUser.ROLE_TYPE_STUDENT && studentView != null) {
                    studentView.openMic(true);
                }
            }
        }
    }

    /**
     * Shared teardown used on destroy, connection loss, connection state 4 and leaving. It clears
     * the flags, stops and unbinds both tiles, removes the class video and screen fragments, and
     * closes the answer popup.
     */
    public final void resetState() {
        chatShown = false;
        whiteboardZoomed = false;
        inBackground = false;
        if (actionBar != null) {
            actionBar.release();
        }
        if (teacherView != null) {
            teacherView.unPlayVideo(teacherView.getPeerId());
            unbindVideoView(teacherView);
        }
        if (studentView != null) {
            studentView.unPlayVideo(studentView.getPeerId());
            unbindVideoView(studentView);
        }
        removeVideoFragment("");
        hideScreenFragment();
        AnswerPopupWindow.getInstance().dismissPopup();
    }

    /**
     * 刷新名单列表
     */
    public final void refreshRoomList() {
        // The room list is refreshed only when the room role is 0.
        if (RoomInfo.getInstance().getRoomRole() == 0) {
            roomController.refreshList();
        }
    }

    /**
     * 恢复房间布局
     */
    public final void applyRoomLayout() {
        // Stored room layout 1 maps to mode 1, 4 maps to mode 2 and anything else maps to mode 0.
        // These match the RoomInfo status values that layoutSplitScreen, switchToSplitLayout and
        // updateLayout record.
        int layout = RoomInfo.getInstance().getRoomLayout();
        switch (layout) {
            case 1:
                toSwitch(1);
                break;
            case 4:
                toSwitch(2);
                break;
            default:
                toSwitch(0);
                break;
        }
    }

    /**
     * 恢复房间视图
     */
    public final void resetRoomView() {
        // Returns the controls to their pre-class state after joining. When hasFlag119 is set,
        // non-teachers have chat disabled until class begins, and onClassBegin re-enables it.
        loadingView.hide();
        roomController.setVisibility(View.VISIBLE);
        roomController.updateActionbarState(true, false, false, false,false);
        if (RoomControler.hasFlag119() && !RoomSession.classBegun
                && RoomInfo.getInstance().getRoomRole() != RoomUser.ROLE_TYPE_TEACHER) {
            chatView.disableChat(true);
        }
        classBeginView.updateBtClassState(false);
    }

    /**
     * 刷新老师视图和学生视图
     */
    public final void refreshVideoViews() {
        // Skipped while the big-video strip is showing, because the tiles are drawn there. Each
        // bound tile is rebound from the latest user data, and a peer that is no longer found
        // leaves its tile unchanged.
        if (popVideoView.isVisibility()) {
            return;
        }
        if (teacherView != null && !TextUtils.isEmpty(teacherView.getPeerId())) {
            String peerId = teacherView.getPeerId();
            RoomUser user = RoomInterface.getInstance().getUser(peerId);
            bindUserView(user, teacherView);
        }
        if (studentView != null && !TextUtils.isEmpty(studentView.getPeerId())) {
            String peerId = studentView.getPeerId();
            RoomUser user = RoomInterface.getInstance().getUser(peerId);
            bindUserView(user, studentView);
        }
    }

    /**
     * Returns the first key the camera-info map yields, or "" when the user is unknown or has no
     * cameras.
     */
    public final String getFirstCameraId() {
        String id = "";
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return id;
        }
        Iterator<String> iterator = user.mCameraInfos.keySet().iterator();
        while (iterator.hasNext()) {
            id = iterator.next();
            break;
        }
        return id;
    }


    /**
     * Acts only when the tile for the user's role is bound to the user. true restarts local
     * playback and clears the editing mark; false stops it and sets the mark.
     */
    public final void setLocalEditing(boolean editing) {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        CHVideoView videoView = null;
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            videoView = teacherView;
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            videoView = studentView;
        }
        if (videoView == null || !videoView.getPeerId().equals(user.peerId)) {
            return;
        }

        videoView.isEditLocalVideo(!editing);
        if (editing) {
            videoView.playLocalVideo();
        } else {
            videoView.unPlayLocalVideo();
        }
    }

    /**************************************用户属性变换*******************************************/

    /**
     * 刷新大视频列表
     */
    public final void refreshPopVideos(RoomUser user) {
        // Does nothing under the flag or before class begins. Otherwise, for each of the user's
        // cameras, the strip entry keyed peerId:cameraId is refreshed, using the same keys
        // showPopVideos wrote.
        if (user == null) {
            return;
        }
        if (RoomControler.hasFlag150()) {
            return;
        }
        if (!RoomSession.classBegun)
            return;
        Iterator<String> iterator = user.mCameraInfos.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            key = user.peerId + ":" + key;
            CHVideoView tmp = videoViews.get(key);
            popVideoView.changePopVideoState(tmp);
        }
    }

    /**
     * 发布状态改变
     */
    public final void onPublishStateChanged(RoomUser user) {
        // A publishstate of 0 unbinds the role's tile and drops it from the strip; 1 binds it and
        // adds it. Teachers use the teacher tile and every other role uses the student tile.
        if (user == null)
            return;
        if (RoomSession.screenSharing || whiteboardZoomed) {
            refreshPopVideos(user);
        }
        int state = user.publishstate;
        if (state == 0) {
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                popVideoView.removePopVideo(teacherView.getVideoId());
                unbindVideoView(teacherView);
            } else {
                popVideoView.removePopVideo(studentView.getVideoId());
                unbindVideoView(studentView);
            }
        } else if (state == 1) {
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                bindUserView(user, teacherView);
                popVideoView.addPopVideo(teacherView.getVideoId(), user, teacherView);
            } else {
                bindUserView(user, studentView);
                popVideoView.addPopVideo(studentView.getVideoId(), user, studentView);
            }
        }

        /** 用于处理下台时对自己的一些处理 */
        RoomUser my = RoomInterface.getInstance().getMySelf();
        // When the change is the user's own and the strip is hidden, the own tile plays local
        // video when publishing state is 1 and stops otherwise. An open local-video editor keeps
        // the editing mark in either case.
        if (my != null && my.peerId.equals(user.peerId) && !popVideoView.isVisibility()) {
            if (my.peerId.equals(teacherView.getPeerId())) {
                if (my.publishstate == 1) {
                    teacherView.isEditLocalVideo(editVideoFragment != null);
                    teacherView.playLocalVideo();
                } else {
                    teacherView.unPlayVideo(my.peerId);
                    teacherView.isEditLocalVideo(editVideoFragment != null);
                }
            } else {
                if (my.publishstate == 1) {
                    studentView.isEditLocalVideo(editVideoFragment != null);
                    studentView.playLocalVideo();
                } else {
                    studentView.unPlayVideo(my.peerId);
                    studentView.isEditLocalVideo(editVideoFragment != null);
                }
            }
        }
        roomController.updateCameraState();
        roomController.refreshList();
        // In split mode the layout is rebuilt so the student half appears or collapses with the
        // new publish state.
        if (layoutMode == 1) {
            layoutSplitScreen();
        }
    }

    /**
     * Copies everything the tile shows from the user: name, pen, colour, network warning, mic,
     * gift count (students only, default 0), camera state, background notice and mirroring. Camera
     * placeholders are updated only when no zoom, screen share or non-flag class video is covering
     * the tiles.
     */
    public final void bindUserView(RoomUser user, CHVideoView view) {
        if (view == null || user == null)
            return;

        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            view.hideTeacherJoinRoomState();
        }
        view.setPeerId(user.peerId);
        view.setName(user.nickName);

        if (user.canDraw) {
            view.setPenVisibility(View.VISIBLE);
        } else {
            view.setPenVisibility(View.GONE);
        }
        if (user.properties.containsKey("primaryColor")) {
            String color = (String) user.properties.get("primaryColor");
            if (!TextUtils.isEmpty(color))
                view.setPenColor(color);
        }
        if (user.properties.containsKey("medialinebad")) {
            boolean bad = Tools.toBoolean(user.properties.get("medialinebad"));
            int visible = View.GONE;
            if (bad)
                visible = View.VISIBLE;
            view.setNetBadVisibility(visible);
        }
        RoomUser.Mic mic = user.mic;
        if (mic != null) {
            int afail = mic.afail;
            if (afail != 0) {
                view.setAFailStatus(afail);
            } else {
                view.onChangeMic(user);
            }
        }
        if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            int number = 0;
            if (user.properties.containsKey("giftnumber")) {
                number = Tools.toInt(user.properties.get("giftnumber"));
                view.setGift(String.valueOf(number));
            } else {
                view.setGift(String.valueOf(number));
            }
        }
        if (user.mCameraIds != null && user.mCameraIds.size() > 0) {
            int vfail = user.getCameraInfo(user.mCameraIds.get(0)).vfail;
            int mute = user.getCameraInfo(user.mCameraIds.get(0)).mute;
            if (vfail != 0) {
                view.setVFailStatus(vfail);
                view.hideLoadData();
            } else {
                if (!whiteboardZoomed) {
                    if (RoomControler.hasFlag150() || !WBSession.videoPlaying) {
                        if (!RoomSession.screenSharing) {
                            if (mute == 0) {
                                view.hideVideoPlaceView();
                            } else {
                                view.showClassCameraClose();
                            }
                        }
                    }
                }
            }
        }
        if(user.properties.containsKey("isInBackGround")){
            onBackgroundChanged(user);
        }
        if (user.properties.containsKey("isVideoMirror")) {
            boolean mirror = Tools.toBoolean(user.properties.get("isVideoMirror"));
            view.mSurfaceView.setMirror(mirror);
        }
    }

    /**
     * Clears the peer id, so every check that treats an empty id as a free tile sees this one as
     * free again, and returns the tile to its role's placeholder.
     */
    public final void unbindVideoView(CHVideoView view) {
        if (view.getRole() == RoomUser.ROLE_TYPE_TEACHER) {
            view.showClassTeacherPlaceHolder();
        } else {
            view.showClassStuPlaceHolder();
        }
        view.setPeerId("");
        view.hideName();
        view.hideGift();
        view.hideVolume();
        view.hideHome();
        view.setPenVisibility(View.GONE);
    }

    /**
     * Mirroring is applied only to the tile matching the user's role, directly on its surface.
     */
    public final void setVideoMirror(RoomUser user, Object object) {
        boolean mirror = Tools.toBoolean(object);
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (teacherView != null) {
                teacherView.mSurfaceView.setMirror(mirror);
            }
        }
        if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (studentView != null) {
                studentView.mSurfaceView.setMirror(mirror);
            }
        }
    }

    /**
     * 摄像头状态改变
     */
    public final void onCameraChanged(RoomUser user, Object object) {
        // Only the first camera is read. The mute state decides between the video and the no-video
        // placeholder, and vfail separately decides between clearing and showing the failure
        // status.
        if (user == null)
            return;
        if (user.mCameraIds != null && user.mCameraIds.size() > 0) {
            int vfail = user.getCameraInfo(user.mCameraIds.get(0)).vfail;
            int mute = user.getCameraInfo(user.mCameraIds.get(0)).mute;
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                if (teacherView != null) {
                    if (mute == 0) {
                        teacherView.hidePlaceHolder();
                    } else {
                        teacherView.showLiveNoVideo();
                    }
                    if (vfail == 0) {
                        teacherView.hideVideoStatus();
                    } else {
                        teacherView.setVFailStatus(vfail);
                    }
                }
            }
            if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                if (studentView != null) {
                    if (mute == 0) {
                        studentView.hidePlaceHolder();
                    } else {
                        studentView.showLiveNoVideo();
                    }
                    if (vfail == 0) {
                        studentView.hideVideoStatus();
                    } else {
                        studentView.setVFailStatus(vfail);
                    }
                }
            }
        }
    }

    /**
     * 麦克风状态改变
     */
    public final void onMicChanged(RoomUser user, Object object) {
        // afail takes priority. Without a failure the mic icon shows open when mute is 0.
        if (user != null) {
            RoomUser.Mic mic = user.mic;
            int afail = mic.afail;
            int open = mic.mute;
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                if (teacherView != null) {
                    if (afail != 0) {
                        teacherView.setAFailStatus(afail);
                    } else {
                        teacherView.openMic(open == 0);
                    }
                }
            }
            if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                if (studentView != null) {
                    if (afail != 0) {
                        studentView.setAFailStatus(afail);
                    } else {
                        studentView.openMic(open == 0);
                    }
                }
            }
        }
    }

    /**
     * 打赏状态改变
     */
    public final void onGiftChanged(RoomUser user, String senderId) {
        // The student tile shows the new count whenever it is bound. The sound and the gift
        // animation follow only when the sender is known and is not a student, and the animation
        // goes to the strip if it is visible, otherwise to a fly-in icon from the student tile. A
        // missing count resets the tile to "0".
        if (user.properties.containsKey("giftnumber")) {
            int number = Tools.toInt(user.properties.get("giftnumber"));
            if (!TextUtils.isEmpty(studentView.getPeerId())) {
                studentView.setGift(String.valueOf(number));
            }
            /** 自动打赏动画，需要判断发送礼物方角色*/
            user = RoomInterface.getInstance().getUser(senderId);
            if (user == null || user.role == RoomUser.ROLE_TYPE_STUDENT) {
                return;
            }
            SoundPlayUtils.getInstance().playTrophySound(this);
            if (popVideoView.isVisibility()) {
                popVideoView.changePopVideoState(studentView);
            } else {
                AnimationUtil.getInstance(this)
                        .addGiftIcon(rootView, studentView.getTvGift(), thumbWidth, thumbHeight);
            }
        } else {
            studentView.setGift("0");
        }
    }

    public final void onPenColorChanged(RoomUser user) {
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (user == null || my == null) {
            return;
        }
        // The colour is applied only while the user may draw: to the own tools, and to the tile
        // (a student's only while publishing).
        if (!Tools.toBoolean(user.properties.get("candraw"))) {
            return;
        }
        String color = (String) user.properties.get("primaryColor");
        if (color == null || TextUtils.isEmpty(color)) {
            return;
        }
        // The user's own tools reread their colour through setToolPenColor, which takes no
        // argument here.
        if (user.peerId.equals(my.peerId)) {
            drawView.setToolPenColor();
        }
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            teacherView.setPenColor(color);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (user.publishstate == RoomUser.PUBLISH_STATE_NONE) {
                return;
            }
            studentView.setPenColor(color);
        }
    }

    /**
     * For this user, the local pen tools and the whiteboard's drawing permission follow candraw.
     * Any user's change also sets the pen icon on that role's tile.
     */
    public final void onCandrawChanged(RoomUser user, Object object) {
        boolean candraw = Tools.toBoolean(object);
        if (user.peerId.equals(RoomInterface.getInstance().getMySelf().peerId)) {
            if (candraw) {
                // A primary colour is assigned before the tools appear, so the pen starts with a
                // colour. The whiteboard drawing permission is changed only for the user's own
                // changes.
                SetRoomInfo.getInstance().assignPrimaryColor(user);
                drawView.showTools();
            } else {
                drawView.removeTools();
            }
            roomController.updateUnloadPhotoState();
            MultiWhiteboardManager.getInstance().setAllCanDraw(candraw);
        }
        if (candraw) {
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                teacherView.setPenVisibility(View.VISIBLE);
            } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                studentView.setPenVisibility(View.VISIBLE);
            }
        } else {
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                teacherView.setPenVisibility(View.GONE);
            } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                studentView.setPenVisibility(View.GONE);
            }
        }
    }

    /**
     * Teachers update the teacher tile and all other roles update the student tile. Nothing is
     * shown until the user's own entry exists.
     */
    public final void onNetBadChanged(RoomUser user, Object object) {
        boolean bad = Tools.toBoolean(object);
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (teacherView != null && my != null) {
                teacherView.setNetBadVisibility(bad ? View.VISIBLE : View.GONE);
            }
        } else {
            if (studentView != null && my != null) {
                studentView.setNetBadVisibility(bad ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows or clears the home-key notice. A student's notice changes only while that student
     * publishes.
     */
    public final void onBackgroundChanged(RoomUser user) {
        if (user == null)
            return;
        boolean isInBack = Tools.toBoolean(user.properties.get("isInBackGround"));
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (teacherView != null) {
                if (isInBack) {
                    teacherView.setHome(getString(R.string.home_key_tips));
                } else {
                    teacherView.hideHome();
                }
            }
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (studentView != null && user.publishstate != RoomUser.PUBLISH_STATE_NONE) {
                if (isInBack) {
                    studentView.setHome(getString(R.string.home_key_tips));
                } else {
                    studentView.hideHome();
                }
            }
        }
    }

    /**
     * The new value is read from the user's properties, not from the passed object. Only the
     * user's own change adds a timestamped tip and toggles chat input. The list is refreshed for
     * every user's change.
     */
    public final void onChatDisabledChanged(RoomUser user, Object object) {
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (my == null || user == null) {
            return;
        }
        boolean disable = Tools.toBoolean(user.properties.get("disablechat"));
        if (my.peerId.equals(user.peerId)) {
            String time = new SimpleDateFormat("HH:mm")
                    .format(new Date(System.currentTimeMillis()));
            if (disable) {
                RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(
                        time, true, getString(R.string.disable_chat_hint)));
            } else {
                RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(
                        time, true, getString(R.string.able_chat_hint)));
            }
            if (chatView.getVisibility() != View.VISIBLE) {
                roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
            chatView.NotifyMessages();
            chatView.disableChat(disable);
        }
        roomController.refreshList();
    }

    /**************************************用户事件监听*******************************************/

    @Override
    public void onFirstRemoteVideoFrame(String peerId, int category, String streamId, int width, int height) {
        // Camera frames are matched by stream id to clear the tile overlays. Categories 4 and 5
        // clear the media loading indicators, and category 4 also covers the class video fragment
        // when the flag is off.
        if (category == 3) {
            if (streamId.equals(teacherView.getStreamId())) {
                teacherView.hideLoadData();
                teacherView.hidePlaceHolder();
            } else if (streamId.equals(studentView.getStreamId())) {
                studentView.hideLoadData();
                studentView.hidePlaceHolder();
            }
        } else if (category == 4) {
            if (RoomControler.hasFlag150()) {
                MultiWhiteboardManager.getInstance().hideAllLoading();
            } else {
                if (classVideoFragment != null) {
                    classVideoFragment.hideLoading();
                }
            }
        } else if (category == 5) {
            if (RoomControler.hasFlag150()) {
                MultiWhiteboardManager.getInstance().hideAllLoading();
            }
        }
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inlist) {
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (my == null || user == null) {
            return;
        }
        // Teacher arrival is marked only for viewers who are not themselves teachers. The tiles
        // are created first if they are missing.
        if (user.role == RoomUser.ROLE_TYPE_TEACHER && my.role != user.role) {
            if (teacherView == null) {
                initVideoViews();
            }
            teacherView.showClassTeacherJoinRoomState();
        }
        // Users who are not students see join notices. The unread icon is set only for live joins,
        // not for users listed at entry.
        if (my.role != RoomUser.ROLE_TYPE_STUDENT) {
            chatView.infoOfInandOut(user, inlist, false);
            if (chatView.getVisibility() != View.VISIBLE && !inlist) {
                roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }
        refreshRoomList();
    }

    @Override
    public void onUserLeft(RoomUser user) {
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (my == null || user == null) {
            return;
        }
        if (my.role != RoomUser.ROLE_TYPE_STUDENT) {
            chatView.infoOfInandOut(user, false, true);
            if (chatView.getVisibility() != View.VISIBLE) {
                roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }
        // A tile is unbound only if it holds the departing peer. If the departing user was
        // publishing while a tile was enlarged (modes 3 and 4), the layout falls back to mode 0.
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (teacherView != null && !TextUtils.isEmpty(teacherView.getPeerId())
                    && user.peerId.equals(teacherView.getPeerId())) {
                teacherView.unPlayVideo(teacherView.getPeerId());
                teacherView.hideTeacherJoinRoomState();
                unbindVideoView(teacherView);
            }
        } else if (user.role == 1 || user.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (studentView != null && !TextUtils.isEmpty(studentView.getPeerId())
                    && user.peerId.equals(studentView.getPeerId())) {
                studentView.unPlayVideo(studentView.getPeerId());
                unbindVideoView(studentView);
            }
        }
        refreshRoomList();
        if (user.publishstate > RoomUser.PUBLISH_STATE_NONE
                && (layoutMode == 3 || layoutMode == 4)) {
            resetSplitScreen();
        }
    }

    /**************************************事件分类*******************************************/

    public final void onRoomLayoutMessage(JSONObject jsonObject) {
        if (whiteboardZoomed) {
            onWhiteBoradZoom(false);
        }
        // Maps "videoLayout" to mode 1, "nestedLayout" to mode 2 and "aroundLayout" to mode 0 with
        // the normal board size restored. Other values are ignored after zoom has been cleared.
        String roomLayout = jsonObject.optString("roomLayout");
        if ("videoLayout".equals(roomLayout)) {
            nestedLayout = false;
            toSwitch(1);
        } else if ("nestedLayout".equals(roomLayout)) {
            nestedLayout = true;
            if (whiteboardZoomed) {
                onWhiteBoradZoom(false);
            }
            toSwitch(2);
        } else if ("aroundLayout".equals(roomLayout)) {
            nestedLayout = false;
            setClassSize(screenWidth, screenHeight);
            toSwitch(0);
        }
    }

    public final void onDoubleClickVideo(JSONObject jsonObject) {
        if (whiteboardZoomed) {
            onWhiteBoradZoom(false);
        }
        // Enlarges the double-clicked user's tile: mode 3 for the teacher, mode 4 for a student.
        // An empty id, an unknown user or another role changes nothing beyond leaving zoom.
        String peerId = jsonObject.optString("doubleId");
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        final RoomUser user = RoomInterface.getInstance().getUser(peerId);
        if (user == null) {
            return;
        }
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            toSwitch(3);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            toSwitch(4);
        }
    }

    public final void onAllChatMuted(long timestamp, boolean isReverse) {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        // The tip time comes from the message timestamp in HH:mm. isReverse is the message's
        // inList flag, so users who are not teachers set their own disablechat only when the mute
        // was already in place at join.
        String time = new SimpleDateFormat("HH:mm").format(new Date(timestamp));
        if (RoomInfo.getInstance().getRoomRole() != RoomUser.ROLE_TYPE_TEACHER) {
            if (isReverse) {    //禁言设置其自己的属性
                RoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(),
                        "disablechat", true);
            }
        }
        RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(time, true,
                getString(R.string.chat_prompt_yes)));

        // Live mutes mark the unread icon. Replayed ones do not.
        if (chatView.getVisibility() != View.VISIBLE && !isReverse) {
            roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
        }

        chatView.NotifyMessages();
        chatView.disableChat(true);
    }

    public final void onAllChatEnabled(long timestamp) {
        // Adds a tip with the message time, refreshes the list and re-enables chat input. The
        // unread icon is set while the chat is hidden.
        String time = new SimpleDateFormat("HH:mm")
                .format(new Date(timestamp));
        RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(
                time, true, getString(R.string.chat_prompt_no)));
        chatView.NotifyMessages();
        chatView.disableChat(false);
        if (chatView.getVisibility() != View.VISIBLE) {
            roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }

    public final void refreshRoomLayout() {
        applyRoomLayout();
    }

    /**
     * The class timer starts only after class has begun.
     */
    public final void startTimer() {
        if (RoomSession.classBegun) {
            actionBar.starTimer();
        }
    }

    public final void onAnswer(String id, JSONObject dataJson, long ts, String senderId) {
        // The sender and whether it is this user are recorded first. A message with "status"
        // switches only the sender's own popup into answer mode; one without it restores the
        // answer from its options, id and timestamp.
        answerPeerId = senderId;
        RoomUser my = RoomInterface.getInstance().getMySelf();
        if (my == null) {
            return;
        }
        answerOthers = !answerPeerId.equals(my.peerId);
        if (dataJson.has("status")) {
            if (answerPeerId.equals(my.peerId)) {
                AnswerPopupWindow.getInstance().showAnswerMode(answerOthers);
            }
        } else {
            JSONArray jsonArray = dataJson.optJSONArray("options");
            AnswerPopupWindow.getInstance().restoreAnswer(id, ts, jsonArray, answerOthers);
        }
    }

    public final void onClassBegin(boolean isDel) {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        // Class start updates the controls, leaves zoom, clears the own student tile if the user
        // is not publishing and applies the publish state. When hasFlag119 is set, chat is
        // re-enabled for users who are not teachers, and role 0 grants itself candraw.
        roomController.updateActionbarState(true, true, true, true,false);
        classBeginView.updateBtClassState(true);
        if(whiteboardZoomed) {
            //是否存在全屏化，如果全屏化，取消全屏化
            setWhiteboardFullScreen(false);
            MultiWhiteboardManager.getInstance().exitAllFullScreen();
        }
        resetStudentView();
        SetRoomInfo.getInstance().setPublishState();
        if (RoomControler.hasFlag119()) {
            RoomUser my = RoomInterface.getInstance().getMySelf();
            if (my != null && my.role != RoomUser.ROLE_TYPE_TEACHER) {
                chatView.disableChat(false);
            }
        }
        if (RoomInfo.getInstance().getRoomRole() == 0) {
            RoomInterface.getInstance()
                    .changeUserProperty(user.peerId, MsgType.__all.name(), "candraw", true);
        }
    }

    /**
     * Stops the timer and drawing tools, then leaves the room.
     */
    public final void endClass() {
        classBeginView.updateBtClassState(false);
        if (actionBar != null) {
            actionBar.stopTimer();
        }
        drawView.removeTools();
        RoomInterface.getInstance().leaveRoom();
    }

    public final void resetStudentView() {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        // A student who is not publishing when class begins has their tile emptied and reset to
        // the student placeholder, like unbindVideoView, with the video stopped.
        if (RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_STUDENT) {
            if (user.publishstate == RoomUser.PUBLISH_STATE_NONE) {
                studentView.hideGift();
                studentView.hideVolume();
                studentView.hideName();
                studentView.setPeerId("");
                studentView.hideHome();
                studentView.setPenVisibility(View.GONE);
                studentView.unPlayVideo(user.peerId);
                studentView.showClassStuPlaceHolder();
            }
        }
    }


    public final void showPlaceholders() {
        if (teacherPlaceholder != null) {
            teacherPlaceholder.setVisibility(View.VISIBLE);
        }
        if (studentPlaceholder != null) {
            studentPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    public final void hideImagePlaceholders() {
        if (teacherPlaceholder != null) {
            teacherPlaceholder.setVisibility(View.GONE);
        }
        if (studentPlaceholder != null) {
            studentPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each view once: it is created only while its field is null, which is why onUserJoined
     * can call it again. Placeholders are added before the tiles so the tiles draw above them. The
     * teacher placeholder sits at the top and the student placeholder at half the whiteboard
     * height, matching the default tile slots.
     */
    public final void initVideoViews() {
        if (teacherPlaceholder == null) {
            teacherPlaceholder = new ImageView(this);
            teacherPlaceholder.setImageResource(R.mipmap.icon_teacher_bg_placeholder);
            teacherPlaceholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            teacherPlaceholder.setBackgroundColor(ContextCompat.getColor(this, R.color.video_bg));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            studentsLayout.addView(teacherPlaceholder, layoutParams);
        }
        if (studentPlaceholder == null) {
            studentPlaceholder = new ImageView(this);
            studentPlaceholder.setImageResource(R.mipmap.icon_stu_bg_placeholder);
            studentPlaceholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            studentPlaceholder.setBackgroundColor(ContextCompat.getColor(this, R.color.video_bg));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            layoutParams.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2;
            studentsLayout.addView(studentPlaceholder, layoutParams);
        }
        if (teacherView == null) {
            teacherView = new CHVideoView(this);
            teacherView.showClassTeacherPlaceHolder();
            teacherView.setRole(RoomUser.ROLE_TYPE_TEACHER);

            teacherView.hideGift();
            teacherView.hideVolume();
            teacherView.hideLoadData();
            studentsLayout.addView(teacherView);
            teacherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a user whose room role is teacher gets a popup from the teacher tile;
                    // its second argument is true when the tile is not enlarged.
                    if (RoomInfo.getInstance().getRoomRole() != RoomUser.ROLE_TYPE_TEACHER) {
                        return;
                    }
                    CHToolsPopupWindow.getInstance().showTeacherSelfPopup(teacherView, !teacherView.isSplitScreen(), 0);
                }
            });
        }
        if (studentView == null) {
            studentView = new CHVideoView(this);
            studentView.showClassStuPlaceHolder();
            studentView.setRole(RoomUser.ROLE_TYPE_STUDENT);

            studentView.hideGift();
            studentView.hideVolume();
            studentView.hideLoadData();
            studentsLayout.addView(studentView);
            studentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The student tile reacts only when it holds a known, publishing user. A
                    // teacher gets the control popup, with terminate offered only outside enlarged
                    // and nested layouts. A student gets their own popup only for their own tile,
                    // with the switch option under the same rule.
                    String peerId = studentView.getPeerId();
                    if (TextUtils.isEmpty(peerId)) {
                        return;
                    }
                    RoomUser user = RoomInterface.getInstance().getUser(peerId);
                    RoomUser mySelf = RoomInterface.getInstance().getMySelf();
                    if (user == null || mySelf == null || user.publishstate == RoomUser.PUBLISH_STATE_NONE) {
                        return;
                    }
                    if (mySelf.role == RoomUser.ROLE_TYPE_TEACHER) {
                        if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                            boolean showTerminate = false;
                            if (!studentView.isSplitScreen() && !nestedLayout) {
                                showTerminate = true;
                            }
                            CHToolsPopupWindow.getInstance()
                                    .showTeacherControlPopup(studentView, showTerminate, 0);
                        }
                    } else if (mySelf.role == RoomUser.ROLE_TYPE_STUDENT) {
                        if (user.peerId.equals(mySelf.peerId)) {
                            boolean showSwitch = true;
                            if (studentView.isSplitScreen() || nestedLayout) {
                                showSwitch = false;
                            }
                            CHToolsPopupWindow.getInstance()
                                    .showStuPopup(studentView, showSwitch);
                        }
                    }
                }
            });
        }
    }


    public final void showMp3Icon(boolean show) {
        if (show) {
            mp3HomeIcon.setVisibility(View.VISIBLE);
            // Loaded as a GIF so the pause and resume handlers can cast the drawable to
            // GifDrawable to stop and start it.
            Glide.with(this).asGif().load(Integer.valueOf(R.drawable.icon_mp3)).into(mp3HomeIcon);

        } else {
            mp3HomeIcon.setVisibility(View.GONE);
        }
    }

    public final void startDocVideo(String streamId, HashMap<String, Object> docDescMap) {
        // Needs a stream id and a description. Under the flag the stream is registered with the
        // whiteboard manager. Otherwise a video plays in the movie fragment with the tiles
        // stopped, and audio shows the MP3 icon.
        if (!TextUtils.isEmpty(streamId) && docDescMap != null) {
            if (RoomControler.hasFlag150()) {
                String docModlFleId = "docModule_" + docDescMap.get("fileid");
                MultiWhiteboardManager.getInstance().putStreamUrl(streamId, docModlFleId);
                MultiWhiteboardManager.getInstance().setStreamInfo(docModlFleId, streamId, docDescMap);
            } else if (Tools.toBoolean(docDescMap.get("isVideo"))) {
                unplayVideos();
                showMovieFragment(streamId);
            } else {
                showMp3Icon(true);
            }
        }
    }

    public final void openRoster() {
        // Polling starts only if the roster popup is open when the message arrives.
        final boolean allow = RosterPopupWindow.getInstance().isShowing();
        if (allow) {
            RoomOperation.getInstance().startPolling(this);
        }
    }

    public final void enterWhiteboardZoom(boolean fullScreen) {
        // Hides the action bar and tile column, makes the board visible if it was hidden, and
        // sizes it to the whole video area. The tiles then stop and move into the big-video strip.
        whiteboardZoomed = fullScreen;
        actionBar.setVisibility(View.GONE);
        studentsLayout.setVisibility(View.GONE);
        if (whiteboardContainer != null && whiteboardContainer.getVisibility() == View.GONE) {
            whiteboardContainer.setVisibility(View.VISIBLE);
        }
        if (whiteboardLayout != null && whiteboardLayout.getVisibility() == View.GONE) {

            whiteboardLayout.setVisibility(View.VISIBLE);
        }

        sizeWhiteboard(ClassSizeInfo.getInstance().getVideoWidth(), ClassSizeInfo.getInstance().getVideoHeight());

        unplayVideos();
        showPopVideos();
    }

    public final void exitWhiteboardZoom() {
        setWhiteboardFullScreen(false);
    }

    @Override
    public void onSkinCustomOption(int bgtype, String background, final int viewBackgroundType, String viewBackground, final int boardBgType, String whiteboardBg, String whiteboardBg1) {
        // Root and parent backgrounds use a parsed colour only for type 0 with a non-empty value.
        // Every other case downloads an image and sets it when it loads. Whiteboard type 0 sets a
        // colour, 1 downloads an image, 2 sets colour 0, which is fully transparent, and other
        // types change nothing.
        if (bgtype == 0 && !TextUtils.isEmpty(background)) {
            rootView.setBackgroundColor(Color.parseColor(background));
        } else {
            ThemeUtils.downloadImage(background, new ThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onImageLoaded(Drawable drawable) {
                    rootView.setBackground(drawable);
                }
            });
        }
        if (viewBackgroundType == 0 && !TextUtils.isEmpty(viewBackground)) {
            parentLayout.setBackgroundColor(Color.parseColor(viewBackground));
        } else {
            ThemeUtils.downloadImage(viewBackground, new ThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onImageLoaded(Drawable drawable) {
                    parentLayout.setBackground(drawable);
                }
            });
        }
        if (boardBgType == 0 && !TextUtils.isEmpty(whiteboardBg)) {  //纯色
            MultiWhiteboardManager.getInstance().setAllWhiteBoardColor(Color.parseColor(whiteboardBg));
        } else if (boardBgType == 1) {
            ThemeUtils.downloadImage(whiteboardBg, new ThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onImageLoaded(Drawable drawable) {
                    MultiWhiteboardManager.getInstance().setWhiteBoardDrawable(drawable);
                }
            });
        } else if (boardBgType == 2) {
            MultiWhiteboardManager.getInstance().setAllWhiteBoardColor(0);
        }
    }

}
