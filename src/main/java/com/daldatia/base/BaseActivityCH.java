/*
 * Abstract base for the classroom screen. onCreate sets the subclass layout, sizes the classroom
 * from the screen size and the room's video aspect ratio, then runs initUi, notch detection and
 * keyboard tracking, creates a full wake lock, sets the voice-call volume and registers the
 * phone-state and locale receivers. While started it observes every code in
 * NoticeName.noticeCodes; didReceivedNotification unpacks each code's positional arguments on the
 * UI thread and passes them to hook methods that subclasses override. onStart and onStop pair up
 * room caching, the observers and the wake lock, and onDestroy unregisters the receivers and
 * releases the room, popup and whiteboard singletons.
 */
package com.daldatia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.NoticeName;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SetRoomInfo;
import com.daldatia.popupwindow.AnswerPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.HandPopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.popupwindow.VideoPollPopupWindow;
import com.daldatia.receiver.ReceiverLanguage;
import com.daldatia.receiver.ReceiverMgr;
import com.daldatia.ui.PermissionCheckActivity;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.theme.ThemeManager;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.OnShowPageListener;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.utils.ScreenUtils;
import com.ralvovo.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * BaseActivity
 */

public abstract class BaseActivityCH extends BaseActivity implements NoticeManager.NotificationCenterDelegate, OnShowPageListener {

    /**
     * 屏幕 宽度
     */
    public int mWid;
    /**
     * 屏幕高度
     */
    public int wHid;
    /**
     * 视频 宽高比 用于计算教室大小
     */
    public int mWidRatio = 4;
    /**
     * Overwritten in onCreate with the room's video width and height, so 4:3 only holds before
     * that point.
     */
    public int wHidRatio = 3;

    /**
     * Set to the right edge of the last notch rectangle reported; stays 0 when no notch is found.
     */
    public int mNotchSize;
    public Boolean isNotchScreen = false;

    public ReceiverLanguage mReceiverLanguage;
    public ReceiverMgr mReceiverMgr;
    /**
     * Created in onCreate and held only between onStart and onStop, so the screen is kept awake
     * only while the activity is visible.
     */
    public PowerManager.WakeLock mWakeLock;
    public AudioManager mAudioManager;

    /**
     * Raw action string for call-state changes, registered in the same filter as the locale
     * change.
     */
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    public int mSelectImageType = -1;


    //注册来电和语言切换广播
    public final void registerReceivers() {
        // Creates new receiver objects on every call, and unregisterReceivers only knows the
        // latest pair, so this must run once per onCreate.
        mReceiverLanguage = new ReceiverLanguage();
        mReceiverMgr = new ReceiverMgr();
        IntentFilter bfilter = new IntentFilter();
        bfilter.addAction(B_PHONE_STATE);
        bfilter.addCategory(Intent.CATEGORY_DEFAULT);
        bfilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Maximum priority so these receivers come first in line for ordered broadcasts of these
        // actions.
        bfilter.setPriority(Integer.MAX_VALUE);
        // Both receivers share one filter, so each one gets both the phone-state and the locale
        // broadcasts and has to tell them apart by action.
        registerReceiver(mReceiverLanguage, bfilter);
        registerReceiver(mReceiverMgr, bfilter);
    }

    /**
     * 初始化 刘海屏机
     */
    public void initNotch() {
        // The result comes back through a callback; onCreate has already laid out with notch size
        // 0, and this only corrects that layout when a notch is reported.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    // Each rectangle overwrites the size, so with several notches the last one's
                    // right edge wins; a notch spanning x 0–80 gives 80.
                    for (Rect rect : notchScreenInfo.notchRects) {
                        mNotchSize = rect.right;
                    }
                }
                // Zero means no notch: the notch-free layout from onCreate stays as it is and
                // updateViewBecauseNotch is not called.
                if (mNotchSize != 0) {
                    isNotchScreen = true;
                    //记录刘海屏尺寸
                    ScreenUtils.getInstance().setBarHeight(mNotchSize);
                    applyClassSize(BaseActivityCH.this, mNotchSize);
                    //更新刘海屏布局
                    updateViewBecauseNotch();
                }
            }
        });
    }

    public final void initSoftKeyBoard() {
        SoftKeyBoardListener.attach(BaseActivityCH.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                // Shown events pass the real height and hidden events always pass 0, so a subclass
                // can treat the value as the current keyboard height.
                onKeyBoardHeight(height);
            }

            @Override
            public void onKeyboardHidden(int height) {
                onKeyBoardHeight(0);
            }
        });
    }

    /**
     * 当有刘海屏手机时，在此方法会被调用
     */
    public void updateViewBecauseNotch() {

    }

    /**
     * 教室的宽高比
     *
     * @param notchSize 传入 刘海屏的高度 ,若无 只传入0即可
     */
    public final void updateClassSize(int notchSize) {
        // Passes the screen size, the video ratio and whether the local user can publish; onCreate
        // sets mWid, wHid and the ratio before its first call.
        ClassSizeInfo.getInstance().calculateLayout(this, RoomInfo.getInstance().canPublish(), mWid, wHid, mWidRatio, wHidRatio, notchSize);
    }

    /**
     * Static wrapper called from the notch callback with the outer activity instance.
     */
    public static void applyClassSize(BaseActivityCH context, int notchSize) {
        //更新 教室(包括网页,画板)尺寸
        context.updateClassSize(notchSize);
    }

    /**
     * Called in onCreate after the layout is set and the first classroom size is computed, so
     * views can be looked up and sized.
     */
    public abstract void initUi();

    /**
     * The returned id goes straight to setContentView at the start of onCreate.
     */
    public abstract int setLayoutResourceId();

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置父类的layout
        setContentView(setLayoutResourceId());
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        //获取屏幕宽高
        int[] screenSize = ScreenUtils.getInstance().getScreenSize();
        mWid = screenSize[0];
        wHid = screenSize[1];
        //视频 宽高比 用于计算教室大小
        mWidRatio = RoomInfo.getInstance().getVideoWidth();
        wHidRatio = RoomInfo.getInstance().getVideoHeight();

        // First pass assumes there is no notch; initNotch recomputes the size with the notch width
        // if one is found.
        updateClassSize(0);//先按照普通教室大小布局

        /*初始化ui*/
        initUi();
        /*初始化刘海屏*/
        initNotch();
        /*初始化软键盘*/
        initSoftKeyBoard();
        // 初始化房间上下文
        RoomSession.getInstance().setContext(this);
        //获取保持屏幕常亮的锁
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen fully on; it is only acquired in onStart and released in
        // onStop.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        //初始化系统 声音管理工具
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //初始化声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
        //注册广播
        registerReceivers();

        // Static reference to the permission screen; finishing it here closes that screen once the
        // room screen has been created.
        Activity permissionCheckActivity = PermissionCheckActivity.permissionCheckActivity;

        if (permissionCheckActivity != null) {
            permissionCheckActivity.finish();
        }
    }

    @Override
    @SuppressLint("WakelockTimeout")
    public void onStart() {
        super.onStart();
        // Observers are added on start and removed on stop, so notifications posted while the
        // activity is stopped never reach the hooks below.
        NoticeManager.getInstance().addObservers(this, NoticeName.noticeCodes);
        RoomSession.getInstance().beginCaching();
        WBSession.getInstance().activate();
        // Acquired with no timeout on every start; onStop releases it when isHeld reports it as
        // held.
        mWakeLock.acquire();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        RoomSession.getInstance().endCaching();
        NoticeManager.getInstance().removeFromAllObservers(this);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs BaseActivity.release first, cancelling the loading timer before the
        // singletons below are cleared.
        super.onDestroy();
        // 注销广播
        unregisterReceivers();
        // 清空所有控件缓存资源
        RoomVariable.getInstance().release();
        // 清空房间缓存的数据
        RoomInfo.getInstance().clearInstance();
        //清空所有的消息缓存
        RoomOperation.getInstance().release();
        //重置主题
        ThemeManager.getInstance().reset();
        //释放电子骰子缓存
        DicePopupWindow.getInstance().release();
        // 清空当前房间广播监听数据
        NoticeManager.getInstance().release();
        //清空所有房间缓存数据
        RoomSession.getInstance().release();
        //释放 工具框 资源
        CHToolsPopupWindow.getInstance().clearInstance();
        //释放 花名册
        RosterPopupWindow.getInstance().resetInstance();
        //释放课件
        FilePopupWindow.getInstance().release();
        //释放答题器
        AnswerPopupWindow.getInstance().release();
        //视频巡课
        VideoPollPopupWindow.getInstance().release();
        //举手
        HandPopupWindow.getInstance().release();
        //释放计时器
        TimerRoomPopupWindow.getInstance().releaseInstance();
        //抢答器
        ResponderPopupWindow.getInstance().release();
        // 释放白板
        BlackboardManager.getInstance().destroy();
        //在白板 destroy状态时清缓存
        MultiWhiteboardManager.getInstance().clearInstance();
        //释放白板sdk
        GardaVexWhiteBoardKit.getInstance().release();
        //释放白板会话
        WBSession.getInstance().setViewListener(null);
        WBSession.getInstance().release();
    }


    /**
     * 反注册 广播
     */
    public final void unregisterReceivers() {
        // The null checks let this run even if registerReceivers was never reached.
        if (mReceiverMgr != null)
            unregisterReceiver(mReceiverMgr);
        if (mReceiverLanguage != null)
            unregisterReceiver(mReceiverLanguage);
    }


    @Override
    public void didReceivedNotification(final int id, Object... args) {
        // A null args array is dropped before the switch, so even codes that read no arguments,
        // such as 24, still need a non-null array, which may be empty.
        if (args == null) return;
        // Dispatch is posted to the UI thread, so every hook below runs there whatever thread sent
        // the notification.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each code has a fixed positional layout for args; a sender that breaks it causes
                // a ClassCastException or an index error here. Code 5, for example, expects a
                // RoomUser at 0 and a Boolean at 1.
                switch (id) {
                    //网络状态发生改变,通知更新ui
                    case 33:

                        int state = (int) args[0];

                        onConnectionStateChanged(state);

                        break;
                    //网络开始连接 或者重新连接
                    case 3:
                        break;
                    //网络重连成功
                    case 4:
                        // On reconnect the reconnect overlay is hidden first, then the same joined
                        // hook runs as for a first connection.
                        ShowOrHideReconnect(false);
                        onJoinChannelSuccess();
                        break;
                    //网络连接成功
                    case 1:
                        // Only the first connection syncs room settings; a reconnect (code 4) goes
                        // straight to onJoinChannelSuccess.
                        SetRoomInfo.getInstance().syncRoomSettings(BaseActivityCH.this);
                        onJoinChannelSuccess();
                        break;
                    //退出房间
                    case 2:
                        onLeaveChannel();
                        break;
                    //有人加入房间
                    case 5:
                        RoomUser user = (RoomUser) args[0];
                        boolean isRemoteUser = (boolean) args[1];
                        onUserJoined(user, isRemoteUser);
                        break;
                    //有人离开房间
                    case 6:
                        RoomUser roomUser = (RoomUser) args[0];
                        onUserLeft(roomUser);
                        break;
                    //用户属性有更新
                    case 7:
                        RoomUser use = (RoomUser) args[0];
                        Map<String, Object> map = (Map<String, Object>) args[1];
                        String id = (String) args[2];
                        onSetProperty(use, map, id);
                        break;
                    //有远端视频状态改变
                    case 14:
                        String peerId = (String) args[0];
                        int videoState = (int) args[1];
                        String streamId = (String) args[2];
                        int elapsed = (int) args[3];
                        int stateChangedCode = (int) args[4];
                        String userInfo = (String) args[5];
                        onRemoteVideoStateChanged(peerId, videoState, streamId, elapsed, stateChangedCode, userInfo);
                        break;
                    //本地视频状态发生改变
                    case 15:
                        int s = (int) args[0];
                        int localVideoCode = (int) args[1];
                        onLocalVideoStateChanged(s, localVideoCode);
                        break;
                    //报告远端音频状态 改变
                    case 16:
                        String remoteUid = (String) args[0];
                        int remoteState = (int) args[1];
                        int remoteEvent = (int) args[2];
                        onRemoteAudioStateChanged(remoteUid, remoteState, remoteEvent);
                        break;
                    //本地音频状态 已经发生改变
                    case 17:
                        int localAudioInfo = (int) args[0];
                        int localAudioState = (int) args[1];
                        onLocalAudioStateChanged(localAudioInfo, localAudioState);
                        break;
                    //报告当前时间是谁的音量越大
                    case 21:
                        String userId = (String) args[0];
                        int speech = (int) args[1];
                        onAudioVolumeIndication(userId, speech);
                        break;
                    //第一帧本地视频已经显示在视频窗口上调用该回调
                    case 22:
                        String localPeerId = (String) args[0];
                        int width = (int) args[1];
                        int height = (int) args[2];
                        onFirstLocalVideoFrame(localPeerId, width, height);
                        break;
                    //第一屏远端视频显示在视口上 或视图大小和渲染大小更改
                    case 23:
                        String hisPeerId = (String) args[0];
                        int streamType = (int) args[1];
                        String hisStreamId = (String) args[2];
                        int hisWidth = (int) args[3];
                        int hisHeight = (int) args[4];
                        onFirstRemoteVideoFrame(hisPeerId, streamType, hisStreamId, hisWidth, hisHeight);
                        break;
                    //发布过滤
                    case 11:
                        String roomId = (String) args[0];
                        String name = (String) args[1];
                        String msgId = (String) args[2];
                        String data1 = (String) args[4];
                        long inId = (long) args[7];
                        long outId = (long) args[8];
                        String extensionInfo = (String) args[9];
                        boolean b = (boolean) args[10];
                        // inId from args[7] goes in third place, ahead of data1, to match
                        // onPubMsg's parameter order.
                        onPubMsg(roomId, name, inId, data1, b, msgId, extensionInfo);
                        break;
                    //删除消息
                    case 12:
                        String id1 = (String) args[0];
                        String name1 = (String) args[1];
                        long index = (long) args[6];
                        onDelMsg(id1, name1, index);
                        break;
                    //聊天信息
                    case 10:

                        RoomUser users = (RoomUser) args[0];
                        String txtMsg = (String) args[1];
                        String extraMsg = (String) args[2];

                        onChatMessageArrival(users, txtMsg, extraMsg);
                        break;
                    //影片状态
                    case 40:
                        String url = (String) args[0];
                        int eventType = (int) args[1];
                        int currentDuration = (int) args[2];
                        onMovieStateChanged(url, eventType, currentDuration);
                        break;
                    //退出房间
                    case 9:
                        // Code 9 leaves the room directly and does not call onLeaveChannel; only
                        // code 2 triggers that hook.
                        RoomInterface.getInstance().leaveRoom();
                        break;
                    //房间网络不ok
                    case 24:
                        onConnectionLost();
                        break;
                    //房间人员列表变化
                    case 35:
                        int numberInfo = (int) args[0];
                        ArrayList<RoomUser> userList = (ArrayList<RoomUser>) args[1];
                        onRoomUser(numberInfo, userList);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Only type 0 is handled, pushing the user list to the roster popup; other types are ignored
     * unless a subclass overrides this method.
     */
    public void onRoomUser(int numberInfo, ArrayList<RoomUser> userInfo) {
        switch (numberInfo) {
            case 0:
                //更新用户列表信息
                RosterPopupWindow.getInstance().updateRoomList(userInfo);
                break;
            default:
                break;
        }
    }

    /**
     * The hooks from here on do nothing by default; subclasses override only the events they need,
     * and each one is called on the UI thread.
     */
    public void onAudioVolumeIndication(String userId, int speech) {
    }

    /**
     * Receives the keyboard height when it is shown and 0 when it is hidden.
     */
    public void onKeyBoardHeight(int height) {

    }

    public void onSetProperty(RoomUser user, Map<String, Object> map, String id) {

    }

    public void onMovieStateChanged(String url, int eventType, int currentDuration) {
    }

    public void onChatMessageArrival(RoomUser users, String txtMsg, String extraMsg) {
    }

    /**
     * Fed by code 11: room id, name, args[7] as inId, the data string from args[4], the flag from
     * args[10], the message id and the extension info.
     */
    public void onPubMsg(String roomId, String name, long inId, String data, boolean b, String msgId, String extensionInfo) {
    }

    public void onDelMsg(String roomId, String name, long index) {
    }

    /**
     * Fed by code 23 with the peer id, stream type, stream id and the frame width and height.
     */
    public void onFirstRemoteVideoFrame(String hisUid, int streamType, String streamId, int width, int height) {

    }

    /**
     * Fed by code 22 with the local peer id and the size of the first frame.
     */
    public void onFirstLocalVideoFrame(String peerId, int width, int height) {

    }

    /**
     * 连接状态变化回调。
     */
    public void onConnectionStateChanged(int state) {

    }

    /**
     * 本地视频状态回调
     *
     * @param state   本地视频状态
     * @param errList 状态码
     */
    public void onLocalVideoStateChanged(int state, int errList) {
    }

    /**
     * 本地音频状态改变 回调接口
     *
     * @param err
     * @param state
     */
    public void onLocalAudioStateChanged(int err, int state) {
    }

    /**
     * 远程视频状态改变回调
     *
     * @param peerId    远端的uid
     * @param status    remote视频状态
     * @param id
     * @param elapsed
     * @param dimension
     * @param freeze
     */
    public void onRemoteVideoStateChanged(String peerId, int status, String id, int elapsed
            , int dimension, String freeze) {

    }

    /**
     * 远程音频状态回调
     *
     * @param peerId
     * @param status
     * @param state
     */
    public void onRemoteAudioStateChanged(String peerId, int status, int state) {
    }

    /**
     * 房间连接丢失
     */
    public void onConnectionLost() {
    }

    /**
     * 当前用户从房间退出
     */
    public void onLeaveChannel() {

    }

    /**
     * 当前用户已加入房间
     */
    public void onJoinChannelSuccess() {
    }

    /**
     * 当前有用户加入
     *
     * @param user 用户
     * @param b
     */
    public void onUserJoined(RoomUser user, boolean b) {
    }

    /**
     * 当前有用户离开
     *
     * @param user 用户
     */
    public void onUserLeft(RoomUser user) {

    }
}
