/*
 * Runs a live-class screen. It has a video area with one main teacher view and a strip of up to
 * four student tiles, above a four-tab pager of document, room list, chat and question fragments.
 * Room callbacks arrive as overrides and update these views and the shared RoomSession and
 * LiveRoomManage stores. The callbacks cover user joins and leaves, property changes, published
 * and deleted signalling messages, stream state changes and chat. The VideoControllerView holds
 * the full-screen state, and popups that arrive while it is full screen are cached in cacheList,
 * then replayed from onConfigurationChanged once the screen is portrait again. resetRoomState
 * undoes the per-room state on disconnect, leave and destroy.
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends BaseActivityCH implements
        LiveMessagesAdapter.OnChatListImageClickListener, ViewPager.OnPageChangeListener, VideoControllerView.OnVideoControllerListener, OnCHVideoListener, OnSessionToViewListener {
    public TabLayout tabLayout;
    public CHViewPager viewPager;
    /**
     * Tab titles, in the same order as the fragments added in setupFragments, so one index
     * addresses both a tab and its page; the setTabRedDot positions 1, 2 and 3 rely on this order.
     */
    public List<String> list = new ArrayList<>();
    /**
     * 存储缓存消息
     */
    public List<RoomCacheMessage> cacheList = Collections.synchronizedList(new ArrayList());
    public DocPageFragment docPageFragment;
    public LivePageFragemnt livePageFragemnt;
    public MessagePageFragment messagePageFragment;
    public QuestionPageFragment questionPageFragment;
    /**
     * Gap in pixels between student tiles, set to 2 dp in initUi; layoutMicContainer and
     * addStudentVideo subtract it from the strip width.
     */
    public int spacing = 0;
    public CHVideoView teacherVideo;
    public VideoControllerView controller;
    public CHLoading loading;
    /**
     * peerId of the last role-0 user seen in onUserJoined; the type 6 branch of
     * onRemoteVideoStateChanged looks this user up to decide whether to resume the teacher camera.
     */
    public String teacherId;
    /**
     * Target id from the latest RaiseHandStart message; a Server_Sort_Result is accepted only when
     * its id equals "Server_" followed by this value.
     */
    public String sortId;
    /**
     * Passed unchanged to controller.acceptSortResult; resetRoomState sets it back to 0.
     */
    public int sortType;
    public GestureViewBinder gestureBinder;
    /**
     * Student tiles keyed by peerId. addStudentVideo caps it at four entries, and tiles are added
     * to and removed from micStudentLayout together with their map entries.
     */
    public Map<String, CHVideoView> studentVideoMap = new HashMap<>();
    //视频区域父容器
    public RelativeLayout videoArea;
    public RelativeLayout docArea;
    public LinearLayout micStudentLayout;
    public FullScreenImageView mfullScreenImage;
    /**
     * Created lazily by showVote and set to null whenever it is taken off live, so null means no
     * vote overlay is attached.
     */
    public VoteView voteView;
    /**
     * Root frame for overlays: the vote view, the full-screen image viewer and the message
     * fragment's container; the luck-draw winners popup is also sized from it.
     */
    public FrameLayout live;
    @Override
    public int setLayoutResourceId() {
        return R.layout.activity_live_ch;
    }

    @Override
    public void initUi() {
        StatusBarUtils.setContextStatusBarColor(this, getResources().getColor(R.color.wangxiao_bg));
        // Titles must be added before setupFragments, because the adapter takes this list and
        // initTabs loops over its size.
        list.add(getString(R.string.file));
        list.add(getString(R.string.room));
        list.add(getString(R.string.chat));
        list.add(getString(R.string.inquiry));

        spacing = ScreenUtils.getInstance().dpToPx(2.0f);
        videoArea = (RelativeLayout) findViewById(R.id.fl_video_area);//视频区域
        docArea = (RelativeLayout) findViewById(R.id.ll_Doc_area);//白板区域
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (CHViewPager) findViewById(R.id.view_pager);
        controller = (VideoControllerView) findViewById(R.id.controller);
        live = (FrameLayout)findViewById(R.id.live);
        micStudentLayout = (LinearLayout) findViewById(R.id.ll_mic_stu);
        loading = (CHLoading) findViewById(R.id.loading);
        teacherVideo = (CHVideoView) findViewById(R.id.ys_video);
        teacherVideo.showLiveNoAdmin();
        teacherVideo.setVideoMode(true);
        teacherVideo.hideLoadData();
        // Fragments and adapter come first: setupWithViewPager builds the tabs from the adapter,
        // so initTabs would find no tabs if it ran earlier, and messagePageFragment exists only
        // after this call.
        setupFragments();

        initTabs();
        bindListeners();
        messagePageFragment.setContainerLayout(live);

        LinearLayout.LayoutParams microphoneLayoutParams = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        // Portrait video area height from the screen width and aspect ratio. For example, mWid
        // 1080 with wHidRatio 9 and mWidRatio 16 gives 1080 * 9 / 16 = 607 px; multiplying before
        // dividing keeps the integer result close.
        microphoneLayoutParams.height = mWid * wHidRatio / mWidRatio;
        videoArea.setLayoutParams(microphoneLayoutParams);
        layoutMicContainer();
        //手势相关变量初始化
        gestureBinder = GestureViewBinder.create(this,videoArea, teacherVideo);
        if (gestureBinder != null){
            gestureBinder.setScaling(true);
        }
    }

    /**
     * 学生视频容器宽高
     */
    public final void layoutMicContainer() {
        // Sizes the student strip: full width minus two side gaps, and the height of one
        // quarter-width tile at the video aspect ratio. E.g. mWid 1080, spacing 6 and ratio 9/16
        // give width 1068 and height (1080 - 18) / 4 = 265, then 265 * 9 / 16 = 149.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) micStudentLayout.getLayoutParams();
        layoutParams.width = mWid - spacing * 2;
        layoutParams.height = (mWid - spacing * 3) / 4 * wHidRatio / mWidRatio; //单个视频宽高组成
        micStudentLayout.setLayoutParams(layoutParams);
    }

    /**
     * 重置房间状态
     */
    public final void resetRoomState() {
        // Clearing the sort target means a late Server_Sort_Result from before the reset no longer
        // matches in onPubMsg.
        sortType = 0;
        teacherId = "";
        sortId = "";
        controller.release();
        if (teacherVideo != null) {//把老师视频给放出来!!!
            // Stops the teacher stream by its current stream id.
            teacherVideo.unPlayRemoteVideo(teacherVideo.getStreamId());
        }
        if (studentVideoMap != null && micStudentLayout != null) {
            // Each tile is stopped by its map key, the peerId, before the views and the map are
            // cleared together, keeping micStudentLayout and studentVideoMap in step.
            for (String str : studentVideoMap.keySet()) {
                CHVideoView videoView = studentVideoMap.get(str);
                if (videoView != null) {
                    videoView.unPlayVideo(str);
                }
            }
            micStudentLayout.removeAllViews();
            studentVideoMap.clear();
        }
        // The timer popup is dismissed before its singleton is released; the luck-draw popup is
        // only released.
        TimerPopupWindow.getInstance().dismiss();
        TimerPopupWindow.getInstance().releaseInstance();
        LuckDrawPopupWindow.getInstance().releaseInstance();
        LiveRoomManage.getInstance().clearAll();
    }

    /**
     * 移除投票界面
     */
    public final void removeVoteView() {
        // Only a vote view that reports itself shown is removed and dropped; otherwise the field
        // is kept.
        if (voteView != null && voteView.isShow()) {
            live.removeView(voteView);
            voteView = null;
        }
    }

    /**
     * 进入全屏
     */
    public final void enterFullScreen() {
        // Flags the controller first, so isFullScreen() is true for the onPubMsg, close and
        // back-key checks that follow.
        controller.setFullScreen(true);
        docArea.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        // In landscape the portrait width becomes the height and the width follows the aspect
        // ratio: mWid 1080 with ratio 16/9 gives 1080 * 16 / 9 = 1920 px, centred by the gravity.
        param.height = mWid;
        param.width = (param.height * mWidRatio )/ wHidRatio;
        param.gravity = Gravity.CENTER;
        videoArea.setLayoutParams(param);
        // When this rotation reaches onConfigurationChanged, only updateLayout runs there, because
        // cached popups are replayed only on the way back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AnimationUtil.getInstance(this).resetLayoutPositions(videoArea,docArea);
    }

    /**
     * 退出全屏
     */
    public final void leaveFullScreen() {
        // Mirror of enterFullScreen: it restores the portrait height mWid * wHidRatio / mWidRatio
        // and full width, then requests portrait, which lets onConfigurationChanged replay any
        // popups cached while full screen.
        controller.setFullScreen(false);
        docArea.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        param.height = mWid * wHidRatio / mWidRatio;
        param.width = mWid ;
        videoArea.setLayoutParams(param);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AnimationUtil.getInstance(this).slideLayouts(videoArea,docArea);
    }
    public final void initTabs() {
        // Gives each tab a custom layout that holds the title and the red-dot view looked up by
        // setTabRedDot and updateTabSelection; tabs that do not exist are skipped.
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                //将自定义的Tab添加到TabLayout
                View customTab = View.inflate(LiveActivity.this, R.layout.layout_live_tab, null);
                TextView title = (TextView) customTab.findViewById(R.id.tv_tab_title);
                title.setText(list.get(i));
                tab.setCustomView(customTab);
            }
        }
    }
    public final void setupFragments() {
        // Page order here fixes the tab indices: 0 docPageFragment, 1 livePageFragemnt, 2
        // messagePageFragment, 3 questionPageFragment.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(docPageFragment = DocPageFragment.newInstance());
        fragments.add(livePageFragemnt = LivePageFragemnt.newInstance());
        fragments.add(messagePageFragment = MessagePageFragment.newInstance());
        fragments.add(questionPageFragment = QuestionPageFragment.newInstance());
        // Only the document page gets this activity as its listener.
        docPageFragment.setListener(this);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setItems(list, fragments);
        viewPager.setAdapter(adapter);
        // A limit of 4 covers all four pages, so none of their views is torn down as the user
        // swipes and the fragment fields stay backed by live views.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
    }
    public final void bindListeners() {
        viewPager.addOnPageChangeListener(this);
        controller.setOnVideoControllerListener(this);
        CHToolsPopupWindow.getInstance().initPopup(this);
        WBSession.getInstance().setViewListener(this);
    }
    public final void updateLayout() {
        // Returns early until initUi has found the views; the tools popup is hidden before any
        // relayout.
        if (videoArea == null || micStudentLayout == null || teacherVideo == null) return;
        //隐藏工具弹窗
        CHToolsPopupWindow.getInstance().hide();
        // Posted so it runs after the pending layout pass, when videoArea.getHeight() holds a
        // measured value and the map already contains any tile added in the same call chain.
        videoArea.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutp = (RelativeLayout.LayoutParams) micStudentLayout.getLayoutParams();
                // -1 equals LayoutParams.MATCH_PARENT, so with two or fewer student tiles the
                // teacher view fills the video area.
                int Height = -1;
                int Width = -1;
                // With three or four tiles the teacher view shrinks to the space above the centred
                // strip: an area 607 px high, a strip of 149 and a bottom margin of 10 give 607 -
                // 149 - 20 = 438 px high and 438 * 16 / 9 = 778 px wide at ratio 16/9.
                if (getStudentVideos(LiveActivity.this).size() > 2) {
                    Height  = getVideoArea(LiveActivity.this).getHeight() - layoutp.height - layoutp.bottomMargin * 2;
                    Width = Height * mWidRatio / wHidRatio;
                    //学生视频居中对其
                    getMicStudentLayout(LiveActivity.this).setGravity(Gravity.CENTER_HORIZONTAL);
                    layoutp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutp.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    //学生视频不超过两个时靠右排列，老师视频占满
                    getMicStudentLayout(LiveActivity.this).setGravity(Gravity.END);
                    layoutp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                getMicStudentLayout(LiveActivity.this).setLayoutParams(layoutp);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getTeacherVideo(LiveActivity.this).getLayoutParams();
                layoutParams.height = Height;
                layoutParams.width = Width;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                getTeacherVideo(LiveActivity.this).setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Static accessors used from the posted Runnable in updateLayout; they read the fields when
     * the Runnable runs, not when it was posted.
     */
    public static RelativeLayout getVideoArea(LiveActivity liveActivity) {
        return liveActivity.videoArea;
    }

    public static CHVideoView getTeacherVideo(LiveActivity liveActivity) {
        return liveActivity.teacherVideo;
    }

    public static LinearLayout getMicStudentLayout(LiveActivity liveActivity) {
        return liveActivity.micStudentLayout;
    }

    public static Map getStudentVideos(LiveActivity liveActivity) {
        return liveActivity.studentVideoMap;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the dot on the newly selected tab, then marks that tab's title selected and all
        // others unselected.
        setTabRedDot(position, View.GONE);
        updateTabSelection(position);
    }
    /**
     * 设置tab红点显隐,当前页码对应tab不显示红点
     * @param position 页码
     * @param visibility 同 View.setVisibility()参数
     */
    public final void setTabRedDot(int position, int visibility){
        // Ignores calls before the tabs exist and positions outside the title list; tabs without a
        // custom view are also skipped.
        if (tabLayout == null || position < 0 || position >= list.size()) return;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) return;
        View customView = tab.getCustomView();
        if (customView == null) return;
        View dot = customView.findViewById(R.id.v_tab_redpoint);
        // A dot is shown only on a tab the user is not viewing and hidden only on the current one.
        // For example, a chat arriving while tab 2 is open leaves tab 2 without a dot, and other
        // requests are ignored.
        if ((visibility == View.VISIBLE && viewPager.getCurrentItem() != position)
                || (visibility == View.GONE && viewPager.getCurrentItem() == position))
            dot.setVisibility(visibility);
    }

    public final void updateTabSelection(int position) {
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            View customView = tab.getCustomView();
            if (customView == null) continue;
            TextView title = (TextView) customView.findViewById(R.id.tv_tab_title);
            title.setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void exitFullScreen(boolean isLandscape, String attributes) {

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cached popups are replayed only for portrait. Each entry's args are cast back in the
        // order cacheMessage stored them (id, name, ts, data, inBatch, receId, date), so both
        // sides must keep that order. Because leaveFullScreen ran before caching, onPubMsg now
        // sees a controller that is not full screen and shows the popup.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (cacheList != null && cacheList.size() > 0) {
                synchronized (RoomSession.class) {
                    for (RoomCacheMessage bean : cacheList) {
                        Object[] args = bean.getArgs();
                        onPubMsg((String) args[0], (String) args[1], (Long) args[2], (String) args[3], (Boolean) args[4], (String) args[5], (String) args[6]);
                    }
                    // Cleared after the loop, inside the RoomSession.class lock that cacheMessage
                    // also takes, so each entry is replayed once.
                    cacheList.clear();
                }
            }
        }
        // Re-lays out the teacher and student views for the new orientation whatever the
        // orientation is.
        updateLayout();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Shows the loading view until the channel is joined; onJoinChannelSuccess hides it.
        if (!RoomSession.channelJoined) {
            loading.show();
        }
    }

    @Override
    public void onJoinChannelSuccess() {
        super.onJoinChannelSuccess();
        loading.hide();//加入成功，教室就绪。
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        //老师进入 显示老师已进入状态
        if (user != null && user.role == 0) {
            if (teacherVideo != null) {
                teacherId = user.peerId;
                teacherVideo.setPeerId(teacherId);
                teacherVideo.showLiveTeacherJoinRoomState();
            }
        }
        // Every join, teacher or not, refreshes the message list.
        if (messagePageFragment != null) {
            messagePageFragment.refreshMessages();
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        //老师离去 老师视频置空
        if (user != null) {
            // A role-0 user leaving puts the teacher view back to its no-admin placeholder and
            // stops its stream; other users lose a tile only if they had one.
            if (user.role == 0) {
                if (teacherVideo != null) {
                    teacherVideo.showLiveNoAdmin();
                    teacherVideo.hideTeacherJoinRoomState();
                    teacherVideo.unPlayVideo(user.peerId);
                }
            } else {
                if (studentVideoMap.containsKey(user.peerId)) {
                    removeStudentVideo(user);
                }
            }
        }
        if (messagePageFragment != null) {
            messagePageFragment.refreshMessages();
        }
    }
    /**
     * 移除学生窗口
     *
     * @param user
     */
    public final void removeStudentVideo(RoomUser user) {
        if (user == null) return;
        String peerId = user.peerId;
        // Role-0 users never have a tile here; a null mapped view stops the method before the map
        // entry is removed.
        if (studentVideoMap.containsKey(peerId) && user.role != 0) {
            CHVideoView videoView = studentVideoMap.get(peerId);
            if (videoView == null) return;
            videoView.unPlayVideo(user.peerId);
            micStudentLayout.removeView(videoView);
            studentVideoMap.remove(peerId);
            // After a removal the teacher view can grow back to the full area when two or fewer
            // tiles remain.
            updateLayout();
        }
    }

    @Override
    public void onAudioVolumeIndication(String peerId, int totalVolume) {
        // Only students with a tile get a level. The volume maps to three steps: 0–50 gives 1,
        // 51–100 gives 2 and 101–255 gives 3, so 80 gives 2, and a value above 255 leaves the
        // level unchanged.
        RoomUser roomUser = RoomInterface.getInstance().getUser(peerId);
        if (roomUser == null || TextUtils.isEmpty(peerId)) return;
        if (roomUser.role == 0) return;
        CHVideoView videoView = findStudentVideo(peerId);
        if (videoView == null) return;
        if (totalVolume <= 50) {
            videoView.setMicVolume(1);
        } else if (totalVolume <= 100) {
            videoView.setMicVolume(2);
        } else if (totalVolume <= 255) {
            videoView.setMicVolume(3);
        }
    }

    @Override
    public void onDelMsg(String id, String name, long ts) {
        // A deleted signalling message undoes what its publication did in onPubMsg. For example,
        // LiveAllNoChatSpeaking calls updateChatDisableState with false and Barrage turns the
        // danmu off, while deleting ClassBegin leaves the room.
        super.onDelMsg(id, name, ts);
        switch (name) {
            case "ClassBegin":
                //下课
                RoomInterface.getInstance().leaveRoom();
                break;
            case "VoteStart":
                //移除投票视图
                removeVoteView();
                break;
            case "LiveAllNoChatSpeaking":
                messagePageFragment.updateChatDisableState(false, 1);
                break;
            case "LiveCallRoll":
                TimerPopupWindow.getInstance().dismiss();
                break;
            case "LiveLuckDraw":
                LuckDrawPopupWindow.getInstance().dismiss();
                break;
            case "Barrage":
                if (controller != null) {
                    controller.openDanmu(false, false);
                }
                break;
            case "LocalMovieStateChanged":
                String node = id;
                // For this message the id, not the data, is passed on as the node.
                onLocalMovieStopped(node);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPubMsg(String id, String name, long ts, String data, boolean inBatch,String receId,String date) {

        // Dispatches published signalling messages by name. The luck draw, luck-draw result and
        // roll call cases leave full screen, cache the whole call and return while the controller
        // is full screen, to be replayed by onConfigurationChanged; the two vote cases do the same
        // in their handlers.
        switch (name) {
            case "ClassBegin":
                //上课发送初始化消息
                clearPageStates();
                break;
            case "LiveAllNoChatSpeaking":
                messagePageFragment.updateChatDisableState(true, 1);
                break;
            case "LiveLuckDraw":
                // The tools popup is hidden before any popup or full-screen change.
                CHToolsPopupWindow.getInstance().hide();
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    //缓存消息，切回竖屏后再处理
                    cacheMessage(id, name, ts, data, inBatch,receId,date);
                    return;
                }
                handleLuckDraw(data);
                break;
            case "LiveLuckDrawResult":
                CHToolsPopupWindow.getInstance().hide();
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    //缓存消息，切回竖屏后再处理
                    cacheMessage(id, name, ts, data, inBatch,receId,date);
                    return;
                }
                //进入中奖名单
                handleLuckDrawResult(data, ts);
                break;
            case "VoteStart":
                CHToolsPopupWindow.getInstance().hide();
                //开始投票
                handleVoteStart(id, name, ts, data, inBatch,receId,date);
                break;
            case "PublicVoteResult":
                CHToolsPopupWindow.getInstance().hide();
                handlePublicVote(id, name, ts, data, inBatch,receId,date);
                break;
            case "LiveCallRoll":
                CHToolsPopupWindow.getInstance().hide();
                if (controller.isFullScreen()) {
                    leaveFullScreen();
                    //缓存消息，切回竖屏后再处理
                    cacheMessage(id, name, ts, data, inBatch,receId,date);
                    return;
                }
                showCallRoll(ts, data, inBatch);
                break;
            case "LiveNoticeBoard":
            case "LiveNoticeInform":
                //公告
                LiveRoomManage.getInstance().onMessage(name, ts, data);
                if (livePageFragemnt != null) {
                    livePageFragemnt.refreshList();
                    setTabRedDot(1, View.VISIBLE);
                }
                break;
            case "LiveQuestions":
                // Questions go through the same store; the question page is told and tab 3 gets a
                // dot unless it is open.
                LiveRoomManage.getInstance().onMessage(name, ts, data);
                if (questionPageFragment != null) {
                    questionPageFragment.onSent();
                    setTabRedDot(3, View.VISIBLE);
                }
                break;
            case "Notice_ChangeMediaLine":
                CHToolsPopupWindow.getInstance().hide();
                showNetWork();
                break;
            case "Server_Sort_Result":
                // Matches only the reply to the latest RaiseHandStart: after startRaiseHand("q7")
                // only id "Server_q7" is accepted. The result JSON is parsed from the date
                // argument.
                if (sortId != null && id.equals("Server_" + sortId)) {//排序
                    if (controller != null) {
                        JSONObject jsonObject = Tools.toJsonObject(date);
                        controller.acceptSortResult(jsonObject, sortType);
                    }
                }
                break;
            case "RaiseHandStart"://开始抢答,
                startRaiseHand(id);
                break;
            case "LiveGivigGifts"://送礼物
                JSONObject jsonObject = Tools.toJsonObject(data);
                if (messagePageFragment != null) {
                    String nickname = Tools.optStringSafe(jsonObject, "nickname");
                    // The gift count arrives as a string and is parsed to an int; the gift entry
                    // goes into RoomSession.recentMessages with an hour-minute time taken from ts.
                    int num = Integer.parseInt(Tools.optStringSafe(jsonObject, "num"));
                    String giftTime = Tools.formatHourMinute(ts);
                    RoomSession.recentMessages.add(new MessageBean.MessageItemForGifts(giftTime, num, nickname));
                    messagePageFragment.refreshMessages();
                }
                break;
            case "Barrage":
                if (controller != null) {
                    controller.openDanmu(true, true);
                }
                break;
            case "LocalMovieStateChanged":
                JSONObject json = Tools.toJsonObject(data);
                // The attributes inside data decide whether the audio control is shown.
                updateVideoAttributes(json);
                break;
            default:
                break;
        }
    }

    @Override
    public void switchFullscreen(boolean isfullscreen) {
        // Unlike enterFullScreen, this hides the whole video area (height 0), the student strip
        // and the tabs, and stops pager swiping, so the doc area fills the landscape screen. The
        // controller's full-screen flag is not changed here.
        viewPager.setScroll(!isfullscreen);
        // Surface views are hidden on their own as well as their parent views.
        teacherVideo.setSurfaceViewVisibility(isfullscreen?View.GONE:View.VISIBLE);
        teacherVideo.setVisibility(isfullscreen ? View.GONE : View.VISIBLE);

        for (int i = 0; i < micStudentLayout.getChildCount(); i++) {
            // Each child of micStudentLayout is cast to CHVideoView; addStudentVideo is the only
            // method here that adds children to it.
            CHVideoView chVideoView = (CHVideoView) micStudentLayout.getChildAt(i);
            chVideoView.setSurfaceViewVisibility(isfullscreen ? View.GONE : View.VISIBLE);
        }
        micStudentLayout.setVisibility(isfullscreen ? View.GONE : View.VISIBLE);
        videoArea.setVisibility(isfullscreen ? View.GONE : View.VISIBLE);
        tabLayout.setVisibility(isfullscreen ? View.GONE : View.VISIBLE);
        if (isfullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
        layoutParams.height = isfullscreen ? 0 : mWid * wHidRatio / mWidRatio;
        videoArea.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) docArea.getLayoutParams();
        layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        docArea.setLayoutParams(layoutParams2);

        setRequestedOrientation(isfullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void close() {
        // The same last two steps as the back key: leave full screen if in it, otherwise ask
        // before exiting.
        if (controller.isFullScreen()) {
            leaveFullScreen();
        } else {
            DialogTool.showExitLiveDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //依次关闭投票界面、聊天面板、全屏，最后弹出退出对话框
            if (live != null) {
                if (voteView != null && voteView.isShow()) {
                    live.removeView(voteView);
                    voteView = null;
                    return true;
                }
            }
            if (messagePageFragment != null && messagePageFragment.isPrivateChatShown()) {
                messagePageFragment.removePrivateChatList();
                return true;
            }
            if (controller != null && controller.isFullScreen()) {
                leaveFullScreen();
                return true;
            }
            // Every back press is consumed; super.onKeyDown only receives other keys.
            DialogTool.showExitLiveDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Room state is reset after the base teardown, and the room observer is unregistered by
        // passing null.
        resetRoomState();
        RoomInterface.getInstance().registerRoomObserver(null);
        if (teacherVideo != null) {
            teacherVideo = null;
        }
    }

    @Override
    public void onLeaveChannel() {
        // Teardown order: room state, whiteboard, observer and warm video. The fragment fields are
        // then nulled so the null checks in later callbacks skip them, and local capture is turned
        // off before the room interface is destroyed and the activity finishes.
        resetRoomState();
        GardaVexWhiteBoardKit.getInstance().release();
        RoomInterface.getInstance().registerRoomObserver(null);
        if (docPageFragment != null) {
            docPageFragment.hideWarmVideo();
            docPageFragment = null;
        }
        livePageFragemnt = null;
        messagePageFragment = null;
        questionPageFragment = null;
        RoomInterface.getInstance().enableLocalVideo("", false);
        RoomInterface.getInstance().enableLocalAudio(false);
        RoomInterface.getInstance().destroy();
        finish();
    }

    @Override
    public void onAVFileFromLibraryStatus(String id, int type, String node, int state, String attributes) {
        // Any library media status forces the activity out of full screen first.
        // WBSession.videoPlaying decides whether the doc page or the controller shows the media.
        // Only states 0, 4, 9 and 10 are acted on.
        if (controller.isFullScreen()) {
            leaveFullScreen();
        }
        // The attributes JSON is parsed once; only the state 0 branch reads its fileid and pause
        // keys.
        HashMap<String, Object> map = Tools.jsonToMap(attributes);
        if (state == 0) {
            if (WBSession.videoPlaying) {
                // fileid goes through String.valueOf, so a missing key arrives as the string
                // "null".
                docPageFragment.showLiveVideo(node, String.valueOf(map.get("fileid")));
                if (Tools.toBoolean(map.get("pause"))) {
                    docPageFragment.pauseLiveVideo();
                }
            } else {
                controller.showMp3(true);
            }
        } else if (state == 4) {
            docPageFragment.hideLiveVideo();
            controller.showMp3(false);
        } else if (state == 9) {
            if (WBSession.videoPlaying) {
                docPageFragment.pauseLiveVideo();
            } else {
                controller.pauseMp3(true);
            }
        } else if (state == 10) {
            if (WBSession.videoPlaying) {
                docPageFragment.hideLiveVideoLoading();
            } else {
                controller.pauseMp3(false);
            }
        }
    }

    @Override
    public void onAVFileFromLibraryPosition(String id, int type, String node, long position) {

    }

    @Override
    public void onRemoteVideoStateChanged(String id, int type, String node, int state, int reason, String elapsed) {
        // Branches on stream type: 6 drives the teacher view directly from the node, 3 is matched
        // to the user given by id, and 5 is shown as a movie on the document page. Other types are
        // ignored.
        if (type == 6) {
            if (state == 0) {
                // When the type 6 stream stops, the teacher camera resumes only if the stored
                // teacher is still publishing (publishstate 1); otherwise the no-video placeholder
                // shows.
                stopRemoteVideo(node);
                RoomUser user = RoomInterface.getInstance().getUser(teacherId);
                if (user == null) return;
                if (user.publishstate == 1) {
                    teacherVideo.setSurfaceViewVisibility(View.VISIBLE);
                    teacherVideo.playRemoteVideo(teacherVideo.getStreamId());
                    //更新老师摄像头状态
                    updateCamera(user);
                } else {
                    teacherVideo.showLiveNoVideo();
                }
            } else if (state == 1) {
                // A type 6 stream starting replaces whatever the teacher view was playing.
                if (teacherVideo != null)
                    teacherVideo.unPlayRemoteVideo(teacherVideo.getStreamId());
                playTeacherVideo(node);
            }
        } else if (type == 3) {
            RoomUser user = RoomInterface.getInstance().getUser(id);
            if (user == null) return;
            if (state == 0) {
                if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                    teacherVideo.unPlayRemoteVideo(teacherVideo.getStreamId());
                }
            } else if (state == 1) {
                // A role-0 stream is skipped while RoomSession.screenSharing is set. Otherwise it
                // is bound to teacherVideo, its zoom is reset and controller interception is
                // turned on.
                if (user.role == 0 && !RoomSession.screenSharing) {
                    teacherVideo.setSurfaceViewVisibility(View.VISIBLE);
                    teacherVideo.setStreamId(node);
                    teacherVideo.playRemoteVideo(teacherVideo.getStreamId());
                    teacherVideo.hideTeacherJoinRoomState();
                    controller.setIntercept(true);
                    //重置老师视频缩放
                    if (gestureBinder != null){
                        gestureBinder.resetScale();
                    }
                } else {
                    // Role 1 and 2 streams get a tile on demand. When four tiles already exist,
                    // addStudentVideo adds nothing, findStudentVideo returns null and the stream
                    // is not played.
                    if (user.role == 2 ||user.role == 1) {
                        if (!studentVideoMap.containsKey(user.peerId)) {
                            addStudentVideo(user);
                        }
                        CHVideoView videoView = findStudentVideo(user.peerId);
                        if (videoView == null) return;
                        videoView.setPeerId(id);
                        videoView.setStreamId(node);
                        videoView.playRemoteVideo(videoView.getStreamId());
                    }

                }
            }
        } else if (type == 5) {
            if (state == 0) {
                docPageFragment.hideMovie();
                RoomInterface.getInstance().stopPlayRemoteVideo(node);
            } else if (state == 1) {
                docPageFragment.showMovie(node);
            }
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String id, int width, int height) {
        // The first local frame clears loading and placeholder only on the tile whose peerId is
        // the local user's.
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) return;
        Collection<CHVideoView> videoViews = studentVideoMap.values();
        for (CHVideoView videoView : videoViews) {
            if (user.peerId.equals(videoView.getPeerId())) {
                videoView.hideLoadData();
                videoView.hidePlaceHolder();
            }
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String id, int type, String node, int width, int height) {
        // Type 3 frames are matched by stream id, so the teacher view and any tile showing that
        // node stop loading; type 4 affects only the document page video.
        if (type == 3) {
            if (node.equals(teacherVideo.getStreamId())) {
                teacherVideo.hideLoadData();
                teacherVideo.hidePlaceHolder();
            }
            Collection<CHVideoView> videoViews = studentVideoMap.values();
            for (CHVideoView videoView : videoViews) {
                if (node.equals(videoView.getStreamId())) {
                    videoView.hideLoadData();
                    videoView.hidePlaceHolder();
                }
            }
        } else if (type == 4) {
            if (docPageFragment != null) {
                docPageFragment.hideLiveVideoLoading();
            }
        }
    }

    @Override
    public void onMovieStateChanged(String path, int state, int elapsed) {
        super.onMovieStateChanged(path, state, elapsed);
        if (docPageFragment != null) {
            // Warm-video status is forwarded to the document page while it still exists.
            docPageFragment.onWarmVideoStatus(path, state, elapsed);
        }
    }

    /**
     * 属性变化
     *
     * @param user
     * @param changes
     * @param inBatch
     */
    @Override
    public void onSetProperty(RoomUser user, Map<String, Object> changes, String inBatch) {
        RoomUser me = RoomInterface.getInstance().getMySelf();
        // Nothing happens if an input is missing or the change set is empty. Each changed key is
        // handled on its own, so one call can update publish state, weak-network flag, chat lock,
        // mic and camera together.
        if (changes == null || changes.size() <= 0 || user == null || me == null) return;
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            String key = entry.getKey();
            if ("publishstate".equals(key)) {
                updatePublishState(user);
                continue;
            }
            if ("medialinebad".equals(key)) {
                updateNetBad(user, entry.getValue());
                continue;
            }
            if ("disablechat".equals(key)) {
                if (user.peerId.equals(me.peerId)) {
                    // The chat lock applies only when the changed user is the local user, and its
                    // value is cast to Boolean. The second argument is 2 here, against 1 for the
                    // room-wide lock in onPubMsg and onDelMsg.
                    messagePageFragment.updateChatDisableState((Boolean) entry.getValue(), 2);
                }
                continue;
            }

            if ("mic".equals(key)) {
                updateMic(user);
                continue;
            }
            if ("cameras".equals(key)) {
                updateCamera(user);

            }
        }
    }

    @Override
    public void onChatMessageArrival(RoomUser user, String message, String extension) {
        if (message == null) return;
        // Sender, recipient, time and type all come from the extension JSON; with no sender object
        // the id and nickname stay empty and the role stays 0.
        JSONObject json = Tools.toJsonObject(extension);
        String timeStr = Tools.optStringSafe(json, "time");
        String msgtype = Tools.optStringSafe(json, "msgtype");
        String nickname = "";
        int role = 0;

        JSONObject sender = json.optJSONObject("sender");
        String id = "";
        if (sender != null) {
            id = Tools.optStringSafe(sender, "id");
            nickname = Tools.optStringSafe(sender, "nickname");
            role = sender.optInt("role");
        }
        String toUserNickname = Tools.optStringSafe(json, "toUserNickname");
        String toUserID = Tools.optStringSafe(json, "toUserID");

        RoomUser me = RoomInterface.getInstance().getMySelf();
        if (me == null) return;
        if (msgtype.equals("onlyimg")) {
            //图片消息需要拼接成可下载的全地址
            String[] temp = message.split("\\.");//扩展名
            // Image names must contain exactly one dot. The path gets -1 inserted before the
            // extension, so "/img/a1.png" becomes "/img/a1-1.png", then protocol and host are
            // prefixed. Names with no dot or several dots are not stored, though the list still
            // refreshes below.
            if (temp != null && temp.length == 2) {
                String pic = temp[0] + "-1." + temp[1];
                //protocol + host + pic
                String url = RoomVariable.protocol + RoomVariable.host + pic;
                MessageBean.MessageItemForImages item = new MessageBean.MessageItemForImages(id, nickname, timeStr, msgtype, false, url);
                RoomSession.recentMessages.add(item);
                //主讲老师消息存储起来
                if (role == 0) {//老师发的消息添加到 sessionMessages基本上过滤角色
                    // Image messages from a role-0 sender are also kept in sessionMessages.
                    RoomSession.sessionMessages.add(item);
                }
            }
        } else {
            boolean isPrivateChat = false;
            // A message with no toUserID is public: it becomes the controller's current message,
            // adds danmu, and drops the recipient nickname. A recipient id makes it private.
            if (TextUtils.isEmpty(toUserID)) {
                //设置最新的聊天内容
                controller.setmCurrentMessage(message);
                toUserNickname = null;
            } else {//私聊
                isPrivateChat = true;
            }
            MessageBean item;
            // Own messages carry the local nickname and also go to noticeMessages. Messages from
            // others also go to sessionMessages only when the sender role is 0, and every text
            // message lands in recentMessages.
            if (me.peerId.equals(id)) {//包含自己的昵称 和 时间信息
                item = new MessageBean.MessageItemForSelf(me.peerId, me.nickName, timeStr, msgtype, message, isPrivateChat, toUserNickname);
                RoomSession.noticeMessages.add(item);
            } else {
                item = new MessageBean.MessageItemForOthers(id, nickname, timeStr, msgtype, message, isPrivateChat);
                if (role == 0) {
                    RoomSession.sessionMessages.add(item);
                }
            }
            RoomSession.recentMessages.add(item);
            if (!isPrivateChat) {
                controller.addDanmu();
            }
        }
        // Tab 2 gets a dot unless the chat page is open.
        if (messagePageFragment != null) {
            messagePageFragment.refreshMessages();
            setTabRedDot(2, View.VISIBLE);
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // State 4 shows the reconnect view and resets room state, state 5 finishes the activity,
        // and any other state is ignored.
        if (state == 4) {
            ShowOrHideReconnect(true);
            resetRoomState();
        } else if (state == 5) {
            finish();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // A lost connection resets room state and shows loading, which onJoinChannelSuccess hides
        // again.
        resetRoomState();
        loading.show();
    }

    @Override
    public void fullScreen(boolean isFullScreen) {
        // The controller's full-screen request maps onto enterFullScreen or leaveFullScreen, which
        // also set the controller's own flag.
        if (isFullScreen) {
            enterFullScreen();
        } else {
            leaveFullScreen();
        }
    }

    @Override
    public void onPreloadProgress(int progress) {

    }

    @Override
    public void onPreloadStart() {

    }

    @Override
    public void onPreloadDone() {

    }

    @Override
    public void onPreloadCancel() {

    }

    @Override
    public void onChatListImageClick(String content) {
        // The viewer is created on the first click and reused for later images.
        if (mfullScreenImage==null){
            mfullScreenImage = new FullScreenImageView(this,live);
        }
        mfullScreenImage.showImage(content);
    }



    /**
     * 更改麦克风的状态
     *
     * @param user
     */
    public final void updateMic(RoomUser user) {
        // Only role 2 users are updated here. An afail of 0 applies the mic state, and any other
        // value is shown as a failure code.
        if (user.role == 2) {
            CHVideoView videoView = findStudentVideo(user.peerId);
            if (videoView != null) {
                if (user.mic.afail == 0) {
                    videoView.onChangeMic(user);
                } else {
                    videoView.setAFailStatus(user.mic.afail);
                }
            }
        }
    }
    public final CHVideoView findStudentVideo(String peerId) {
        // Returns null for peers without a tile, which includes every role-0 user.
        if (!studentVideoMap.containsKey(peerId)) return null;
        CHVideoView videoView = studentVideoMap.get(peerId);
        return videoView;
    }
    /**
     * 清除各页面状态
     */
    public final void clearPageStates() {
        // Runs when ClassBegin is published; each page is reset only if its fragment still exists.
        if (questionPageFragment != null) {
            questionPageFragment.hideQuestionView();
        }
        if (messagePageFragment != null) {
            messagePageFragment.setMessageViewVisible(false);
        }
        if (docPageFragment != null) {
            //隐藏预热视频
            docPageFragment.hideWarmVideo();
        }
    }
    /**
     * 视频状态变化
     * attributes 中的 isVideo 表示是否是视频，不是视频时显示音频控件
     *
     * @param data
     */
    public final void updateVideoAttributes(JSONObject data) {
        // attributes is a JSON string nested inside data. When isVideo does not convert to true,
        // the audio control is shown; nothing is hidden here.
        String attributes = Tools.optStringSafe(data, "attributes");
        Map<String, Object> map = Tools.jsonToMap(attributes);
        boolean isVideo = Tools.toBoolean(map.get("isVideo"));
        if (!isVideo) {
            controller.showMp3(true);
        }
    }

    /**
     * 更新摄像头
     *
     * @param user
     */
    public final void updateCamera(RoomUser user) {
        if (user == null) return;
        ArrayList<String> cameraIds = user.mCameraIds;
        if (cameraIds == null || cameraIds.size() <= 0) return;
        // Only the first camera id is checked. A non-zero vfail takes precedence over mute; with
        // vfail 0, a mute of 0 clears the placeholders and any other mute shows no-video.
        int vFail = user.getCameraInfo(user.mCameraIds.get(0)).vfail;
        int vMute = user.getCameraInfo(user.mCameraIds.get(0)).mute;
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            // Teacher updates are skipped entirely while screen sharing.
            if (RoomSession.screenSharing) return;
            if (vFail != 0) {
                teacherVideo.setVFailStatus(vFail);
            } else {
                if (vMute == 0) {
                    teacherVideo.hideLoadData();
                    teacherVideo.hidePlaceHolder();
                } else {
                    teacherVideo.showLiveNoVideo();
                }
            }
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            CHVideoView videoView = findStudentVideo(user.peerId);
            if (videoView != null) {
                if (vFail != 0) {
                    videoView.setVFailStatus(vFail);
                } else {
                    if (vMute == 0) {
                        videoView.hideLoadData();
                        videoView.hidePlaceHolder();
                    } else {
                        videoView.showLiveNoVideo();
                    }
                }
            }
        }
    }



    public final void playTeacherVideo(String node) {
        if (teacherVideo != null) {
            teacherVideo.setSurfaceViewVisibility(View.VISIBLE);
            teacherVideo.playRemoteVideo(node, 2);
            teacherVideo.hidePlaceHolder();
        }
        // Controller interception is turned off here; stopRemoteVideo and the type 3 teacher
        // stream turn it back on.
        controller.setIntercept(false);
    }
    /**
     * 暂停老师视频
     */
    public final void stopRemoteVideo(String node) {
        // Stops the node, hides the surface, turns interception on and resets zoom, so the next
        // teacher stream starts unscaled.
        teacherVideo.unPlayRemoteVideo(node);
        teacherVideo.setSurfaceViewVisibility(View.GONE);
        controller.setIntercept(true);
        //重置老师视频缩放
        if (gestureBinder != null){
            gestureBinder.resetScale();
        }
    }
    public final void addStudentVideo(RoomUser user) {
        if (user == null) return;
        String peerId = user.peerId;
        // A tile is added only while fewer than four exist, the peer has none and its role is not
        // 0. updateLayout runs first, but its work is posted, so it measures after this tile is in
        // the map.
        if (studentVideoMap.size() < 4 && !studentVideoMap.containsKey(peerId) && user.role != 0) {
            updateLayout();
            CHVideoView videoView = new CHVideoView(LiveActivity.this);
            videoView.setZOrderOnTop(true);
            videoView.setZOrderMediaOverlay(true);
            videoView.hideGift();
            if (teacherVideo != null) teacherVideo.hideLoadData();
            videoView.setName(user.nickName);
            videoView.setPenVisibility(View.GONE);
            videoView.setPeerId(peerId);
            // Index 0 puts each new tile at the start of the strip.
            micStudentLayout.addView(videoView, 0);
            studentVideoMap.put(peerId, videoView);
            // Tapping opens the student tools popup only on the local user's own tile.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.peerId.equals(RoomInterface.getInstance().getMySelf().peerId)) {
                        CHToolsPopupWindow.getInstance().showStuPopup(videoView, false);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.mVideoView.getLayoutParams();
            layoutParams.height = micStudentLayout.getLayoutParams().height;
            // Tile width is a quarter of the strip after three gaps: a strip of 1068 and spacing 6
            // give (1068 - 18) / 4 = 262 px. Each tile after the first one added gets a right
            // margin equal to spacing.
            layoutParams.width = (micStudentLayout.getLayoutParams().width - spacing * 3) / 4;
            if (studentVideoMap.size() > 1) {
                layoutParams.rightMargin = spacing;
            }
            videoView.mVideoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 学生开始抢答
     *
     * @param id
     */
    public final void startRaiseHand(String id) {
        // The id is stored so the matching Server_Sort_Result can be recognised. It also becomes
        // the signalling target before the sort request goes out.
        sortId = id;
        SendingSignalling.getInstance().setTargetId(id);
        SendingSignalling.getInstance().sendRaiseHandSort(true);
        if (controller != null) {
            controller.setHandView();
        }
    }
    /**
     * 开始抽奖
     *
     * @param data
     */
    public final void handleLuckDraw(String data) {
        try {
            // Only a luckyState of "pub" opens the draw popup, sized to the pager, after any vote
            // view is removed; malformed JSON is logged and ignored.
            if ("pub".equals(Tools.optStringSafe(new JSONObject(data), "luckyState"))) {
                removeVoteView();
                LuckDrawPopupWindow.getInstance().show(LiveActivity.this, viewPager.getWidth(), viewPager.getHeight());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 开始点名
     *
     * @param ts
     * @param data
     * @param isBatch
     */
    public final void showCallRoll(long ts, String data, boolean isBatch) {
        // Roll call also replaces any vote view; the timer popup is sized to the pager and gets
        // the raw data and batch flag.
        removeVoteView();
        TimerPopupWindow.getInstance().show(LiveActivity.this, viewPager.getWidth(), viewPager.getHeight(), ts, data, isBatch);
    }
    /**
     * 显示中奖名单
     *
     * @param data
     * @param ts
     */
    public final void handleLuckDrawResult(String data, long ts) {
        RoomUser me = RoomInterface.getInstance().getMySelf();
        if (me == null) return;
        try {
            JSONObject jsonObj = new JSONObject(data);
            List<String> users = new ArrayList<>();
            JSONObject winnersObj = jsonObj.optJSONObject("winners");
            String time = Tools.formatMonthDayTime(ts);
            JSONArray winners = winnersObj.optJSONArray("winners");
            // Each winner's buddyname goes into the popup list. If a buddyid equals the local
            // peerId, an inform notice is added to LiveRoomManage.noticeItems and tab 1 gets a
            // dot.
            for (int i = 0; i < winners.length(); i++) {
                JSONObject winner = (JSONObject) winners.get(i);
                String name = Tools.optStringSafe(winner, "buddyname");
                String userId = Tools.optStringSafe(winner, "buddyid");
                users.add(name);
                if (me.peerId.equals(userId)) {
                    String inform = getResources().getString(R.string.luck_inform);
                    ListRoomItemBean.NoticeItemBean noticeItem = new ListRoomItemBean.NoticeItemBean("LiveNoticeInform",inform, Tools.formatHourMinute(ts));
                    LiveRoomManage.noticeItems.add(noticeItem);
                    if (livePageFragemnt != null) {
                        livePageFragemnt.refreshList();
                        setTabRedDot(1, View.VISIBLE);
                    }
                }
            }
            removeVoteView();
            // The winners popup is sized to the live frame rather than the pager.
            LuckDrawPopupWindow.getInstance().showWinning(LiveActivity.this, live.getWidth(), live.getHeight(), users, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示投票界面
     *
     * @param data
     * @param ts
     * @param inBatch
     */
    public final void showVote(String data, long ts, boolean inBatch) {
        // One VoteView is reused. Removing before adding avoids adding a view that already has a
        // parent, which Android rejects, and -1, -1 mean MATCH_PARENT for both sides.
        if (voteView == null) {
            voteView = new VoteView(LiveActivity.this);
        }
        voteView.setDatas(live, data, ts, inBatch);
        live.removeView(voteView);
        live.addView(voteView, -1, -1);
    }
    /**
     * 显示投票
     *
     * @param id
     * @param name
     * @param ts
     * @param data
     * @param inBatch
     */
    public final void handleVoteStart(String id, String name, long ts, Object data, boolean inBatch, String receId, String date) {
        try {
            // A status of "isSetVoteInfo" only closes the vote view. A parse failure is logged and
            // falls through to showing the vote.
            JSONObject jsonObject = new JSONObject((String) data);
            String status = Tools.optStringSafe(jsonObject, "status");
            if ("isSetVoteInfo".equals(status)) {
                removeVoteView();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (controller.isFullScreen()) {
            leaveFullScreen();
            //缓存消息，切回竖屏后再处理
            cacheMessage(id, name, ts, data, inBatch, receId, date);
            return;
        }
        // Input popups on the message and question pages close before the vote overlay appears.
        // VoteStart always shows it with inBatch false, whatever inBatch was received.
        if (messagePageFragment != null) {
            messagePageFragment.dismissPopups();
        }
        if (questionPageFragment != null) {
            questionPageFragment.dismissInputPopup();
        }
        showVote((String) data, ts, false);
    }

    /**
     * 弱网状态 收到或者删除事件
     *
     * @param user
     * @param data
     */
    public final void updateNetBad(RoomUser user, Object data) {
        if (user == null) return;
        if (studentVideoMap == null || studentVideoMap.size() <= 0)
            return;
        // Only peers with a tile show the weak-network marker, and the value is converted with
        // Tools.toBoolean.
        boolean show = Tools.toBoolean(data);
        if (studentVideoMap.containsKey(user.peerId)) {
            RoomUser me = RoomInterface.getInstance().getMySelf();
            CHVideoView videoView = studentVideoMap.get(user.peerId);
            if (videoView != null && me != null) {
                videoView.setNetBadVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 判断连麦状态是 0 或 1
     *
     * @param user
     */
    public final void updatePublishState(RoomUser user) {
        if (user == null) return;
        int state = user.publishstate;
        // Role 0 only toggles the teacher placeholder. For other users, publishstate 1 creates a
        // tile; for the local user it binds the first camera and starts local preview, while a
        // remote tile shows no-video until onRemoteVideoStateChanged plays its stream.
        if (user.role == 0) {
            if (teacherVideo != null) {
                if (state == 0) {
                    teacherVideo.showLiveNoVideo();
                } else if (state == 1) {
                    teacherVideo.hidePlaceHolder();
                }
            }
        } else if (state == 1) {
            //连麦
            if (!studentVideoMap.containsKey(user.peerId)) {
                addStudentVideo(user);
            }
            CHVideoView videoView = findStudentVideo(user.peerId);
            RoomUser me = RoomInterface.getInstance().getMySelf();
            if (videoView != null && me != null) {
                if (user.peerId.equals(me.peerId)) {
                    videoView.setPeerId(user.peerId);
                    ArrayList<String> cameraIds = user.mCameraIds;
                    if (cameraIds != null && cameraIds.size() > 0) {
                        videoView.setSourceId(user.mCameraIds.get(0));
                    }
                    videoView.hidePlaceHolder();
                    videoView.hideLoadData();
                    videoView.playLocalVideo();
                } else {//显示已加入
                    videoView.showLiveNoVideo();
                }
            }
            updateViewState(user, videoView);
        } else if (state == 0) {
            //取消连麦
            removeStudentVideo(user);
            //设置弱网、开启音视频等状态
            updateViewState(user, null);
        }
        if (controller != null) {
            // The controller is updated for every user and state that reaches here.
            controller.upDate(user);
        }
    }
    /**
     * 设置连麦用户弱网、开启音视频状态
     *
     * @param user
     * @param videoView
     */
    public final void updateViewState(RoomUser user, CHVideoView videoView) {
        RoomUser me = RoomInterface.getInstance().getMySelf();

        if (videoView == null) return;
        if (user == null || me == null) return;
        // Below API 23, tiles of remote users whose role is not 0 show the low-version state.
        if (Build.VERSION.SDK_INT < 23) {
            if (!user.peerId.equals(me.peerId) && user.role != 0) {
                videoView.showLowVersionState();
            }
        }
        //加入房间时显示弱网视图
        ConcurrentHashMap<String, Object> properties = user.properties;
        // The weak-network marker is set from the stored property when a tile is first filled, not
        // only when the property changes.
        if (properties != null && properties.containsKey("medialinebad")) {
            boolean linebad = Tools.toBoolean(user.properties.get("medialinebad"));
            if (videoView != null) {
                videoView.setNetBadVisibility(linebad ? View.VISIBLE : View.GONE);
            }
        }
        // Mic and camera failures use the same rules as updateMic and updateCamera, and a camera
        // failure also clears the loading view.
        if (user.mic != null) {
            int afail = user.mic.afail;
            if (afail == 0) {
                videoView.onChangeMic(user);
            } else {
                videoView.setAFailStatus(afail);
            }
        }
        ArrayList<String> cameraIds = user.mCameraIds;
        if (cameraIds != null && cameraIds.size() > 0) {
            int vFail = user.getCameraInfo(user.mCameraIds.get(0)).vfail;
            if (vFail != 0) {
                videoView.hideLoadData();
                videoView.setVFailStatus(vFail);
            }
        }
    }
    public final void cacheMessage(Object... args) {
        // Locks on RoomSession.class like the replay in onConfigurationChanged, so an entry is not
        // added while the list is being replayed and cleared.
        synchronized (RoomSession.class) {
            if (cacheList != null) {
                RoomCacheMessage cacheMessage = new RoomCacheMessage();
                cacheMessage.setArgs(args);
                cacheList.add(cacheMessage);
            }
        }
    }
    /**
     * 收到本地音视频关闭消息
     *
     * @param node
     */
    public final void onLocalMovieStopped(String node) {

        controller.showMp3(false);
    }
    /**
     * 显示普通投票消息
     *
     * @param id
     * @param name
     * @param ts
     * @param data
     * @param inBatch
     */
    public final void handlePublicVote(String id, String name, long ts, Object data, boolean inBatch, String receId, String date) {
        // Same full-screen caching as handleVoteStart; the vote view is then shown with inBatch
        // true, whatever inBatch was received.
        if (controller.isFullScreen()) {
            leaveFullScreen();
            //缓存消息，切回竖屏后再处理
            cacheMessage(id, name, ts, data, inBatch, receId, date);
            return;
        }
        if (messagePageFragment != null) {
            messagePageFragment.dismissPopups();
        }
        if (questionPageFragment != null) {
            questionPageFragment.dismissInputPopup();
        }
        showVote((String) data, ts, true);
    }

}
