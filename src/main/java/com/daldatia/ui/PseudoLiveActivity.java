/*
 * Runs a pseudo-live classroom screen: a video area on top with one main video view and a row of
 * up to five student video tiles, and below it a four-page tabbed pager for documents, room
 * notices, chat and questions. Room, whiteboard and controller callbacks all land in this one
 * activity and are dispatched by message name or numeric state into layout changes, popups, tab
 * red dots and the shared message lists held in RoomSession and LiveRoomManage. The studentViews
 * map, keyed by peer id, is the state that tile creation, sizing, media updates and teardown
 * share; after each add or remove, updateVideoLayout runs before relayoutVideoArea. Some broadcast
 * messages that arrive in full screen are cached, full screen is left, and they are replayed
 * through onPubMsg once the orientation is back to portrait.
 */
package com.daldatia.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.R;
import com.daldatia.adapter.LiveMessagesAdapter;
import com.daldatia.adapter.MyFragmentPagerAdapter;
import com.daldatia.base.BaseActivityCH;
import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.DocPageFragment;
import com.daldatia.fragment.LivePageFragemnt;
import com.daldatia.fragment.MessagePageFragment;
import com.daldatia.fragment.QuestionPageFragment;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.StatusBarUtils;
import com.daldatia.view.CHLoading;
import com.daldatia.view.CHViewPager;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.video.CHVideoView;
import com.daldatia.view.video.VideoControllerView;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomCacheMessage;
import com.ralvovo.listener.GestureViewBinder;
import com.ralvovo.listener.OnSessionToViewListener;
import com.ralvovo.manage.WBSession;
import com.ralvovo.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chat-image, pager, video-controller, video and session-to-view listener
 * interfaces so that one object receives every event that changes this screen; bindListeners and
 * setupFragments register it with each source.
 */
public class PseudoLiveActivity extends BaseActivityCH implements LiveMessagesAdapter.OnChatListImageClickListener,
        ViewPager.OnPageChangeListener, VideoControllerView.OnVideoControllerListener, OnCHVideoListener, OnSessionToViewListener {

    /**
     * Static, so it is shared by every instance; initUi sets it to 2dp in pixels, and it serves
     * both as the gap between student tiles and as the side inset of the mic row in
     * resizeMicLayout.
     */
    public static int spacing; // 视频view之间的距离

    // data
    public List<String> tabTitles = new ArrayList<>();
    // view
    public RelativeLayout videoArea;
    public RelativeLayout docArea;
    public TabLayout tabLayout;
    public CHViewPager viewPager;
    public VideoControllerView controller;
    public FrameLayout liveFrame;
    public LinearLayout micStudentLayout;
    public CHVideoView mainVideo;
    public CHLoading loading;
    /**
     * Created lazily on the first chat image click and reused for later images.
     */
    public FullScreenImageView imageView;

    // fragment
    public MessagePageFragment messageFragment;
    public QuestionPageFragment questionFragment;
    public LivePageFragemnt liveFragment;
    public DocPageFragment docFragment;
    /**
     * Created lazily by showVoteView; dismissVoteView and the back key remove it from liveFrame
     * and set it to null, so the next vote builds a fresh view.
     */
    public VoteView voteView;

    /**
     * Set by startRaiseHand; a Server_Sort_Result message is only accepted when its sender equals
     * "Server_" followed by this id, and releaseResources resets it to an empty string.
     */
    public String raiseHandId;
    /**
     * Passed to controller.acceptSortResult when a sort reply arrives; this class otherwise only
     * resets it to zero in releaseResources.
     */
    public int sortIndex;

    @Override
    public int setLayoutResourceId() {
        return R.layout.activity_pseudo_live;
    }

    @Override
    public void initUi() {
        // Colours the status bar to match the screen background before any view is bound.
        StatusBarUtils.setContextStatusBarColor(this, getResources().getColor(R.color.wangxiao_bg));
        // The title order must match the fragment order in setupFragments (document, room, chat,
        // inquiry), because setTabRedDot callers use fixed indexes: 1 for notices, 2 for chat, 3
        // for questions.
        tabTitles.add(getString(R.string.file));
        tabTitles.add(getString(R.string.room));
        tabTitles.add(getString(R.string.chat));
        tabTitles.add(getString(R.string.inquiry));
        // Converts 2dp to pixels once; updateVideoLayout and resizeMicLayout both read this value,
        // so it must be set before resizeMicLayout runs below.
        spacing = ScreenUtils.getInstance().dpToPx(2.0F);

        videoArea = (RelativeLayout) findViewById(R.id.fl_video_area);
        docArea = (RelativeLayout) findViewById(R.id.ll_Doc_area);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (CHViewPager) findViewById(R.id.view_pager);
        controller = (VideoControllerView) findViewById(R.id.controller);
        liveFrame = (FrameLayout) findViewById(R.id.live);
        micStudentLayout = (LinearLayout) findViewById(R.id.ll_mic_stu);
        loading = (CHLoading) findViewById(R.id.loading);
        mainVideo = (CHVideoView) findViewById(R.id.ys_video);
        // The main video starts on its default placeholder in video mode with the loading
        // indicator hidden, until a stream event calls playMainRemoteVideo.
        mainVideo.showPseudoLiveDefaultPH();
        mainVideo.setVideoMode(true);
        mainVideo.hideLoadData();
        controller.setVisibilityIconFull();
        // The order matters: setupFragments creates the fragments and lets TabLayout build its
        // tabs from the pager, setupTabViews can only decorate tabs that already exist, and
        // messageFragment is null until setupFragments has run.
        setupFragments();
        setupTabViews();
        bindListeners();
        messageFragment.setContainerLayout(liveFrame);
        LinearLayout.LayoutParams mainVideoParams = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        // Sizes the video area from the screen width and the base-class ratios; for example, with
        // a width of 1080 and ratios of 16 wide to 9 high, the height is 1080 * 9 / 16 = 607 after
        // integer division.
        mainVideoParams.height = mWid * wHidRatio / mWidRatio;
        videoArea.setLayoutParams(mainVideoParams);
        // Starts with the four-column mic row size, because no student tiles exist yet.
        resizeMicLayout(4);

        // Lets the main video be pinch-scaled inside the video area; stopRemoteVideo resets that
        // scale whenever a stream stops.
        gestureBinder = GestureViewBinder.create(this, videoArea, mainVideo);
        if (gestureBinder != null) {
            gestureBinder.setScaling(true);
        }
    }

    /**
     * May stay null when GestureViewBinder.create returns null, so every use of it is
     * null-checked.
     */
    public GestureViewBinder gestureBinder;

    /**
     * 设置vps
     */
    public final void setupFragments() {
        // Each fragment is also stored in its field as it is created, so callbacks can reach it
        // directly; onLeaveChannel later sets these fields to null, and most callers check for
        // null first.
        List<Fragment> fragmentViews = new ArrayList<>();
        fragmentViews.add(docFragment = DocPageFragment.newInstance());
        fragmentViews.add(liveFragment = LivePageFragemnt.newInstance());
        fragmentViews.add(messageFragment = MessagePageFragment.newInstance());
        fragmentViews.add(questionFragment = QuestionPageFragment.newInstance());
        // The document fragment reports its events back to this activity.
        docFragment.setListener(this);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setItems(tabTitles, fragmentViews);
        viewPager.setAdapter(adapter);
        // A limit of four pages on each side keeps all four pages alive, so the fragment fields
        // never point at a page the pager has destroyed.
        viewPager.setOffscreenPageLimit(4);
        // Creates one tab per adapter page, titled from tabTitles; setupTabViews then replaces
        // each tab's view.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * 设置tab
     */
    public final void setupTabViews() {
        // Each tab gets an inflated custom view holding the title; setTabRedDot and highlightTab
        // look up tv_tab_title and v_tab_redpoint inside that view, and both return early when a
        // tab has no custom view.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = View.inflate(this, R.layout.layout_live_tab, null);
                TextView tvTitle = view.findViewById(R.id.tv_tab_title);
                tvTitle.setText(tabTitles.get(i));
                tab.setCustomView(view);
            }
        }
    }

    /**
     * 绑定监听器
     */
    public final void bindListeners() {
        viewPager.addOnPageChangeListener(this);
        controller.setOnVideoControllerListener(this);
        // The tools popup is a singleton and must be initialised with this activity before
        // relayoutVideoArea or a tile click uses it.
        CHToolsPopupWindow.getInstance().initPopup(this);
        // Registers this activity to receive whiteboard session events such as switchFullscreen
        // and the preload callbacks.
        WBSession.getInstance().setViewListener(this);
    }

    /**
     * 重新定义学生视频视图的布局参数
     */
    public final void updateVideoLayout() {
        // Four columns are used for up to four tiles and five columns above that; addStudentView
        // caps the map at five, so those are the only two layouts.
        if (studentViews.size() <= 4) {
            resizeMicLayout(4);
        } else {
            resizeMicLayout(5);
        }
        for (String streamId : studentViews.keySet()) {
            CHVideoView view = studentViews.get(streamId);
            if (view == null) {
                continue;
            }
            // The width comes from the row's current laid-out width, not from the width
            // resizeMicLayout has just requested: with a 1000px row and 4px spacing, four columns
            // give (1000 - 12) / 4 = 247 and five give (1000 - 16) / 5 = 196.
            LinearLayout.LayoutParams basicNewLip = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (studentViews.size() <= 4) {
                basicNewLip.width = (micStudentLayout.getWidth() - spacing * 3) / 4;
            } else {
                basicNewLip.width = (micStudentLayout.getWidth() - spacing * 4) / 5;
            }
            // Every tile takes the row height that resizeMicLayout set, so that method has to run
            // before this loop.
            basicNewLip.height = micStudentLayout.getLayoutParams().height;
            if (studentViews.size() > 1)
                basicNewLip.rightMargin = spacing;
            view.setLayoutParams(basicNewLip);
        }
    }

    /**
     * 重新布局视频区域
     */
    public final void relayoutVideoArea() {
        // Returns quietly when called before initUi has bound the views or after onDestroy has
        // cleared mainVideo.
        if (videoArea == null || micStudentLayout == null || mainVideo == null) {
            return;
        }
        // The tools popup can be anchored to a student tile, which is about to move, so it is
        // hidden first.
        CHToolsPopupWindow.getInstance().hide();

        // Runs after the pending layout pass, so videoArea.getHeight() reflects any height that
        // updateVideoLayout or a configuration change has just requested.
        videoArea.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams micLayoutParams = (RelativeLayout.LayoutParams) micStudentLayout.getLayoutParams();
                int mainVideoWidth = -1;
                int mainVideoHeight = -1;

                // With more than two tiles, the main video shrinks to fit above the centred mic
                // row and keeps its aspect ratio; for example, a 600px area, a 150px row and a
                // 10px bottom margin give a height of 600 - 150 - 20 = 430 and a width of 430 * 16
                // / 9 = 764.
                if (studentViews.size() > 2) {
                    mainVideoHeight = videoArea.getHeight() - micLayoutParams.height - micLayoutParams.bottomMargin * 2;
                    mainVideoWidth = mainVideoHeight * mWidRatio / wHidRatio;
                    micStudentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Each rule is removed before its alternative is added, so that
                    // ALIGN_PARENT_RIGHT and CENTER_IN_PARENT never apply together after repeated
                    // relayouts.
                    micLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    micLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    // With two or fewer tiles, the width and height stay at -1, which is
                    // LayoutParams.MATCH_PARENT, so the main video fills the area and the row sits
                    // at the right edge.
                    micStudentLayout.setGravity(Gravity.END);
                    micLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    micLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                micStudentLayout.setLayoutParams(micLayoutParams);
                RelativeLayout.LayoutParams mainVideoParams = (RelativeLayout.LayoutParams) mainVideo.getLayoutParams();
                mainVideoParams.height = mainVideoHeight;
                mainVideoParams.width = mainVideoWidth;
                mainVideoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mainVideo.setLayoutParams(mainVideoParams);
            }
        });

    }

    /**
     * 停止主视频
     *
     * @param streamId 流ID
     */
    public final void stopRemoteVideo(String streamId) {
        // This is the counterpart of playMainRemoteVideo: it hides the surface, lets the
        // controller intercept touches again and resets any pinch zoom. Callers run it before
        // every playMainRemoteVideo so that the previous stream is released first.
        mainVideo.unPlayRemoteVideo(streamId);
        mainVideo.setSurfaceViewVisibility(View.GONE);
        controller.setIntercept(true);
        if (gestureBinder != null) {
            gestureBinder.resetScale();
        }
    }

    /**
     * 移除学生视频
     *
     * @param user 移除的用户
     */
    public final void removeStudentView(RoomUser user) {
        // Does nothing when the peer has no tile. Otherwise it stops that peer's video, removes
        // the tile from both the layout and the map, and then resizes the tiles before
        // repositioning the area.
        String peerId = user.peerId;
        if (!studentViews.containsKey(peerId)) {
            return;
        }
        CHVideoView view = studentViews.get(peerId);
        if (view == null) {
            return;
        }
        view.unPlayVideo(user.peerId);
        micStudentLayout.removeView(view);
        studentViews.remove(peerId);
        updateVideoLayout();
        relayoutVideoArea();
    }

    /**
     * 释放资源
     */
    public final void releaseResources() {
        // Runs from onConnectionLost, onLeaveChannel, onDestroy and connection state 4, so it can
        // run more than once as a session ends. It resets hand-raise state, stops all video,
        // empties the tile row and map, and releases the popup singletons and LiveRoomManage data.
        sortIndex = 0;
        raiseHandId = "";
        controller.release();
        if (mainVideo != null) {
            // Stops whatever stream the main view last played; the view keeps that id from
            // playMainRemoteVideo.
            mainVideo.unPlayRemoteVideo(mainVideo.getStreamId());
        }
        if (studentViews != null && micStudentLayout != null) {
            for (String studentId : studentViews.keySet()) {
                CHVideoView view = studentViews.get(studentId);
                if (view != null) {
                    view.unPlayVideo(studentId);
                }
            }
            // The map and the layout are cleared together, so that studentViews and
            // micStudentLayout's children stay in step.
            micStudentLayout.removeAllViews();
            studentViews.clear();
        }
        TimerPopupWindow.getInstance().dismiss();
        TimerPopupWindow.getInstance().releaseInstance();
        LuckDrawPopupWindow.getInstance().releaseInstance();
        LiveRoomManage.getInstance().clearAll();
    }

    /**
     * 销毁投票视图
     */
    public final void dismissVoteView() {
        // Only acts on a view that is currently shown; setting the field to null makes the next
        // showVoteView create a new instance.
        if (voteView != null && voteView.isShow()) {
            liveFrame.removeView(voteView);
            voteView = null;
        }
    }

    /**
     * 进入全屏
     */
    public final void enterFullScreen() {
        controller.setFullScreen(true);
        docArea.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams videoLayParams = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        // In landscape the old portrait width becomes the height; for example, 1080 high gives a
        // width of 1080 * 16 / 9 = 1920 when the ratios are 16 and 9.
        videoLayParams.height = mWid;
        videoLayParams.width = videoLayParams.height * mWidRatio / wHidRatio;
        videoLayParams.gravity = Gravity.CENTER;
        videoArea.setLayoutParams(videoLayParams);
        // Orientation is forced after the layout params are set; the resulting configuration
        // change also triggers onConfigurationChanged and relayoutVideoArea.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AnimationUtil.getInstance(this).resetLayoutPositions(videoArea, docArea);
    }

    /**
     * 退出全屏
     */
    public final void leaveFullScreen() {
        controller.setFullScreen(false);
        docArea.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams videoLayParams = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        // Restores the same portrait height that initUi computed, so leaving full screen returns
        // to the starting layout.
        videoLayParams.height = mWid * wHidRatio / mWidRatio;
        videoLayParams.width = mWid;
        videoArea.setLayoutParams(videoLayParams);
        // Returning to portrait is what lets onConfigurationChanged replay the messages cached
        // while the screen was in full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AnimationUtil.getInstance(this).slideLayouts(videoArea, docArea);
    }

    /**
     * 更新tab标签
     * redpoint  0 的时候显示红点，8的时候隐藏
     */
    public final void setTabRedDot(int position, int redpoint) {
        // Uses the View visibility constants. A dot is only shown on a tab that is not current and
        // only hidden on the tab that is current, and any other value is ignored. For example, a
        // chat message while page 0 is open shows the dot on tab 2; selecting page 2 then calls
        // this with 8 and clears it.
        if (tabLayout == null || position < 0 || position >= tabTitles.size()) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        View view = tab.getCustomView();
        if (view == null) {
            return;
        }
        View vRedPoint = view.findViewById(R.id.v_tab_redpoint);
        if ((redpoint == 0 && viewPager.getCurrentItem() != position) || (redpoint == 8 && viewPager.getCurrentItem() == position)) {
            vRedPoint.setVisibility(redpoint);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The loading view stays up until onJoinChannelSuccess hides it.
        if (!RoomSession.channelJoined) {
            loading.show();
        }
    }

    /**
     * 监听 调整屏幕的事件
     *
     * @param newConfig config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replays cached messages only after returning to portrait, by which time the controller
        // has already been told to leave full screen, so onPubMsg shows them instead of caching
        // them again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (cachedMessages != null && cachedMessages.size() > 0) {
                // Takes the same lock as cacheMessage, so no message can be added while the list
                // is being replayed and cleared.
                synchronized (RoomSession.class) {
                    for (RoomCacheMessage message : cachedMessages) {
                        Object[] args = message.getArgs();
                        // The argument positions follow the onPubMsg parameter order that
                        // cacheMessage received. The last one can be the originType String or the
                        // JSONObject cached by the vote handlers, and toString turns either form
                        // into a String.
                        onPubMsg((String) args[0], (String) args[1], (long) args[2], (String) args[3],
                                (boolean) args[4], (String) args[5], args[6] == null ? null : args[6].toString());
                    }
                    cachedMessages.clear();
                }
            }
        }
        // Runs on every configuration change, so the main video and mic row are resized for the
        // new orientation.
        relayoutVideoArea();
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // Drops all video and popups and shows the loading view; onJoinChannelSuccess hides it
        // again once the channel is rejoined.
        releaseResources();
        loading.show();
    }

    @Override
    public void onJoinChannelSuccess() {
        super.onJoinChannelSuccess();
        loading.hide();
    }

    @Override
    public void onUserJoined(RoomUser roomUser, boolean exist) {
        // Users with a role other than 4 who were not already in the room mark the chat tab (index
        // 2); the message list refreshes in every case.
        if (roomUser.role != 4) {
            if (!exist) {
                setTabRedDot(2, 0);
            }
        }
        if (messageFragment != null) {
            messageFragment.refreshMessages();
        }
    }

    @Override
    public void onMovieStateChanged(String fileUrl, int fileType, int status) {
        super.onMovieStateChanged(fileUrl, fileType, status);
        // Forwards the movie state to the document fragment, which shows the warm-up video.
        if (docFragment != null) {
            docFragment.onWarmVideoStatus(fileUrl, fileType, status);
        }
    }

    @Override
    public void onUserLeft(RoomUser roomUser) {
        // Users with a role other than 4 mark the chat tab when they leave, and their student tile
        // is removed if they have one.
        if (roomUser != null) {
            if (roomUser.role != 4) {
                setTabRedDot(2, 0);
            }
            if (studentViews.containsKey(roomUser.peerId)) {
                removeStudentView(roomUser);
            }
        }
        if (messageFragment != null) {
            messageFragment.refreshMessages();
        }
    }

    @Override
    public void onSetProperty(RoomUser roomUser, Map<String, Object> map, String fromID) {
        // A null or empty map, or a null user, is ignored.
        if (map == null || map.size() <= 0 || roomUser == null) {
            return;
        }
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        // Each changed property key is handled on its own, so one update can refresh several
        // indicators; keys not listed are ignored.
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            if ("publishstate".equals(key)) {
                updatePublishState(roomUser);
            } else if ("medialinebad".equals(key)) {
                updateNetBad(roomUser, entry.getValue());
            } else if ("disablechat".equals(key)) {
                // Only a chat ban on the local user changes the input state. The value must be a
                // Boolean or the cast throws, and this path passes 2 where the room-wide mute
                // messages pass 1.
                if (roomUser.peerId.equals(RoomInterface.getInstance().getMySelf().peerId)) {
                    messageFragment.updateChatDisableState((boolean) entry.getValue(), 2);
                }
            } else if ("mic".equals(key)) {
                updateMic(roomUser);
            } else if ("cameras".equals(key)) {
                updateCamera(roomUser);
            }
        }
    }

    @Override
    public void onLeaveChannel() {
        // Teardown runs in this order: local views and popups, the whiteboard, the room observer,
        // the fragment references, local camera and mic, and finally the room interface itself,
        // before the activity finishes.
        releaseResources();
        GardaVexWhiteBoardKit.getInstance().release();
        RoomInterface.getInstance().registerRoomObserver(null);
        if (docFragment != null) {
            docFragment.hideWarmVideo();
            // Nulling the fragments makes later callbacks that null-check them skip their fragment
            // work while the activity is closing.
            docFragment = null;
        }
        liveFragment = null;
        messageFragment = null;
        questionFragment = null;
        RoomInterface.getInstance().enableLocalVideo("", false);
        RoomInterface.getInstance().enableLocalAudio(false);
        RoomInterface.getInstance().destroy();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs again even if onLeaveChannel already released everything, and then unregisters the
        // room observer so no callback reaches this destroyed activity.
        releaseResources();
        RoomInterface.getInstance().registerRoomObserver(null);
        if (mainVideo != null) {
            mainVideo = null;
        }
    }

    @Override
    public void onAVFileFromLibraryStatus(String fromId, int type, String streamId, int state, String attributes) {
        // Any library media state change first leaves full screen, so the portrait layout is
        // restored before the main video switches.
        if (controller.isFullScreen()) {
            leaveFullScreen();
        }
        HashMap<String, Object> attributeMap = Tools.jsonToMap(attributes);
        // For state 0, the main video plays the stream when WBSession reports video playing, and
        // otherwise shows the audio placeholder. When the "pause" attribute is true, the loading
        // overlay is shown over the newly played stream.
        if (state == 0) {
            if (WBSession.videoPlaying) {
                stopRemoteVideo(streamId);
                playMainRemoteVideo(streamId);
                if (Tools.toBoolean(attributeMap.get("pause"))) {
                    mainVideo.showPseudoLiveMp4Loading();
                }
            } else {
                stopRemoteVideo(streamId);
                mainVideo.showPseudoLiveDefaultMp3();
            }
        } else if (state == 4) {
            stopRemoteVideo(streamId);
            mainVideo.showPseudoLiveDefaultPH();
        } else if (state == 10 && WBSession.videoPlaying) {
            playMainRemoteVideo(streamId);
        }
    }

    @Override
    public void onAVFileFromLibraryPosition(String fromId, int type, String streamId, long position) {

    }

    @Override
    public void onRemoteVideoStateChanged(String fromID, int nodeType, String toID, int state, int stateCode, String toRole) {
        // Dispatches on node type: 6 drives the main video, 3 drives a student tile and 5 drives
        // the local movie stream. Within each type, state 0 stops and state 1 starts, and other
        // values are ignored.
        if (nodeType == 6) {
            if (state == 0) {
                stopRemoteVideo(toID);
                mainVideo.showPseudoLiveDefaultPH();
            } else if (state == 1) {
                stopRemoteVideo(toID);
                playMainRemoteVideo(toID);
            }
        } else if (nodeType == 3) {
            RoomUser user = RoomInterface.getInstance().getUser(fromID);
            if (user == null) {
                return;
            }
            // A student tile is only created and played when the stream is on and the user is
            // publishing. addStudentView refuses a sixth tile, so getStudentView can still return
            // null here.
            if (state == 1 && user.publishstate == 1) {
                if (!studentViews.containsKey(user.peerId)) {
                    addStudentView(user);
                }
                CHVideoView view = getStudentView(user.peerId);
                if (view == null) {
                    return;
                }
                // The tile keeps its peer and stream ids, so that onFirstRemoteVideoFrame can
                // later find it by stream id.
                view.setPeerId(fromID);
                view.setStreamId(toID);
                view.playRemoteVideo(view.getStreamId());
            }
        } else if (nodeType == 5) {
            // The attributes come from an earlier LocalMovieStateChanged message stored by
            // cacheStreamAttributes; if none has arrived for this stream, the event is dropped.
            Map<String, Object> attributes = streamAttributes.get(toID);
            if (attributes == null) {
                return;
            }
            // A movie flagged as video plays on the main view; any other movie only shows the
            // audio placeholder in place of a picture.
            if (Tools.toBoolean(attributes.get("isVideo"))) {
                if (state == 0) {
                    stopRemoteVideo(toID);
                    mainVideo.showPseudoLiveDefaultPH();
                } else if (state == 1) {
                    stopRemoteVideo(toID);
                    playMainRemoteVideo(toID);
                }
            } else {
                if (state == 0) {
                    stopRemoteVideo(toID);
                    mainVideo.showPseudoLiveDefaultPH();
                } else if (state == 1) {
                    stopRemoteVideo(toID);
                    mainVideo.showPseudoLiveDefaultMp3();
                }
            }
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String toID, int nodeType, String streamID, int width, int height) {
        // Only student streams are handled: the tile whose stored stream id matches drops its
        // loading and placeholder overlays once the first frame arrives.
        if (nodeType == 3) {
            for (CHVideoView view : studentViews.values()) {
                if (streamID.equals(view.getStreamId())) {
                    view.hideLoadData();
                    view.hidePlaceHolder();
                }
            }
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String sourceId, int width, int height) {
        // The local camera's first frame clears the overlays on whichever tile carries the local
        // user's peer id.
        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return;
        }
        for (CHVideoView view : studentViews.values()) {
            if (roomUser.peerId.equals(view.getPeerId())) {
                view.hideLoadData();
                view.hidePlaceHolder();
            }
        }
    }

    @Override
    public void onChatMessageArrival(RoomUser roomUser, String msg, String time) {
        if (msg == null) {
            return;
        }
        // The time parameter carries a JSON object with the timestamp, message type, sender and
        // private-message target, while msg holds only the text or image path.
        JSONObject obj = Tools.toJsonObject(time);
        String chatTime = Tools.optStringSafe(obj, "time");
        String chatType = Tools.optStringSafe(obj, "msgtype");
        String name = "";
        int role = 0;
        JSONObject jsonSender = obj.optJSONObject("sender");
        String id = "";
        if (jsonSender != null) {
            id = Tools.optStringSafe(jsonSender, "id");
            name = Tools.optStringSafe(jsonSender, "nickname");
            role = jsonSender.optInt("role");
        }
        String toNickName = Tools.optStringSafe(obj, "toUserNickname");
        String toUserID = Tools.optStringSafe(obj, "toUserID");

        RoomUser mySelfUser = RoomInterface.getInstance().getMySelf();
        // Nothing is stored when the local user is unknown, because the self/other split below
        // depends on it.
        if (mySelfUser == null) {
            return;
        }

        MessageBean.MessageItemForImages chatForImages;
        // An image path is only used when it splits on dots into exactly two parts. It is
        // rewritten to a suffixed name under the room host: "/img/abc.png" becomes
        // "/img/abc-1.png", prefixed with protocol and host.
        if (chatType.equals("onlyimg")) {
            String[] pathMsg = msg.split("\\.");
            if (pathMsg.length == 2) {
                String sendPath = pathMsg[0] + "-" + "1" + "." + pathMsg[1];
                String allPath = RoomVariable.protocol + RoomVariable.host + sendPath;
                chatForImages = new MessageBean.MessageItemForImages(id, name, chatTime,
                        chatType, false, allPath);
                RoomSession.recentMessages.add(chatForImages);
                // Image and text messages from senders with role 0 are also added to
                // sessionMessages, in addition to recentMessages.
                if (role == 0) {
                    RoomSession.sessionMessages.add(chatForImages);
                }
            }
        } else {
            boolean isPrivate = false;
            // A non-empty target id makes the message private. A public message clears the target
            // nickname, becomes the controller's current message and is added as a danmu.
            if (!TextUtils.isEmpty(toUserID)) {
                isPrivate = true;
            } else {
                toNickName = null;
                controller.setmCurrentMessage(msg);
            }
            MessageBean chatBean;
            // The local user's own messages are built from the local profile and go to
            // noticeMessages; messages from others use the sender fields parsed above.
            if (mySelfUser.peerId.equals(id)) {
                chatBean = new MessageBean.MessageItemForSelf(mySelfUser.peerId, mySelfUser.nickName,
                        chatTime, chatType, msg, isPrivate, toNickName);
                RoomSession.noticeMessages.add(chatBean);
            } else {
                chatBean = new MessageBean.MessageItemForOthers(id, name, chatTime,
                        chatType, msg, isPrivate);
                if (role == 0) {
                    RoomSession.sessionMessages.add(chatBean);
                }
            }
            RoomSession.recentMessages.add(chatBean);
            if (!isPrivate) {
                controller.addDanmu();
            }
        }
        // Every stored message refreshes the chat list and marks the chat tab, unless the chat
        // page is the current one.
        if (messageFragment != null) {
            messageFragment.refreshMessages();
            setTabRedDot(2, 0);
        }
    }

    @Override
    public void onAudioVolumeIndication(String peerID, int allV) {
        RoomUser roomUser = RoomInterface.getInstance().getUser(peerID);
        if (roomUser != null && !TextUtils.isEmpty(peerID)) {
            // Users with role 0 get no volume meter.
            if (roomUser.role == 0) {
                return;
            }
            CHVideoView view = getStudentView(peerID);
            if (view == null)
                return;
            // Maps the volume onto three levels: up to 50 gives 1, 51 to 100 gives 2, and 101 to
            // 255 gives 3; values above 255 leave the meter unchanged. For example, 80 shows level
            // 2.
            if (allV <= 50) {
                view.setMicVolume(1);
            } else if (allV <= 100) {
                view.setMicVolume(2);
            } else if (allV <= 255) {
                view.setMicVolume(3);
            }
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // State 4 shows the reconnect prompt and drops all video and popups; state 5 closes the
        // screen, and other states are ignored.
        if (state == 4) {
            ShowOrHideReconnect(true);
            releaseResources();
        } else if (state == 5) {
            finish();
        }
    }

    /**
     * ------------------列表点击事件----------------------------
     *
     * @param url
     */
    @Override
    public void onChatListImageClick(String url) {
        // The viewer is bound to liveFrame, so the image opens over the pager area.
        if (imageView == null) {
            imageView = new FullScreenImageView(PseudoLiveActivity.this, liveFrame);
        }
        imageView.showImage(url);
    }

    /**
     * 全屏 / 非全屏
     *
     * @param isFullScreen
     */
    @Override
    public void fullScreen(boolean isFullScreen) {
        // Called by the video controller's full-screen button.
        if (isFullScreen) {
            enterFullScreen();
        } else {
            leaveFullScreen();
        }
    }

    public void exitFullScreen(boolean isFullScreen, String action) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Opening a page clears its red dot and marks its title as selected.
        setTabRedDot(position, 8);
        highlightTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void close() {
        // Closing from the controller first leaves full screen; only when the screen is already in
        // portrait does it ask to exit the room.
        if (controller.isFullScreen()) {
            leaveFullScreen();
        } else {
            DialogTool.showExitLiveDialog(this);
        }
    }

    @Override
    public void onPubMsg(String fromID, String toID, long ts, String data, boolean isVolatile, String from, String originType) {
        // The message name in toID selects the handler; a String switch needs toID to be non-null,
        // and names not listed are ignored. originType is parsed once for the vote and sort
        // handlers.
        JSONObject object = Tools.toJsonObject(originType);
        switch (toID) {
            case "ClassBegin"://上课
                resetFragments();
                break;
            case "LiveCallRoll"://点名
                CHToolsPopupWindow.getInstance().hide();
                // In full screen the message is cached in onPubMsg parameter order and full screen
                // is left; onConfigurationChanged replays it in portrait, where it reaches
                // showCallRoll.
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    cacheMessage(fromID, toID, ts, data, isVolatile, from, originType);
                } else {
                    showCallRoll(ts, data, isVolatile);
                }
                break;
            case "LiveQuestions"://提问信息
                // The question is stored first, so that the fragment's refresh sees it; then the
                // inquiry tab (index 3) is marked.
                LiveRoomManage.getInstance().onMessage(toID, ts, data);
                if (questionFragment != null) {
                    questionFragment.onSent();
                    setTabRedDot(3, 0);
                }
                break;
            case "VoteStart"://投票信息
                CHToolsPopupWindow.getInstance().hide();
                handleVote(fromID, toID, ts, data, isVolatile, from, object);
                break;
            case "PublicVoteResult"://投票结果
                CHToolsPopupWindow.getInstance().hide();
                handleVoteResult(fromID, toID, ts, data, isVolatile, from, object);
                break;
            case "LiveNoticeBoard":
            case "LiveNoticeInform"://公告、通知
                // Notice-board and inform messages share one path: they are stored in
                // LiveRoomManage, the room list is refreshed and the room tab (index 1) is marked.
                LiveRoomManage.getInstance().onMessage(toID, ts, data);
                if (liveFragment != null) {
                    liveFragment.refreshList();
                    setTabRedDot(1, 0);
                }
                break;
            case "LiveGivigGifts"://礼物信息
                JSONObject giftObj = Tools.toJsonObject(data);
                if (messageFragment != null) {
                    String time = Tools.formatHourMinute(ts);
                    String nickname = Tools.optStringSafe(giftObj, "nickname");
                    // The gift count must be a numeric string, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    int num = Integer.parseInt(Tools.optStringSafe(giftObj, "num"));
                    RoomSession.recentMessages.add(new MessageBean.MessageItemForGifts(time,num,nickname));
                    messageFragment.refreshMessages();
                }
                break;
            case "LiveLuckDraw"://抽奖信息
                CHToolsPopupWindow.getInstance().hide();
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    cacheMessage(fromID, toID, ts, data, isVolatile, from, originType);
                } else {
                    handleLuckDraw(data);
                }
                break;
            case "LiveLuckDrawResult"://抽奖结果信息
                CHToolsPopupWindow.getInstance().hide();
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    cacheMessage(fromID, toID, ts, data, isVolatile, from, originType);
                } else {
                    showLuckDrawResult(data, ts);
                }
                break;
            case "Server_Sort_Result"://服务器回复排序
                // Only the sort reply for the current hand raise is accepted: with raiseHandId
                // "abc", the sender must be "Server_abc".
                if (raiseHandId != null && fromID.equals("Server_" + raiseHandId)) {
                    if (controller != null) {
                        controller.acceptSortResult(object, sortIndex);
                    }
                }
                break;
            case "RaiseHandStart"://开始举手
                // The sender's id becomes the target of the sort request that startRaiseHand
                // sends.
                startRaiseHand(fromID);
                break;
            case "LiveAllNoChatSpeaking"://全员禁言
                messageFragment.updateChatDisableState(true, 1);
                break;
            //----------Notice------------------------------------
            case "Notice_ChangeMediaLine":
                CHToolsPopupWindow.getInstance().hide();
                // The tools popup is hidden before the network dialog opens.
                showNetWork();
                break;
            case "Barrage":
                if (controller != null) {
                    controller.openDanmu(true, true);
                }
                break;
            case "LocalMovieStateChanged":
                // Stores the stream attributes that onRemoteVideoStateChanged reads for node type
                // 5.
                cacheStreamAttributes(Tools.toJsonObject(data));
                break;
        }
    }

    @Override
    public void onDelMsg(String fromID, String toID, long ts) {
        // Deleting a broadcast message undoes what it started; deleting ClassBegin leaves the
        // room.
        super.onDelMsg(fromID, toID, ts);
        switch (toID) {
            case "LiveCallRoll":
                TimerPopupWindow.getInstance().dismiss();
                break;
            case "LiveLuckDraw":
                LuckDrawPopupWindow.getInstance().dismiss();
                break;
            case "VoteStart":
                dismissVoteView();
                break;
            case "ClassBegin":
                RoomInterface.getInstance().leaveRoom();
                break;
            case "LiveAllNoChatSpeaking":
                messageFragment.updateChatDisableState(false, 1);
                break;
            case "Barrage":
                if (controller != null) {
                    controller.openDanmu(false, false);
                }
                break;
            case "LocalMovieStateChanged":
                onLocalMovieChanged(fromID);
                break;
        }
    }

    public final void onLocalMovieChanged(String fromID){
    }

    /**
     * Peer id to student tile. Only addStudentView inserts entries, and it caps the map at five.
     * HashMap order is unspecified, so the on-screen order comes from micStudentLayout, where each
     * new tile is inserted first.
     */
    public Map<String, CHVideoView> studentViews = new HashMap<>();

    public final void addStudentView(RoomUser roomUser) {
        final String peerId = roomUser.peerId;
        // Duplicates and a sixth tile are refused silently, so callers must look the tile up again
        // with getStudentView and handle null.
        if (studentViews.size() >= 5 || studentViews.containsKey(peerId)) {
            return;
        }
        final CHVideoView chVideoView = new CHVideoView(this);
        chVideoView.setZOrderOnTop(true);
        chVideoView.setZOrderMediaOverlay(true);
        chVideoView.hideGift();
        if (mainVideo != null) {
            mainVideo.hideLoadData();
        }
        chVideoView.setName(roomUser.nickName);
        chVideoView.setPenVisibility(View.GONE);
        chVideoView.setPeerId(peerId);
        // Inserting at index 0 puts the newest tile at the start of the row.
        micStudentLayout.addView(chVideoView, 0);
        studentViews.put(peerId, chVideoView);
        chVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares with the local user at click time, so only the local user's own tile
                // opens the tools popup.
                if (roomUser.peerId.equals(RoomInterface.getInstance().getMySelf().peerId)) {
                    CHToolsPopupWindow.getInstance().showStuPopup(chVideoView, false);
                }
            }
        });
        // Sizes are recomputed for the new count before the main video is repositioned.
        updateVideoLayout();
        relayoutVideoArea();
    }


    public final void updateNetBad(RoomUser roomUser, Object medialinebad) {
        // Returns early when there are no tiles or the local user is unknown; otherwise it toggles
        // the bad-network badge on the user's tile.
        if (studentViews == null || studentViews.size() <= 0) {
            return;
        }
        boolean medialinebadb = Tools.toBoolean(medialinebad);
        if (studentViews.containsKey(roomUser.peerId)) {
            RoomUser roomUserMySelf = RoomInterface.getInstance().getMySelf();
            CHVideoView view = studentViews.get(roomUser.peerId);
            if (view == null || roomUserMySelf == null) {
                return;
            }
            view.setNetBadVisibility(medialinebadb ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stream id to attribute map, filled by cacheStreamAttributes. Entries are overwritten per
     * stream and are not cleared by releaseResources.
     */
    public volatile Map<String, Map<String, Object>> streamAttributes = new HashMap<>();
    /**
     * Messages held while the screen was in full screen. Both writing and replaying also take the
     * RoomSession class lock, so the list is only changed as a whole.
     */
    public List<RoomCacheMessage> cachedMessages = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());


    /**
     * 投票处理
     *
     * @param fromId    fromId
     * @param toId      toId
     * @param ts        时间
     * @param data      数据
     * @param isVolatile isVolatile
     * @param from      from
     * @param jsonFrom  jsonFrom
     */
    public final void handleVote(String fromId, String toId, long ts, Object data, boolean isVolatile, String from, JSONObject jsonFrom) {
        // A status of "isSetVoteInfo" only closes the vote view. A body that fails to parse is
        // logged and still goes on to be displayed.
        try {
            JSONObject jsonObject = new JSONObject((String) data);
            String status = Tools.optStringSafe(jsonObject, "status");
            if ("isSetVoteInfo".equals(status)) {
                dismissVoteView();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cached last argument is the parsed originType JSONObject; the replay in
        // onConfigurationChanged turns it back into a String.
        if (controller.isFullScreen()) {
            leaveFullScreen();
            cacheMessage(fromId, toId, ts, data, isVolatile, from, jsonFrom);
        } else {
            // Chat and question popups are closed so that they do not sit above the vote view.
            if (messageFragment != null) {
                messageFragment.dismissPopups();
            }
            if (questionFragment != null) {
                questionFragment.dismissInputPopup();
            }
            showVoteView((String) data, ts, false);
        }
    }

    /**
     * 投票结果处理
     *
     * @param fromId    fromId
     * @param toId      toId
     * @param ts        ts
     * @param data      data
     * @param isVolatile isVolatile
     * @param from      from
     * @param jsonFrom  jsonFrom
     */
    public final void handleVoteResult(String fromId, String toId, long ts, Object data, boolean isVolatile, String from, JSONObject jsonFrom) {
        // Handles results like new votes, but without the status check, and shows the view in
        // result mode.
        if (controller.isFullScreen()) {
            leaveFullScreen();
            cacheMessage(fromId, toId, ts, data, isVolatile, from, jsonFrom);
        } else {
            if (messageFragment != null) {
                messageFragment.dismissPopups();
            }
            if (questionFragment != null) {
                questionFragment.dismissInputPopup();
            }
            showVoteView((String) data, ts, true);
        }
    }

    /**
     * 点名数据处理
     *
     * @param ts        时间
     * @param data      点名数据
     * @param isVolatile isVolatile
     */
    public final void showCallRoll(long ts, String data, boolean isVolatile) {
        // Any open vote is closed first; the timer popup is sized to the pager.
        dismissVoteView();
        TimerPopupWindow.getInstance().show(this, viewPager.getWidth(),
                viewPager.getHeight(), ts, data, isVolatile);
    }

    /**
     * 显示可以抽奖
     *
     * @param data 数据
     */
    public final void handleLuckDraw(String data) {
        // Only the "pub" lucky state opens the draw popup, sized to the pager; other states are
        // ignored, and a malformed body is only logged.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String luckyState = Tools.optStringSafe(jsonObject, "luckyState");
            if ("pub".equals(luckyState)) {
                dismissVoteView();
                LuckDrawPopupWindow.getInstance().show(this, viewPager.getWidth(), viewPager.getHeight());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示抽奖结果
     *
     * @param data 数据
     * @param ts   时间
     */
    public final void showLuckDrawResult(String data, long ts) {
        // The data must hold a "winners" object that itself holds a "winners" array of entries
        // with buddyname and buddyid. Every name goes to the popup list, and the winning time is
        // formatted from ts.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject winners;
            List<String> winnerList = new ArrayList<>();
            winners = jsonObject.optJSONObject("winners");
            String winnerTime = Tools.formatMonthDayTime(ts);
            JSONArray winnerList_two = winners.optJSONArray("winners");
            for (int i = 0; i < winnerList_two.length(); i++) {
                JSONObject jsonObject_two = (JSONObject) winnerList_two.get(i);
                String winnername = Tools.optStringSafe(jsonObject_two, "buddyname");
                String winnerId = Tools.optStringSafe(jsonObject_two, "buddyid");
                winnerList.add(winnername);
                // When the local user is among the winners, an inform notice is added to the room
                // list and the room tab (index 1) is marked.
                if (RoomInterface.getInstance().getMySelf().peerId.equals(winnerId)) {
                    String content_two = getResources().getString(R.string.luck_inform);
                    ListRoomItemBean.NoticeItemBean bean_named_two = new ListRoomItemBean.NoticeItemBean("LiveNoticeInform", content_two, Tools.formatHourMinute(ts));
                    LiveRoomManage.noticeItems.add(bean_named_two);
                    if (liveFragment != null) {
                        liveFragment.refreshList();
                        setTabRedDot(1, 0);
                    }
                }
            }
            dismissVoteView();
            // The winning popup is sized to liveFrame, whereas the draw popup uses the pager size.
            LuckDrawPopupWindow.getInstance().showWinning(this, liveFrame.getWidth(), liveFrame.getHeight(), winnerList, winnerTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据缓存
     *
     * @param args args
     */
    public final void cacheMessage(Object... args) {
        // The arguments are stored in the order given; onConfigurationChanged reads them by
        // position as the onPubMsg parameters, so every caller passes them in that order.
        synchronized (RoomSession.class) {
            if (cachedMessages != null) {
                RoomCacheMessage cacheMessage = new RoomCacheMessage();
                cacheMessage.setArgs(args);
                cachedMessages.add(cacheMessage);
            }
        }
    }

    /***
     * 缓存视频流属性
     */
    public final void cacheStreamAttributes(JSONObject jsonObject) {
        // The attributes field is a JSON string nested inside the message, so it is parsed into
        // its own map.
        String streamId = Tools.optStringSafe(jsonObject, "streamId");
        Map<String, Object> attrs = Tools.jsonToMap(Tools.optStringSafe(jsonObject, "attributes"));
        streamAttributes.put(streamId, attrs);
    }

    /**
     * 显示投票数据
     *
     * @param data     数据
     * @param ts       时间
     * @param isResult isResult
     */
    public final void showVoteView(String data, long ts, boolean isResult) {
        // The vote view is reused; it is removed before being added, because adding a view that
        // already has a parent throws, and re-adding also places it on top of liveFrame.
        if (voteView == null) {
            voteView = new VoteView(this);
        }
        voteView.setDatas(liveFrame, data, ts, isResult);
        liveFrame.removeView(voteView);
        liveFrame.addView(voteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 根据列数重新设置连麦区域的尺寸
     *
     * @param span 分几列
     */
    public final void resizeMicLayout(int span) {
        // The row spans the screen width minus two gaps, and its height is one column's width
        // scaled by the ratio. With width 1080, spacing 5 and span 4, this gives (1080 - 15) / 4 =
        // 266, then 266 * 9 / 16 = 149 with integer division.
        RelativeLayout.LayoutParams micLayoutParams = (RelativeLayout.LayoutParams) micStudentLayout.getLayoutParams();
        micLayoutParams.width = mWid - 2 * spacing;
        micLayoutParams.height = (mWid - (span - 1) * spacing) / span * wHidRatio / mWidRatio;
        micStudentLayout.setLayoutParams(micLayoutParams);
    }

    /**
     * 修改tab标签的样式
     *
     * @param position 位置
     */
    public final void highlightTab(int position) {
        // Only the current page's title is selected; all others are deselected.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tvTitle = view.findViewById(R.id.tv_tab_title);
                    tvTitle.setSelected(i == position);
                }
            }
        }
    }

    /**
     * 通过peerId获取学生
     *
     * @param peerId peerID
     * @return 视频页面
     */
    public final CHVideoView getStudentView(String peerId) {
        // Returns null for peers without a tile, including those refused by the five-tile cap.
        if (!studentViews.containsKey(peerId)) {
            return null;
        }
        return studentViews.get(peerId);
    }


    /**
     * 播放远端视频
     *
     * @param streamId 流ID
     */
    public final void playMainRemoteVideo(String streamId) {
        // Records the stream id, so that releaseResources can stop it later, then shows the
        // surface and plays the stream; touch interception is turned off even when mainVideo is
        // null.
        if (mainVideo != null) {
            mainVideo.setStreamId(streamId);
            mainVideo.setSurfaceViewVisibility(View.VISIBLE);
            mainVideo.playRemoteVideo(streamId, 2);
            mainVideo.hidePlaceHolder();
        }
        controller.setIntercept(false);
    }


    /**
     * 设置学生举手的状态
     *
     * @param peerId peerId
     */
    public final void startRaiseHand(String peerId) {
        // The id is stored before the sort request goes out, so the Server_Sort_Result reply can
        // be matched against it.
        raiseHandId = peerId;
        SendingSignalling.getInstance().setTargetId(peerId);
        SendingSignalling.getInstance().sendRaiseHandSort(true);
        if (controller != null) {
            controller.setHandView();
        }
    }

    /**
     * 更新麦克风信息
     *
     * @param roomUser roomUser
     */
    public final void updateMic(RoomUser roomUser) {
        // Only users with role 2 are handled. A non-zero afail shows the audio failure; otherwise
        // a mute value of 0 opens the mic indicator.
        if (roomUser.role == 2) {
            CHVideoView view = getStudentView(roomUser.peerId);
            if (view != null) {
                int afail = roomUser.mic.afail;
                if (afail != 0) {
                    view.setAFailStatus(afail);
                } else {
                    boolean mute = roomUser.mic.mute == 0;
                    view.openMic(mute);
                }
            }
        }
    }

    /**
     * 更新相机信息
     *
     * @param roomUser roomUser
     */
    public final void updateCamera(RoomUser roomUser) {
        // Only the first camera id is read; users without cameras are ignored.
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            int vfail = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            int mute = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).mute;
            if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
                // The whole vfail, mute and no-video chain sits inside this check, so while screen
                // sharing the teacher's camera changes leave the main video alone.
                if (!RoomSession.screenSharing)
                    if (vfail != 0) {
                        mainVideo.setVFailStatus(vfail);
                    } else if (mute == 0) {
                        mainVideo.hideLoadData();
                        mainVideo.hidePlaceHolder();
                    } else {
                        mainVideo.showLiveNoVideo();
                    }
            } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
                CHVideoView view = getStudentView(roomUser.peerId);
                if (view == null) {
                    return;
                }
                // A failure code wins over mute; mute 0 clears the overlays, and any other mute
                // value shows the no-video state.
                if (vfail != 0) {
                    view.setVFailStatus(vfail);
                } else if (mute == 0) {
                    view.hideLoadData();
                    view.hidePlaceHolder();
                } else {
                    view.showLiveNoVideo();
                }
            }
        }
    }

    /**
     * 上课时重置各页面
     */
    public final void resetFragments() {
        // Run when class begins: the question input and message view are hidden and the warm-up
        // video stops.
        if (questionFragment != null) {
            questionFragment.hideQuestionView();
        }
        if (messageFragment != null) {
            messageFragment.setMessageViewVisible(false);
        }
        if (docFragment != null) {
            docFragment.hideWarmVideo();
        }
    }

    /**
     * 更新视频推流的状态
     *
     * @param roomUser roomUser
     */
    public final void updatePublishState(RoomUser roomUser) {
        // Publish state 1 ensures a tile exists. The local user's tile plays the local camera at
        // once, while other users' tiles show no-video until onRemoteVideoStateChanged starts
        // their stream. State 0 removes the tile, and other values only update the controller.
        if (roomUser.publishstate == 1) {
            if (!studentViews.containsKey(roomUser.peerId)) {
                addStudentView(roomUser);
            }
            CHVideoView view = getStudentView(roomUser.peerId);
            RoomUser mySelfUser = RoomInterface.getInstance().getMySelf();
            if (view != null && mySelfUser != null) {
                if (roomUser.peerId.equals(mySelfUser.peerId)) {
                    view.setPeerId(roomUser.peerId);
                    if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
                        // The first camera id becomes the local tile's video source.
                        view.setSourceId(roomUser.mCameraIds.get(0));
                    }
                    view.hidePlaceHolder();
                    view.hideLoadData();
                    view.playLocalVideo();
                } else {
                    view.showLiveNoVideo();
                }
            }
            applyUserState(roomUser, view);
        } else if (roomUser.publishstate == 0) {
            removeStudentView(roomUser);
            // With a null view, applyUserState returns at once.
            applyUserState(roomUser, null);
        }
        if (controller != null) {
            controller.upDate(roomUser);
        }
    }

    /**
     * 应用人员状态
     *
     * @param roomUser  roomUser
     * @param chVideoView chVideoView
     */
    public final void applyUserState(RoomUser roomUser, CHVideoView chVideoView) {
        // Brings a freshly shown tile up to date with the user's properties, mic and camera
        // failure codes; a null tile means there is nothing to update.
        if (chVideoView == null) {
            return;
        }
        // Below Android M, tiles of other users with a role other than 0 show the low-version
        // state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!roomUser.peerId.equals(RoomInterface.getInstance().getMySelf().peerId) && roomUser.role != 0) {
                chVideoView.showLowVersionState();
            }
        }
        boolean medialinebadb = false;
        if (roomUser.properties != null && roomUser.properties.containsKey("medialinebad")) {
            medialinebadb = Tools.toBoolean(roomUser.properties.get("medialinebad"));
            if (chVideoView != null) {
                chVideoView.setNetBadVisibility(medialinebadb ? View.VISIBLE : View.GONE);
            }
        }
        // An audio failure code takes priority over the mic state; a user without mic info gets a
        // closed mic indicator.
        if (roomUser.mic != null) {
            if (roomUser.mic.afail != 0) {
                chVideoView.hideLoadData();
                chVideoView.setAFailStatus(roomUser.mic.afail);
            } else {
                chVideoView.onChangeMic(roomUser);
            }
        } else {
            chVideoView.openMic(false);
        }
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            int vfail = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            if (vfail != 0) {
                chVideoView.hideLoadData();
                chVideoView.setVFailStatus(vfail);
            }
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, and each press does one step in priority order: close
        // the vote view, close the private chat list, leave full screen, or ask to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (voteView != null && voteView.isShow()) {
                liveFrame.removeView(voteView);
                voteView = null;
                return true;
            } else if (messageFragment.isPrivateChatShown()) {
                messageFragment.removePrivateChatList();
                return true;
            } else {
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    return true;
                } else {
                    DialogTool.showExitLiveDialog(this);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreloadStart() {

    }

    @Override
    public void onPreloadProgress(int progress) {

    }

    @Override
    public void onPreloadDone() {

    }

    @Override
    public void onPreloadCancel() {

    }

    /**
     * 全屏
     *
     * @param isFullScreen
     */
    @Override
    public void switchFullscreen(boolean isFullScreen) {
        // Whiteboard full screen hides the whole video area and the tabs, leaving only the
        // document area, and stops the pager from swiping.
        viewPager.setScroll(!isFullScreen);
        mainVideo.setSurfaceViewVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        mainVideo.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        // Every child is cast to CHVideoView, which holds as long as only addStudentView adds
        // views to this row.
        for (int i = 0; i < micStudentLayout.getChildCount(); i++) {
            CHVideoView view = (CHVideoView) micStudentLayout.getChildAt(i);
            view.setSurfaceViewVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        }
        micStudentLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        videoArea.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);

        tabLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        if (isFullScreen) {
            // A height of 0 collapses the video area inside the vertical layout; leaving full
            // screen restores the same ratio-based height as initUi.
            layoutParams.height = 0;
        } else {
            layoutParams.height = mWid * wHidRatio / mWidRatio;
        }
        videoArea.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams docLayoutParams = (LinearLayout.LayoutParams) docArea.getLayoutParams();
        docLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        docArea.setLayoutParams(docLayoutParams);

        // The orientation follows the mode: landscape while the whiteboard is in full screen,
        // portrait otherwise.
        setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
