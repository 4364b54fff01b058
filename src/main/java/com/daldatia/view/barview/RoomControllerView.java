/*
 * Builds a horizontal room toolbar: a row of icon buttons inside a frame, plus a direction image
 * on the right that slides the row out of view and back. Each button opens or closes a singleton
 * popup, publishes or deletes a room-wide message through RoomInterface, or forwards the click to
 * an OnRoomControllerListener. Outside callers push room events in (users joining or leaving,
 * polling signals, role and permission changes), and these methods update the shared poll state
 * mStatusPoll and each button's visibility, enabled state and icon. The constructor must run init
 * before initChildView, because the buttons are added to the row that init creates.
 */
package com.daldatia.view.barview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.dialog.DialogTool;
import com.ralvovo.listener.OnPopWindowListener;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.VideoPollPopupWindow;
import com.daldatia.utils.PermissionUtil;
import com.daldatia.view.widget.CHIconWidget;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

/**
 * 房间的控制View
 * 描 述：房间工具栏
 */
public class RoomControllerView extends SkinCompatFrameLayout implements OnPopWindowListener, CHChangeLayoutPopupWindow.OnYSLayoutListener {

    public LinearLayout mLlTools;
    public ImageView mIvDirection;
    public CHIconWidget mRosterView, mFileView, mPollingView, mMsgView, mExitView, mLayoutView, mToolsView,
            mSwitchCameraView, mSilenceView, mEditVideoView;
    public Context mContext;
    /**
     * isRetract is true while the button row is slid out, and the row is set to GONE once that
     * slide ends.
     */
    public boolean isRetract = false, isUnnoise = false;
    /**
     * May be null until setOnRoomControllerListener is called, so the button handlers check it
     * before forwarding a click.
     */
    public OnRoomControllerListener mOnRoomControllerListener;
    /**
     * 当前轮询状态，0：不可轮询，1：可开始轮询，2：轮询中
     */
    public int mStatusPoll = 0;
    //发送视频轮询信令的用户id
    public String mPollSendId;

    public RoomControllerView(Context context) {
        this(context, null);
    }

    public RoomControllerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
        initChildView();
        initListener();
    }

    /**
     * Sizes come from dimension resources in pixels. The frame's right margin and the row's extra
     * right padding are both half a button, so the last button is not hidden under the direction
     * image that overlaps the frame's right end. For example, if dp_40 resolves to 80 px, the
     * image covers the right 80 px, the frame stops 40 px short of the edge, and the row reserves
     * another 40 px.
     */
    private void init() {
        int marginDistance = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        //Button的宽高
        int mButtonWidth = (int) mContext.getResources().getDimension(R.dimen.dp_40);
        //水平间隔
        int mPadding = (int) mContext.getResources().getDimension(R.dimen.dp_10);

        int mMarginRight = mButtonWidth / 2;

        FrameLayout parentLlTools = new FrameLayout(mContext);
        mLlTools = new LinearLayout(mContext);
        //水平样式
        mLlTools.setOrientation(LinearLayout.HORIZONTAL);
        parentLlTools.addView(mLlTools);
        //把parentLlTools 加入当前view
        addView(parentLlTools);
        mLlTools.setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.shape_tools_bg));
        mLlTools.setPadding(mPadding, 0, mMarginRight + mPadding, 0);
        // getLayoutParams only returns params after addView, and they are FrameLayout params
        // because this view is a FrameLayout; doing this before adding the frame would fail.
        LayoutParams params = (LayoutParams) parentLlTools.getLayoutParams();
        params.leftMargin = marginDistance;
        params.rightMargin = mMarginRight;
        params.height = mButtonWidth;
        parentLlTools.setLayoutParams(params);

        mIvDirection = new ImageView(mContext);
        mIvDirection.setImageDrawable(SkinCompatResources.getDrawable(mContext,R.drawable.selector_direction));
        mIvDirection.setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.shape_draw_bg));
        // Added after the tool frame, so the direction image is drawn on top of the row's right
        // end.
        addView(mIvDirection);
        mIvDirection.setPadding(mPadding, mPadding, mPadding, mPadding);
        LayoutParams params1 = (LayoutParams) mIvDirection.getLayoutParams();
        params1.gravity = Gravity.END;
        params1.height = mButtonWidth;
        params1.width = mButtonWidth;
        mIvDirection.setLayoutParams(params1);
        // An unselected direction image means the row is expanded; doRetractAnim keeps this
        // selection in step with isRetract.
        mIvDirection.setSelected(false);
    }

    /**
     * The order of addView calls sets the buttons' left-to-right order. Each setLayoutParams call
     * must come after its addView, because params exist only once the button has a parent.
     * Depending on hasFlag151, either the edit-video button (only when the room role is not 4) or
     * the switch-camera button is created; the other field stays null.
     */
    private void initChildView() {
        //名单
        mRosterView = new CHIconWidget(mContext);
        mRosterView.setIconRes(R.drawable.selector_roster);
        mRosterView.setText(mContext.getResources().getString(R.string.name_list));
        mLlTools.addView(mRosterView);
        //设置左右间距
        setLayoutParams(mRosterView);
        mRosterView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                // The widget's current selection decides whether the popup is shown or dismissed.
                // onPopWindowDiss clears the selection when the popup closes by itself, so the
                // next tap opens it again.
                if (mRosterView.isSelect())
                    RosterPopupWindow.getInstance().show(mContext);
                else
                    RosterPopupWindow.getInstance().dismiss();
            }
        });
        //课件库
        mFileView = new CHIconWidget(mContext);
        mFileView.setIconRes(R.drawable.selector_file);
        mFileView.setText(mContext.getResources().getString(R.string.course_lib));
        mLlTools.addView(mFileView);
        setLayoutParams(mFileView);
        mFileView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                if (mFileView.isSelect())
                    FilePopupWindow.getInstance().show(mContext);
                else
                    FilePopupWindow.getInstance().dismiss();
            }
        });

        //工具箱
        mToolsView = new CHIconWidget(mContext);
        mToolsView.setIconRes(R.drawable.selector_tool);
        mToolsView.setText(mContext.getResources().getString(R.string.toolbox));
        mLlTools.addView(mToolsView);
        setLayoutParams(mToolsView);
        mToolsView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                CHToolboxPopupWindow.getInstance().show();
                // The toolbox popup is given this view's listener each time it opens, so it always
                // uses the listener set most recently.
                CHToolboxPopupWindow.getInstance().setRoomControllerListener(mOnRoomControllerListener);
            }
        });

        //布局
        mLayoutView = new CHIconWidget(mContext);
        mLayoutView.setIconRes(R.drawable.selector_layout);
        mLayoutView.setText(mContext.getResources().getString(R.string.layout));
        mLlTools.addView(mLayoutView);
        setLayoutParams(mLayoutView);
        mLayoutView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                CHChangeLayoutPopupWindow.getInstance().show(mLayoutView);
                // Registers this view so the layout the user picks arrives in switchLayout.
                CHChangeLayoutPopupWindow.getInstance().setLayoutListener(RoomControllerView.this);
            }
        });

        //视频轮询
        mPollingView = new CHIconWidget(mContext);
        mPollingView.setIconRes(R.mipmap.icon_polling_not_click);
        mPollingView.setText(mContext.getResources().getString(R.string.polling));
        mLlTools.addView(mPollingView);
        setLayoutParams(mPollingView);
        mPollingView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                // In poll state 1, tapping opens the poll popup with onPollingStatus as its icon
                // callback. In state 2 it deletes the VideoPolling message for everyone, stops the
                // poll and returns to state 1. In state 0 the tap does nothing.
                if (mStatusPoll == 1) {
                    VideoPollPopupWindow.getInstance().show(mContext, onPollingStatus);
                } else if (mStatusPoll == 2) {
                    //需要删除轮询消息
                    RoomInterface.getInstance().delMsg("VideoPolling", "VideoPolling", MsgType.__all.name(), null);
                    VideoPollPopupWindow.getInstance().stopPoll();
                    mStatusPoll = 1;
                }
            }
        });

        //全员禁言
        mSilenceView = new CHIconWidget(mContext);
        mSilenceView.setIconRes(R.drawable.selector_switch_audio_room);
        mSilenceView.setText(mContext.getResources().getString(R.string.all_mute));
        mLlTools.addView(mSilenceView);
        setLayoutParams(mSilenceView);
        mSilenceView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                banAllOrCancelall();
            }
        });

        // hasFlag151 picks which camera-related button the toolbar gets; updateCameraState and
        // updateEditCameraState check the same flag so they only touch the button that was built.
        if (RoomControler.hasFlag151()) {
            //剪辑视频
            if (RoomInfo.getInstance().getRoomRole() != 4) {
                mEditVideoView = new CHIconWidget(mContext);
                mEditVideoView.setIconRes(R.drawable.selector_switch_edit_video);
                mEditVideoView.setText(mContext.getResources().getString(R.string.edit_video));
                mLlTools.addView(mEditVideoView);
                setLayoutParams(mEditVideoView);
                mEditVideoView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
                    @Override
                    public void onIconClick() {
                        //剪辑视频
                        if (mOnRoomControllerListener != null) {
                            mOnRoomControllerListener.editLocalVideo();
                        }
                    }
                });
            }
        } else {
            //切换 镜头
            mSwitchCameraView = new CHIconWidget(mContext);
            mSwitchCameraView.setIconRes(R.drawable.selector_switch_camera);
            mSwitchCameraView.setText(mContext.getResources().getString(R.string.switch_camera));
            mLlTools.addView(mSwitchCameraView);
            setLayoutParams(mSwitchCameraView);
            mSwitchCameraView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
                @Override
                public void onIconClick() {
                    // Switching is skipped while multiple cameras are enabled; updateCameraState
                    // also dims the button in that case.
                    if (!RoomInterface.getInstance().enableMultiCamera()) {
                        switchCameras();
                    }
                }
            });
        }

        //消息
        mMsgView = new CHIconWidget(mContext);
        mMsgView.setIconRes(R.drawable.selector_msg);
        mMsgView.setText(mContext.getResources().getString(R.string.msg));
        mLlTools.addView(mMsgView);
        setLayoutParams(mMsgView);
        mMsgView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                if (mOnRoomControllerListener != null)
                    mOnRoomControllerListener.onMsg();
            }
        });

        //退出
        mExitView = new CHIconWidget(mContext);
        mExitView.setIconRes(R.drawable.selector_exit);
        mExitView.setText(mContext.getResources().getString(R.string.exit));
        mLlTools.addView(mExitView);
        setLayoutParams(mExitView);
        mExitView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                DialogTool.showExitClassDialog(mContext);
            }
        });

        mLlTools.setVisibility(VISIBLE);
    }

    /**
     * The direction image flips isRetract and animates toward the new state. This view registers
     * itself with the popups that report their closing through onPopWindowDiss.
     */
    private void initListener() {
        mIvDirection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isRetract = !isRetract;
                doRetractAnim(300);
            }
        });
        //file
        FilePopupWindow.getInstance().setPopWindowListener(this);
        //Roster
        RosterPopupWindow.getInstance().setListener(this);
        //Tools
        CHToolsPopupWindow.getInstance().setPopListener(this);
        //toolbox
        CHToolboxPopupWindow.getInstance().setPopWindowListener(this);

        CHChangeLayoutPopupWindow.getInstance().setPopWindowListener(this);
    }

    /**
     * 设置向左，向右的动画
     */
    private void doRetractAnim(int duration) {
        // Retracting ends with the row GONE, so it has to be visible again before it slides back
        // in.
        if (!isRetract) {
            mLlTools.setVisibility(VISIBLE);
        }
        //平移收起或展开
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLlTools, View.TRANSLATION_X, isRetract ? mLlTools.getWidth() : 0);
        animator.setDuration(duration);
        animator.start();
        // The end listener hides the row only when the animation was a retraction; after an
        // expansion it does nothing.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isRetract)
                    mLlTools.setVisibility(GONE);
            }
        });
        // Keeps the selector drawable in step: selected means retracted.
        mIvDirection.setSelected(isRetract);
    }

    /**
     * The margins are a fixed 20 raw pixels on each side, not a dimension resource. The button
     * must already be in mLlTools for its params to exist.
     */
    private void setLayoutParams(CHIconWidget view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = 20;
        params.rightMargin = 20;
        view.setLayoutParams(params);
    }

    /**
     * 设置View的隐藏/显示
     */
    private void setViewState(boolean show, View view) {
        if (view == null)
            return;
        if (show) {
            if (view.getVisibility() == GONE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (view.getVisibility() == VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }


    /**
     * 切换摄像头
     */
    private void switchCameras() {
        // Acts only when the local user has exactly one camera id. That camera's info must exist
        // and have vfail equal to 0; otherwise a toast is shown. With no cameras or several
        // cameras, nothing happens.
        RoomUser mUser = RoomInterface.getInstance().getMySelf();
        if (mUser != null && mUser.mCameraIds != null && mUser.mCameraIds.size() == 1) {

            RoomUser.CameraInfo mCameraInfo = mUser.mCameraInfos.get(mUser.mCameraIds.get(0));
            if (mCameraInfo != null && mCameraInfo.vfail == 0) {
                RoomInterface.getInstance().switchCamera();
            } else {

                ToastUtils.showToast(mContext, mContext.getString(R.string.tips_camera));
            }
        }
    }


    /**
     * 全员禁言
     */
    private void banAllOrCancelall() {
        // RoomSession.allNoAudio decides the direction of the toggle: if it is set, the
        // LiveAllNoAudio message is deleted for everyone; otherwise it is published.
        if (RoomSession.allNoAudio) {
            RoomInterface.getInstance().delMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "");
        } else {
            RoomInterface.getInstance().pubMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "", true, null, null);
        }
    }


    //------------------------begin-------------------------视频轮询事件触发接口

    /**
     * 收到视频轮询状态的信令
     */
    public void acceptSignalingPollingStatu(String peerId, boolean isOnly) {
        // The sender id is stored before the early return, so removeRoomuser can still match it
        // later. The state becomes 2 only for room role 0 during class, outside big rooms, with a
        // known sender and enough members. For example, with max video 6 and 7 users of roles 0 or
        // 2, 7 >= 6 passes; then either isOnly must be false or the sender must have role 1.
        mPollSendId = peerId;
        if (!RoomSession.classBegun || RoomSession.bigRoom) {
            return;
        }

        RoomUser user = RoomInterface.getInstance().getUser(peerId);
        if (user != null) {
            if (RoomInfo.getInstance().getRoomRole() == 0) {
                int mMemberSize = getMemberSize();
                if (mMemberSize >= RoomInfo.getInstance().getMaxVideo()) {
                    if (!isOnly || (isOnly && user.role == 1)) {
                        //说明正在轮询中...
                        mPollingView.setIconRes(R.mipmap.icon_polling_alive);
                        mStatusPoll = 2;
                    }
                }
            }
        }
    }

    /**
     * 老师添加轮询的peerId
     */
    public void setDragPidAdd(String PeerId) {
        // This only runs outside big rooms and when the local user's role is 0, and it hands the
        // peer id to the poll popup's list.
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (!RoomSession.bigRoom) {
            if (mySelf == null)
                return;
            if (mySelf.role == 0) {
                //老师专用
                VideoPollPopupWindow.getInstance().addPollPeerId(PeerId);
            }
        }
    }

    /**
     * 收到停止视频轮询的信令
     */
    public void acceptSignalingPollingStatuClose() {
        // If there are still at least max-video members, the state drops from 2 to 1. It must be
        // set before upDatePollImageResource, because that method does nothing while the state is
        // 2.
        if (!RoomSession.classBegun || RoomSession.bigRoom) {
            return;
        }

        if (RoomInfo.getInstance().getRoomRole() == 0) {
            int mMemberSize = getMemberSize();
            if (mMemberSize >= RoomInfo.getInstance().getMaxVideo()) {
                mStatusPoll = 1;
                upDatePollImageResource();
                VideoPollPopupWindow.getInstance().stopPoll();
            }
        }
    }


    /**
     * 有用户加入房间
     */
    public void AddRoomuser(RoomUser ru) {
        // Only users with role 2 are passed to the poll popup. The icon refresh afterwards can
        // move the state from 0 to 1 once the count reaches max video.
        if (RoomSession.bigRoom) {//大房间不往下执行
            return;
        }
        //判断角色
        if (ru != null && ru.role == 2) {
            VideoPollPopupWindow.getInstance().onUserAdded(ru);
            upDatePollImageResource();
        }
    }


    /**
     * 老师端更新轮询用户
     */
    public void TeacherAddRoomuser(RoomUser ru){
        // This only applies when the local user has role 0 and the updated user has role 2; big
        // rooms and an unknown local user are skipped.
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null)
            return;
        if (RoomSession.bigRoom) {//大房间不往下执行
            return;
        }
        //判断当前是老师
        if (mySelf.role == 0)
            if (ru != null && ru.role == 2) {
                //轮询添加/更新
                VideoPollPopupWindow.getInstance().onUserUpdated(ru);
            }
    }

    /**
     * 老师移除轮询的peerId
     */
    public void setDragRoomuserRemove(String PeerId) {
        // This is the removal counterpart of setDragPidAdd, with the same big-room and role-0
        // guards.
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (!RoomSession.bigRoom) {
            if (mySelf == null)
                return;
            if (mySelf.role == 0) {
                //老师专用
                VideoPollPopupWindow.getInstance().removePollPeerId(PeerId);
            }
        }
    }

    /**
     * 有用户离开房间
     */
    public void removeRoomuser(RoomUser ru) {
        // This runs only outside big rooms, for a non-null user, and when the local room role is
        // 0. Several steps follow in order: role-2 users leave the poll popup; users with role 0
        // or 2 leave the peer-id list; if the leaving role-1 user is the one who sent the poll
        // signal, the state resets to 0.
        if (RoomSession.bigRoom) {
            //大房间不往下执行
            return;
        }

        if (ru == null)
            return;
        if (RoomInfo.getInstance().getRoomRole() != 0) {
            return;
        }
        if (ru.role == 2) {
            VideoPollPopupWindow.getInstance().onUserRemoved(ru);
        }

        //更新对应的轮询peerId列表
        if (ru.role == 0 || ru.role == 2) {
            setDragRoomuserRemove(ru.peerId);
        }

        //离开的人是发送轮询信令的人，需要更改状态
        if (ru.role == 1 && !TextUtils.isEmpty(mPollSendId)) {
            if (ru.peerId.equals(mPollSendId)) {
                mStatusPoll = 0;
                upDatePollImageResource();
            }
        }

        // If the count falls to max video or below, polling is stopped and its message deleted.
        // The state is then recomputed: with max 6, a count of 5 ends at state 0, while a count of
        // exactly 6 stays at state 1.
        int mMemberSize = getMemberSize();
        if (mMemberSize <= RoomInfo.getInstance().getMaxVideo()) {
            mStatusPoll = 1;
            VideoPollPopupWindow.getInstance().deleteVoteMsg();
            VideoPollPopupWindow.getInstance().stopPoll();
            upDatePollImageResource();
        }
    }

    /**
     * 获取房间大小(视频轮询角色数量)
     */
    public int getMemberSize() {
        mNumberList.clear();
        for (RoomUser ru : RoomInterface.getInstance().getUsers().values()) {
            if (ru.role == 2 || ru.role == 0) {
                mNumberList.add(ru);
            }
        }
        return mNumberList.size();
    }

    /**
     * 更新状态
     */
    public void upDatePollImageResource() {
        // A state of 2 is never overwritten here, and nothing changes outside big rooms or before
        // class begins. Otherwise the count decides between state 1 with the disable icon and
        // state 0 with the not-click icon.
        if (RoomSession.bigRoom) {
            //大房间不往下执行
            return;
        }
        if (mStatusPoll != 2) {
            //正在上课
            if (RoomSession.classBegun){
                if (getMemberSize() >= RoomInfo.getInstance().getMaxVideo()) {
                    mStatusPoll = 1;
                    if (mPollingView != null)
                        mPollingView.setIconRes(R.mipmap.icon_polling_disable);
                } else {
                    mStatusPoll = 0;
                    if (mPollingView != null)
                        mPollingView.setIconRes(R.mipmap.icon_polling_not_click);
                }
            }
        }
    }

    /**
     * 成为大房间执行
     */
    public void setBigRoom(){
        // This forces state 0 and stops the poll. Once the room is big, the other polling methods
        // return early, so this state stays in place.
        mStatusPoll = 0;
        if (mPollingView != null)
            mPollingView.setIconRes(R.mipmap.icon_polling_not_click);
        VideoPollPopupWindow.getInstance().stopPoll();
    }

    //------------------------end-------------------------视频轮询事件触发接口


    /**
     * 更新房间菜单
     */
    public void updateActionbarState(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        // flag1 flag2 flag3 flag4 flag5,这5个flag如果为true就显示，false就隐藏
        updateCameraState();//更新切换镜头
        // The roster, switch-camera and edit-video buttons are set from role and room state only.
        // The five flags control only the file, toolbox, mute-all, layout and polling buttons.
        updateRosterState();//更新名单
        updatePollingStatus(flag5);//更新视频轮询(flag5)
        updateFileState(flag1);//更新课件库
        updateToolState(flag2);//更新工具箱(flag2)
        updateAllState(flag3);//更新全员禁言(flag3)
        updateLayoutState(flag4);//更新布局(flag4)
        updateEditCameraState();//更新剪辑镜头
    }

    /**
     * 更新全员禁言
     */
    public void updateAllState(boolean flag) {
        // For room role 0, canPublish hides the mute-all button whatever the flag says; every
        // other role always has it hidden.
        if (RoomInfo.getInstance().getRoomRole() == 0) {
            if (RoomInfo.getInstance().canPublish()){
                setViewState(false,mSilenceView);
            }else {
                setViewState(flag,mSilenceView);
            }
        }else {
            setViewState(false,mSilenceView);
        }
    }

    /**
     * 更新工具箱
     */
    private void updateToolState(boolean flag) {
        // Role 2 keeps the toolbox visible but disabled at 0.3 alpha, and updateUnloadPhotoState
        // may enable it again later. Roles other than 0, 2 and 4 are left unchanged.
        int myRole = RoomInfo.getInstance().getRoomRole();
        if (myRole == 0) {
            setViewState(flag, mToolsView);
        } else if (myRole == 2) {
            mToolsView.setEnabled(false);
            mToolsView.setAlphaIcon(0.3f);
        } else if (myRole == 4) {
            setViewState(false, mToolsView);
        }
    }

    /**
     * 布局
     */
    private void updateLayoutState(boolean flag) {
        // Only room role 0 can see the layout button, and only when the flag allows it.
        if (RoomInfo.getInstance().getRoomRole() == 0) {
            setViewState(flag, mLayoutView);
        } else {
            setViewState(false, mLayoutView);
        }
    }

    /**
     * 更新轮询
     */
    private void updatePollingStatus(boolean flag) {
        // Polling follows the same rule as the layout button: it is shown only for role 0, and
        // only when the flag allows it.
        if (RoomInfo.getInstance().getRoomRole() == 0) {
            setViewState(flag, mPollingView);
        } else {
            setViewState(false, mPollingView);
        }
    }

    /**
     * 更新名单
     */
    private void updateRosterState() {
        // The roster is visible only for roles 0 and 4.
        if (RoomInfo.getInstance().getRoomRole() != 0 && RoomInfo.getInstance().getRoomRole() != 4) {
            setViewState(false, mRosterView);
        } else {
            setViewState(true, mRosterView);
        }
    }

    /**
     * 文件
     */
    public void updateFileState(boolean flag) {
        // Roles 2 and 4 hide the file button. Any other role except 0 leaves it as it was.
        int myRole = RoomInfo.getInstance().getRoomRole();
        if (myRole == 0) {
            setViewState(flag, mFileView);
        } else if (myRole == 2) {
            setViewState(false, mFileView);
        } else if (myRole == 4) {
            setViewState(false, mFileView);
        }
    }

    /**
     * 全员禁言
     */
    public void updateSilenceView(boolean flag) {
        //老师点击全员禁言文件变化
        mSilenceView.setSelect(flag);
    }

    /**
     * 更新切换镜头
     */
    public void updateCameraState() {
        // The method returns under flag 151 because mSwitchCameraView is null there. If multiple
        // cameras are enabled, the button is disabled. During class, or always for role 4, the
        // button is enabled only when publishstate is above 0; role 4 without publishing has it
        // hidden instead. Before class, other roles keep it enabled. The enabling branches change
        // only the enabled state and alpha, not visibility.
        RoomUser mUser = RoomInterface.getInstance().getMySelf();
        if (mUser == null)
            return;
        if (RoomControler.hasFlag151()) {
            return;
        }

        if (RoomInterface.getInstance().enableMultiCamera()) {
            //如果开启了多镜头 true ，这时候切换镜头失效
            mSwitchCameraView.setEnabled(false);
            mSwitchCameraView.setAlphaIcon(0.3f);
        } else {
            if (RoomSession.classBegun || mUser.role == 4) {
                if (mUser.publishstate > 0) {
                    //上台后切换镜头才有权限
                    mSwitchCameraView.setEnabled(true);
                    mSwitchCameraView.setAlphaIcon(1f);
                } else {
                    if (mUser.role == 4) {
                        setViewState(false, mSwitchCameraView);
                        return;
                    }
                    mSwitchCameraView.setEnabled(false);
                    mSwitchCameraView.setAlphaIcon(0.3f);
                }
            } else {
                mSwitchCameraView.setEnabled(true);
                mSwitchCameraView.setAlphaIcon(1f);
            }
        }
    }

    /**
     * 根据画笔权限更新工具箱状态
     */
    public void updateUnloadPhotoState() {
        // For role 2, the toolbox is enabled only when class has begun and the user's candraw
        // property is true. Role 1 has it hidden; other roles are left unchanged.
        RoomUser mUser = RoomInterface.getInstance().getMySelf();
        if (mUser == null) {
            return;
        }

        if (mUser.role == 2) {
            if (RoomSession.classBegun && Tools.toBoolean(mUser.properties.get("candraw"))) {
                //上课了 + 画笔权限
                mToolsView.setEnabled(true);
                mToolsView.setAlphaIcon(1f);
            } else {
                mToolsView.setEnabled(false);
                mToolsView.setAlphaIcon(0.3f);
            }
        } else if (mUser.role == 1) {
            setViewState(false, mToolsView);
        }
    }

    /**
     * 更新剪辑视频按钮状态
     */
    private void updateEditCameraState() {
        // This runs only when the edit-video button was built, meaning flag 151 is set and the
        // role is not 4. The button counts as valid when camera permission is granted and at least
        // one camera id exists. It sets alpha on the whole view, not through setAlphaIcon.
        RoomUser mUser = RoomInterface.getInstance().getMySelf();
        if (mUser == null) {
            return;
        }
        if (RoomControler.hasFlag151()) {
            if (mUser.role != 4) {
                boolean isCamera = PermissionUtil.hasCameraPermission(mContext);
                ArrayList<String> mCameraIds = mUser.mCameraIds;
                boolean isValid = isCamera && mCameraIds != null && mCameraIds.size() > 0;
                mEditVideoView.setAlpha(isValid ? 1f : 0.3f);
                mEditVideoView.setEnabled(isValid);
            }
        }
    }

    /**
     * mMsgView is created in initChildView, so the null check only matters if this is called
     * before construction finishes.
     */
    public void setMsgImageresource(int id) {
        if (mMsgView != null)
            mMsgView.setIconRes(id);
    }

    public void setOnRoomControllerListener(OnRoomControllerListener onRoomControllerListener) {
        this.mOnRoomControllerListener = onRoomControllerListener;
    }

    /**
     * Position 0 publishes aroundLayout, 1 publishes videoLayout, 4 publishes nestedLayout, and 3
     * goes to focusLayout. For example, pos 1 sends {"roomLayout":"videoLayout"} to everyone. Any
     * other position publishes nothing but is still logged.
     */
    @Override
    public void switchLayout(int pos) {
        try {
            JSONObject data = new JSONObject();
            if (pos == 0) {
                data.put("roomLayout", "aroundLayout");
                RoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), data.toString(), true, null, null);
            } else if (pos == 1) {
                data.put("roomLayout", "videoLayout");
                RoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), data.toString(), true, null, null);
            } else if (pos == 4) {
                data.put("roomLayout", "nestedLayout");
                RoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), data.toString(), true, null, null);
            } else if (pos == 3) {
                //专注布局
                focusLayout();
            }
            String message = "switchLayout: " + pos + ", role: " + RoomInfo.getInstance().getRoomRole();
            RoomInterface.getInstance().logMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 专注布局
     */
    public void focusLayout() {
        // The first key from the local user's camera-info map is used; which key that is depends
        // on the map's iteration order. For peer p1 and key c0, cameraId is "p1:c0", and the
        // stream id is "p1:video:" followed by what Tools.getValueAfterColon returns for it. With
        // no cameras, nothing is published.
        RoomUser mUser = RoomInterface.getInstance().getMySelf();
        if (mUser == null) {
            return;
        }
        String peerId = mUser.peerId;
        Iterator<String> cameras = mUser.mCameraInfos.keySet().iterator();
        if (cameras.hasNext()) {
            String string = cameras.next();
            String cameraId = mUser.peerId + ":" + string;
            String streamId = mUser.peerId + ":video:" + Tools.getValueAfterColon(cameraId);
            try {
                JSONObject data = new JSONObject();
                data.put("roomLayout", "focusLayout");
                data.put("focusVideoId", peerId);
                data.put("streamId", streamId);
                RoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), data.toString(), true, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Within this class, only editLocalVideo and onMsg are called. The listener object is also
     * passed to the toolbox popup when it opens.
     */
    public interface OnRoomControllerListener {
        void answer();

        void uploadCamera();

        void uploadPhoto();

        void editLocalVideo();

        void onMsg();
    }

    //视频轮询成员列表
    public ArrayList<RoomUser> mNumberList = new ArrayList<>();

    /**
     * This only swaps the polling icon; it does not change mStatusPoll.
     */
    public VideoPollPopupWindow.onPollingStatus onPollingStatus = new VideoPollPopupWindow.onPollingStatus() {
        @Override
        public void onPollingChanged(boolean isStart) {
            if (isStart) {
                //开始轮询
                mPollingView.setIconRes(R.mipmap.icon_polling_enable);
            } else {
                //停止轮询
                mPollingView.setIconRes(R.mipmap.icon_polling_disable);
            }
        }
    };

    /**
     * 收起后再还原
     */
    public void resetRetractAnim() {
        // Restores the row at once with a zero duration. Because isRetract is already false, the
        // end listener does not hide anything; calling this while expanded does nothing.
        if (!isRetract)
            return;//如果没被隐藏直接返回
        isRetract = false;
        doRetractAnim(0);
    }

    /**
     * 隐藏工具栏
     */
    public void setToolsGone() {
        // This acts only while the row is visible, and uses the same 300 ms slide as the direction
        // image.
        if (mLlTools != null)
            if (mLlTools.getVisibility() == View.VISIBLE) {
                isRetract = true;
                doRetractAnim(300);
            }
    }

    /**
     * 弹窗关闭后取消对应按钮的选中状态
     */
    @Override
    public void onPopWindowDiss(int windowType) {
        // Window types 1 to 5 map to the file, roster, toolbox, layout and message buttons, and
        // the matching button's selection is cleared. Any other type is ignored.
        switch (windowType) {
            case 1:
                if (mFileView != null)
                    mFileView.setSelect(false);
                break;
            case 2:
                if (mRosterView != null)
                    mRosterView.setSelect(false);
                break;
            case 3:
                if (mToolsView != null)
                    mToolsView.setSelect(false);
                break;
            case 4:
                if (mLayoutView != null)
                    mLayoutView.setSelect(false);
                break;
            case 5:
                if (mMsgView != null)
                    mMsgView.setSelect(false);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新
     */
    public void refreshList() {
        // Only popups whose buttons are currently selected are refreshed. Both buttons are always
        // created in initChildView, so neither is null here.
        if (mFileView.isSelect()) {
            FilePopupWindow.getInstance().refreshFileList();
        }
        if (mRosterView.isSelect()) {
            RosterPopupWindow.getInstance().refreshList();
        }
    }
}
