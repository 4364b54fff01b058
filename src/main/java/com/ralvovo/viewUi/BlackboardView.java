/*
 * A floating "small blackboard" window drawn over the main whiteboard, backed by a whiteboard SDK
 * board registered under mWhiteInstanceId. initView binds the board, then setBlackboardParentView
 * reads the local user from RoomInterface, sizes and centres the window and calls showBlackboard,
 * which lays it out and rebuilds its header and footer bars. The teacher's clicks publish
 * signaling messages through SignalingWhiteUiUtils. Room events come in through the public methods
 * (dispense, image, recycle, position), which update the per-peer image cache mUrls and refresh
 * the bar labels from the stage held by BlackboardManager. Drawing-tool calls go to the base class
 * first and then to the board.
 */
package com.ralvovo.viewUi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.bumptech.glide.Glide;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.manage.BaseDialog;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.R;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.listener.OnSendClickListener;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.utils.SignalingWhiteUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 小黑板
 */
public class BlackboardView extends BaseMultiWhiteboard implements CHUserListPop.OnBlackboardUserSelectListener {
    public ImageView mIvClose, mIvContent, mIvUpload, mIvDel;
    public TextView mTvTitle, mTvMoment, mTvState, mTvUser;
    public TextView mTvBottomState, mTvChat, mTvController;
    public FrameLayout mFlContent;
    public WhiteBoardView mWhiteBoardView;

    /**
     * mCurrentUser is the peer whose board the window currently shows; initBlackboard starts it at
     * the local peer id. mTeacherNickName is only filled for the hidden role when a dispense
     * arrives.
     */
    public String mCurrentUser, mTeacherNickName;
    /**
     * Incremented on every controller click, whether it dispensed or collected;
     * updateBlackboardState switches to the "again" label once it reaches 2.
     */
    public int mDispenseCount = 0;
    public RoomUser mMySelf;
    /**
     * Copied once in initBlackboard, so it stays 0 until setBlackboardParentView has run.
     */
    public int mMySelfRole;

    /**
     * 老师派发的图片路径
     **/
    public String dispenseUrl;
    /**
     * Both dialogs are created lazily on the first matching click and then reused.
     */
    public BlackboardDialog mExitDialog;
    public BlackboardDialog mDelPicDialog;
    public CHUserListPop mUserListPop;
    /**
     * Toggled by the chat button; while true the close button only shows a toast.
     */
    public boolean isPrivateChat = false;

    public HashMap<String, String> mUrls = new HashMap<>(); // 所有同学的小黑板图片信息
    public WhiteInputPop inputWindowPop;

    public BlackboardView(Context context, String mWhiteInstanceId) {
        super(context, mWhiteInstanceId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_blackboard;
    }

    public void blackboardInList() {
        mTvChat.setVisibility(View.GONE);
        mIvClose.setVisibility(View.GONE);
        mTvController.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        mFlContent = (FrameLayout) findViewById(R.id.ys_bb_content);
        mIvContent = (ImageView) findViewById(R.id.iv_bb_content);
        mWhiteBoardView = (WhiteBoardView) findViewById(R.id.bb_paint);

        // The context is cast to Activity here and for obtainBoard, so the view must be created
        // with an Activity context or a ClassCastException is thrown.
        inputWindowPop = new WhiteInputPop((Activity) mContext);
        mWhiteBoardView.setCanDraw(true);          //设置是否可以绘制
        mWhiteBoardView.setBrushControl(true);     //设置是否可以操作画笔(如选择、移动等)
        mWhiteBoardView.setAllowPptPubVideo(false);   //是否可以操作ppt翻页（白板上文档翻页，同步给服务器和其他端）
        mWhiteBoardView.setAllowPptPubAudio(false);    //是否可以同步ppt声音（白板上文档开启声音，同步给其他端）
        mWhiteBoardView.setWhiteBoardColor(Color.TRANSPARENT);  // 设置白板背景颜色
        // The board is registered with the kit under mWhiteInstanceId; onDetachedFromWindow
        // removes it again with the same id.
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance().obtainBoard((Activity) mContext, mWhiteBoardView, mWhiteInstanceId);
        // When the text tool needs input, the popup streams each draft through setInputText and
        // commits the final string through setCompleteText.
        mWhiteBoard.setOnTextEventListener(new OnTextEventListener() {
            @Override
            public void onTextEvent() {
                inputWindowPop.show(mWhiteBoardView, new OnSendClickListener() {
                    @Override
                    public void onSendMessage(String message) {
                        if (mWhiteBoard != null) {
                            mWhiteBoard.setCompleteText(message);
                        }
                    }

                    @Override
                    public void onInputText(String text) {
                        if (mWhiteBoard != null) {
                            mWhiteBoard.setInputText(text);
                        }
                    }
                });
            }
        });

        // The board starts on the local peer's virtual board id; switchUser and the hidden-role
        // path in dispenseSmallBlackBoard later repoint it. Self sync is enabled only when the
        // role equals 0.
        RoomUser myself = RoomInterface.getInstance().getMySelf();
        if (myself != null) {
            mWhiteBoard.setVirtualWbId(myself.peerId);
            if (myself.role == 0) {
                mWhiteBoard.setSelfSyncEnabled(true);
            }
        }
    }

    @Override
    public void openDoc(String docPath, boolean broadcast) {

    }

    @Override
    public void setStream(String instanceId, Map<String, Object> wbStream) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // mMySelf is set only by setBlackboardParentView, so any click before that stops here
        // after the base class has handled it.
        if (mMySelf == null) {
            return;
        }
        // For the hidden (patrol) role, clicks end here once super has handled them.
        if (mMySelfRole == RoomUser.ROLE_TYPE_HIDDEN) {
            return;
        }
        int id = v.getId();
        // While a private call is open, closing is refused with a toast and the dialog is not
        // shown.
        if (id == R.id.iv_bb_close) { //关闭
            if (isPrivateChat) {
                ToastUtils.show(mContext, R.string.calls_info);
                return;
            }
            if (mExitDialog == null) {
                mExitDialog = new BlackboardDialog(mContext);
                mExitDialog.setContent(mContext.getString(R.string.information));
                mExitDialog.setTitle(mContext.getString(R.string.exit_information));
            }
            mExitDialog.show();
            // The listener is set again on every show, replacing the previous one. The result
            // string is not examined: the blackboard state is cleared, and then the private room
            // is cleared too if a call was active.
            mExitDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                @Override
                public void onDialogResult(String result) {
                    SignalingWhiteUiUtils.clearSmallBlackBoardState();
                    if (isPrivateChat) {
                        isPrivateChat = false;
                        SignalingWhiteUiUtils.clearRoomPrivate();
                    }
                }
            });
        } else if (id == R.id.iv_bb_upload) {  // 上传图片
            // The upload popup is a shared instance, so it is re-initialised with this context on
            // each click before being anchored above the upload button.
            CHBlackboardUploadPop.getInstance().init(mContext);
            CHBlackboardUploadPop.getInstance().showAboveAnchor(mIvUpload);
        } else if (id == R.id.iv_bb_del) { // 删除图片
            // Deleting is possible only in the PREPARE and DISPENSE stages, and the confirmation
            // dialog appears only when an image is cached for the local peer.
            BlackboardState state = BlackboardManager.getInstance().getState();
            if (state == BlackboardState.PREPARE || state == BlackboardState.DISPENSE) {
                //检测是否已存在图片，若存在则提示，否则不提示
                String url = getImgUrl(mMySelf.peerId);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (mDelPicDialog == null) {
                    mDelPicDialog = new BlackboardDialog(mContext);
                    mDelPicDialog.setContent(mContext.getString(R.string.blackview_tips));
                    mDelPicDialog.setTitle(mContext.getString(R.string.del_blackboard_img));
                }
                mDelPicDialog.show();
                // Confirming publishes an empty path so other clients clear the image.
                // uploadBlackboardImg first stores "" in mUrls, and the remove then drops the
                // entry entirely, so getImgUrl afterwards returns null.
                mDelPicDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                    @Override
                    public void onDialogResult(String result) {
                        //发布自己的图片为空字符串
                        uploadBlackboardImg(mMySelf.peerId, "");

                        //首先删除本地缓存中的图片，然后让自己看到图片为空
                        mUrls.remove(mMySelf.peerId);
                        loadImg("");
                    }
                });
            }
        } else if (id == R.id.tv_bb_user) { //更换人员
            // Only the teacher can change the viewed student; the popup reports the choice back
            // through selectUser.
            if (mMySelfRole != RoomUser.ROLE_TYPE_TEACHER) {
                return;
            }
            if (mUserListPop == null) {
                mUserListPop = new CHUserListPop(mContext);
                mUserListPop.setSelectListener(this);
            }
            mUserListPop.showAtAnchor(mTvUser);
        } else if (id == R.id.tv_bb_bottom_controller) { //派发 / 回收
            // Collects while the boards are handed out and hands out otherwise, as the label says.
            if (BlackboardManager.getInstance().getState() != BlackboardState.DISPENSE) {
                // 广播老师小黑板状态给所有人
                SignalingWhiteUiUtils.publishSmallBlackBoardState(
                        mScaleOfPositionLeft,
                        mScaleOfPositionTop,
                        mScaleOfHeight,
                        getImgUrl(mMySelf.peerId));
            } else {
                // 先关闭所有人的小黑板
                SignalingWhiteUiUtils.publishSmallBlackBoardClosed();

                // 再打开当前查看的那个人
                SignalingWhiteUiUtils.publishUserSmallBlackBoard(mCurrentUser, getImgUrl(mCurrentUser));
            }
            // updateBlackboardState reads the count for the "again" label, so only increase it
            // after publishing.
            mDispenseCount++;
        } else if (id == R.id.tv_bb_bottom_chat) {  //接听/挂断
            // The button toggles the flag and publishes a private room between the local peer and
            // mCurrentUser, or clears that room.
            isPrivateChat = !isPrivateChat;
            if (isPrivateChat) {
                SignalingWhiteUiUtils.publishRoomPrivate(mMySelf.peerId, mCurrentUser);
            } else {
                SignalingWhiteUiUtils.clearRoomPrivate();
            }
        }
    }

    /**
     * 设置当前查看的人
     */
    public void setCurrentUser(String peerId) {
        mCurrentUser = peerId;
    }

    /**
     * 点击选择了人
     *
     * @param peerId 指定人peerId
     */
    public void selectUser(String peerId) {
        // In RECYCLE the choice is published so every client opens that student's board, with a
        // null image if none is cached. In DISPENSE only this client switches. In other stages
        // nothing happens.
        BlackboardState state = BlackboardManager.getInstance().getState();
        if (state == BlackboardState.RECYCLE) {
            // 发布这个人的图片，没有则为空
            SignalingWhiteUiUtils.publishUserSmallBlackBoard(peerId, getImgUrl(peerId));
        } else if (state == BlackboardState.DISPENSE) {
            switchUser(peerId);
        }
    }

    /**
     * 获取某同学的小黑板图片
     *
     * @param peerId 同学id
     * @return 小黑板图片
     */
    private String getImgUrl(String peerId) {
        // Returns null for a peer with no entry, and "" for a peer that published an empty image
        // without a later remove.
        return mUrls.get(peerId);
    }

    /**
     * Each tool method below lets the base class update its own state first, then forwards the
     * action to the SDK board when one was obtained.
     */
    @Override
    public void clearEvent() {
        super.clearEvent();
        if (mWhiteBoard != null) {
            //清空白板
            this.mWhiteBoard.clearWhiteboard();
        }
    }

    @Override
    public void redoEvent() {
        super.redoEvent();
        if (mWhiteBoard != null) {
            this.mWhiteBoard.redo();
        }
    }

    @Override
    public void undoEvent() {
        super.undoEvent();
        if (mWhiteBoard != null) {
            this.mWhiteBoard.undo();
        }
    }

    @Override
    public void clearSelectEvent() {
        super.clearSelectEvent();
        if (mWhiteBoard != null) {
            this.mWhiteBoard.deleteSelectedShapes();
        }
    }

    @Override
    public void clearPaint() {
        // Unlike the other tool methods, this one does not call the base class.
        if (mWhiteBoard != null) {
            this.mWhiteBoard.clearPaint();
        }
    }

    @Override
    public void setToolsColor(int color) {
        super.setToolsColor(color);
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsColor(color);
        }
    }

    @Override
    public void setToolsSize(int size) {
        super.setToolsSize(size);
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsSize(size);
        }
    }

    @Override
    public void setToolsType(ToolsType type) {
        super.setToolsType(type);
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsType(type);
        }
    }

    @Override
    public void scaleWindow(float rawX, boolean isActionBar) {
        // After the base class has resized the window, the ratios are taken against the size saved
        // in calculateSize. For example, an original height of 400 resized to 600 gives
        // mScaleOfHeight 1.5, which the dispense click publishes.
        super.scaleWindow(rawX, isActionBar);

        // 记录缩放比例
        mScaleOfWidth = mWindowWidth / (double) mOriginWindowWidth;
        mScaleOfHeight = mWindowHeight / (double) mOriginWindowHeight;
    }

    /**
     * Sizing comes first, so the window geometry exists before showBlackboard reads it. The role
     * and current user are taken from the room here.
     */
    private void initBlackboard() {
        initBlackboardSize();
        setBackground(true);
        mMySelf = RoomInterface.getInstance().getMySelf();
        if (mMySelf != null) {
            mMySelfRole = mMySelf.role;
            mCurrentUser = mMySelf.peerId;
        }
    }

    private void initBlackboardSize() {
        calculateSize();
        calculatePosition();
        updatePosition();
    }

    private void updatePosition() {
        // Clamps the window so its right and bottom edges stay inside the whiteboard.
        if (mPositionLeft + mWindowWidth > mWhiteboardWidth) {
            mPositionLeft = mWhiteboardWidth - mWindowWidth;
        }
        if (mPositionTop + mWindowHeight > mWhiteboardHeight) {
            mPositionTop = mWhiteboardHeight - mWindowHeight;
        }

        // 记录位置比例
        mScaleOfPositionLeft = mPositionLeft / (double) (mWhiteboardWidth - mWindowWidth);
        // Positions are stored as a fraction of the free space. With a whiteboard 1000 wide and a
        // window 568 wide, left 216 gives 216/432 = 0.5. If the window fills a dimension, the
        // divisor is zero and the double division gives NaN or Infinity instead of throwing.
        mScaleOfPositionTop = mPositionTop / (double) (mWhiteboardHeight - mWindowHeight);
    }

    /**
     * Worked example: a thumb height of 600 and an actionbar height of 40 give a window height of
     * 400 and a board height of 400 - 80 = 320. The width is 320*16/9 = 568 by integer division,
     * so the window is 568 wide, the 16:9 board with no side margins.
     */
    private void calculateSize() {
        // 内容宽和高
        mContentWidth = ClassSizeInfo.getInstance().getVideoWidth();
        mContentHeight = ClassSizeInfo.getInstance().getVideoHeight();
        // 白板宽和高
        mWhiteboardWidth = ClassSizeInfo.getInstance().getPanelWidth();
        mWhiteboardHeight = ClassSizeInfo.getInstance().getThumbHeight();

        // 窗口高
        mWindowHeight = mWhiteboardHeight * 2 / 3;
        // 黑板高：窗口高减去上下两栏高度
        mChildViewHeight = mWindowHeight - (mWindowActionbarHeight * 2);
        // 黑板宽
        mChildViewWidth = mChildViewHeight * 16 / 9;
        // 小黑板窗口宽
        mWindowWidth = mChildViewWidth;

        // 记录初始窗口宽高
        mOriginWindowWidth = mWindowWidth;
        mOriginWindowHeight = mWindowHeight;
    }

    private void calculatePosition() {
        // Centres the window; with 1000x600 and 568x400 it gives left 216 and top 100.
        mPositionLeft = (mWhiteboardWidth - mWindowWidth) / 2;
        mPositionTop = (mWhiteboardHeight - mWindowHeight) / 2;
    }

    /**
     * The view must already sit inside a FrameLayout, because showBlackboard casts its own layout
     * params to FrameLayout.LayoutParams.
     */
    public void setBlackboardParentView(FrameLayout parentView) {
        mParentView = parentView;
        initBlackboard();
        showBlackboard();
    }

    @Override
    public void setChildViewSize(int width, int height) {
        super.setChildViewSize(width, height);

        // The content frame takes the board height minus one actionbar, since showBlackboard
        // passes the board height plus one actionbar; the SDK view is then sized to match the
        // frame.
        LinearLayout.LayoutParams resizeLP = (LinearLayout.LayoutParams) mFlContent.getLayoutParams();
        resizeLP.width = width;
        resizeLP.height = height - mWindowActionbarHeight;
        mFlContent.setLayoutParams(resizeLP);

        FrameLayout.LayoutParams whiteParams = (FrameLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
        whiteParams.width = resizeLP.width;
        whiteParams.height = resizeLP.height;
        mWhiteBoardView.setLayoutParams(whiteParams);

        if (mWhiteBoard != null) {
            // The board is told to resize only after the new layout params are set.
            mWhiteBoard.resetSize();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For the hidden (patrol) role every touch is consumed here, so no child view ever receives
        // one.
        if (mMySelfRole == RoomUser.ROLE_TYPE_HIDDEN) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the board registered in initView under the same instance id.
        if (!TextUtils.isEmpty(mWhiteInstanceId)) {
            GardaVexWhiteBoardKit.getInstance().removeBoard(mWhiteInstanceId);
        }
    }

    /**
     * 老师点击派发后，给所有同学普及的消息
     *
     * @param scaleLeft 缩放比例，左边距
     * @param scaleTop  缩放比例，上边距
     * @param scaleH    缩放比例，高
     */
    public void dispenseSmallBlackBoard(String teacherId, String imgUrl,
                                        double scaleLeft, double scaleTop, double scaleH) {
        // The order matters: setBlackboardViewInfo rebuilds both bars through showBlackboard, and
        // the new footer resets the controller to the dispense label. For that reason
        // updateBlackboardState(false) has to run last.
        updateUploadImgState(imgUrl);
        updateBottomCenterState(false);
        updateState();
        if (!TextUtils.isEmpty(imgUrl)) {
            dispenseUrl = imgUrl;
        }
        RoomUser teacher = RoomInterface.getInstance().getUser(teacherId);
        // Every client other than the sending teacher shows the dispensed image and caches it
        // under its own peer id. This is skipped when the teacher is not found in the room.
        if (teacher != null && mMySelf != null && !mMySelf.peerId.equals(teacherId)) {
            loadImg(imgUrl);
            mUrls.put(mMySelf.peerId, imgUrl);
        }
        // The hidden role follows mCurrentUser's board and shows the teacher's name, which
        // addBlackboardActionbar reuses when the bars are rebuilt.
        if (mMySelf != null && mMySelf.role == RoomUser.ROLE_TYPE_HIDDEN) {
            if (mWhiteBoard != null) {
                mWhiteBoard.setVirtualWbId(mCurrentUser);
            }
            if (teacher != null) {
                mTeacherNickName = teacher.nickName;
                setName(mTeacherNickName);
            }
        }

        // 同步老师小黑板的位置信息
        setBlackboardViewInfo(scaleLeft, scaleTop, scaleH);

        updateBlackboardState(false);
    }

    /**
     * 设置某同学的图片
     *
     * @param peerId 同学id
     * @param url    图片路径
     */
    public void setSmallBlackBoardImage(String peerId, String url) {
        // The image is always cached, but it is only displayed for the peer being viewed or for
        // the hidden role. mCurrentUser and mMySelf must already be set by
        // setBlackboardParentView.
        mUrls.put(peerId, url);
        if (mCurrentUser.equals(peerId) || mMySelf.role == RoomUser.ROLE_TYPE_HIDDEN) {
            loadImg(url);
        }
    }

    /**
     * 老师批阅结束
     *
     * @param peerId 加载的图片路径
     */
    public void recycleSmallBlackBoard(String peerId) {
        // 隐藏图片上传删除按钮
        setUploadImgVisibility(View.GONE);

        // The argument is passed to loadImg as an image path; the footer then shows the withdrawn
        // text and the controller goes back to the dispense label.
        loadImg(peerId);
        updateState();
        updateBottomCenterState(true);
        updateBlackboardState(true);
    }

    /**
     * 上传图片
     *
     * @param url 图片url
     */
    public void uploadBlackboardImg(String peerId, String url) {
        // The local peer sees the image at once and caches it before the path is broadcast with
        // this board's instance id.
        loadImg(url);
        mUrls.put(peerId, url);
        SignalingWhiteUiUtils.publishSmallBlackBoardImage(
                mWhiteInstanceId,
                peerId,
                url);
    }

    /**
     * 同步老师小黑板的位置信息
     *
     * @param scaleLeft 缩放比例，左边距
     * @param scaleTop  缩放比例，上边距
     * @param scaleH    缩放比例，高
     */
    public void setBlackboardViewInfo(double scaleLeft, double scaleTop, double scaleH) {
        // A published height ratio rebuilds the size from the original. For example, scaleH 1.5
        // with an original height of 400 gives a height of 600, a board height of 520 and a width
        // of 520*16/9 = 924.
        if (scaleH != 1.0) {
            mWindowHeight = (int) (mOriginWindowHeight * scaleH);
            mChildViewHeight = mWindowHeight - (mWindowActionbarHeight * 2);
            mChildViewWidth = mChildViewHeight * 16 / 9;
            mWindowWidth = mChildViewWidth;
        }

        // This inverts the ratios from updatePosition against this client's own free space, so the
        // window lands at the same relative spot on screens of different sizes.
        mPositionLeft = (int) ((mWhiteboardWidth - mWindowWidth) * scaleLeft);
        mPositionTop = (int) ((mWhiteboardHeight - mWindowHeight) * scaleTop);

        showBlackboard();
    }

    public void setPrivateVoiceState(boolean isPrivate) {
        updateActionbarCenterState(isPrivate);
    }

    public void showBlackboard() {
        // The current size becomes the reference again, so a later dispense publishes 1 unless
        // scaleWindow runs first.
        mScaleOfWidth = 1;
        mScaleOfHeight = 1;
        int thisWidth = mWindowWidth;
        int thisHeight = mWindowHeight;
        FrameLayout.LayoutParams whiteboardLP = (FrameLayout.LayoutParams) this.getLayoutParams();
        whiteboardLP.leftMargin = mPositionLeft;
        whiteboardLP.topMargin = mPositionTop;
        whiteboardLP.width = thisWidth;
        whiteboardLP.height = thisHeight;
        this.setLayoutParams(whiteboardLP);
        // One actionbar is added back because setChildViewSize subtracts one when it sizes the
        // content frame.
        setChildViewSize(mChildViewWidth, mChildViewHeight + mWindowActionbarHeight);

        // Three children means the bars from an earlier call surround the content. Index 2 is
        // removed first so that index 0 still points at the header.
        if (getChildCount() == 3) {
            removeViewAt(2);
            removeViewAt(0);
        }

        addBlackboardActionbar();
        addBlackboardBottomView();
    }

    /**
     * 设置上传、删除图片按钮的显示与隐藏
     *
     * @param visibility 可见性，如 View.VISIBLE 或 View.GONE
     */
    private void setUploadImgVisibility(int visibility) {
        mIvUpload.setVisibility(visibility);
        mIvDel.setVisibility(visibility);
    }

    /**
     * 添加头部文字布局
     */
    private void addBlackboardActionbar() {
        // Inflated with no root; the layout params passed to addView below give the bar the full
        // width and one actionbar of height.
        View topView = LayoutInflater.from(mContext).inflate(R.layout.layout_blackboard_bar, null);
        mTvTitle = (TextView) topView.findViewById(R.id.tv_bb_title);
        mTvMoment = (TextView) topView.findViewById(R.id.tv_bb_moment);
        mTvState = (TextView) topView.findViewById(R.id.tv_bb_state);
        mTvUser = (TextView) topView.findViewById(R.id.tv_bb_user);
        mIvClose = (ImageView) topView.findViewById(R.id.iv_bb_close);

        // Touches on the header go to this view's own touch handler from the base class; the close
        // and user buttons go to onClick.
        topView.setOnTouchListener(this);
        mIvClose.setOnClickListener(this);
        mTvUser.setOnClickListener(this);

        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mWindowActionbarHeight);
        addView(topView, 0, titleLP);

        if (mMySelfRole == RoomUser.ROLE_TYPE_TEACHER) {
            mIvClose.setVisibility(View.VISIBLE);
        } else {
            mIvClose.setVisibility(View.GONE);
        }

        // The hidden role shows the teacher's name, which stays unset until a dispense arrives;
        // setName ignores empty names.
        if (mMySelf != null) {
            String name = mMySelfRole == RoomUser.ROLE_TYPE_HIDDEN ?
                    mTeacherNickName : mMySelf.nickName;
            setName(name);
        }
        mTvTitle.setText(mContext.getString(R.string.small_board));
        updateState();
    }

    /**
     * 设置人员姓名
     *
     * @param name 数据
     */
    private void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mTvUser.setText(name);
        }
    }

    /**
     * 尾布局
     */
    private void addBlackboardBottomView() {
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.layout_blackboard_bottom, null);
        mIvUpload = (ImageView) bottomView.findViewById(R.id.iv_bb_upload);
        mIvDel = (ImageView) bottomView.findViewById(R.id.iv_bb_del);
        mTvBottomState = (TextView) bottomView.findViewById(R.id.tv_bb_bottom_state);
        mTvChat = (TextView) bottomView.findViewById(R.id.tv_bb_bottom_chat);
        mTvController = (TextView) bottomView.findViewById(R.id.tv_bb_bottom_controller);

        mIvUpload.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        mTvChat.setOnClickListener(this);
        mTvController.setOnClickListener(this);

        LinearLayout.LayoutParams bottomLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mWindowActionbarHeight);
        addView(bottomView, getChildCount(), bottomLP);

        // For the teacher, the chat button made visible here is hidden again by the posted
        // updateCallState(false, true), so it only appears once switchUser selects a publishing
        // student. updateBlackboardState needs mMySelf to be set.
        if (mMySelfRole == RoomUser.ROLE_TYPE_TEACHER) {
            mTvController.setVisibility(View.VISIBLE);
            mTvChat.setVisibility(View.VISIBLE);

            updateCallState(false, true);
            updateBlackboardState(true);
        } else {
            mTvController.setVisibility(View.GONE);
            mTvChat.setVisibility(View.GONE);
        }
    }

    /**
     * 老师切换查看人
     *
     * @param peerId 同学peerId
     */
    public void switchUser(String peerId) {
        BlackboardState state = BlackboardManager.getInstance().getState();
        // Viewing is switched only in the DISPENSE and RECYCLE stages. An id with no room user is
        // ignored as well.
        if (state != BlackboardState.RECYCLE && state != BlackboardState.DISPENSE) {
            return;
        }

        RoomUser roomUser = RoomInterface.getInstance().getUser(peerId);
        if (roomUser == null) {
            return;
        }
        // The SDK board is pointed at the student's virtual board id and redrawn, so the teacher
        // sees that student's strokes.
        if (mWhiteBoard != null) {
            mWhiteBoard.setVirtualWbId(peerId);
            // 刷新为新学生的白板内容
            mWhiteBoard.refreshPaint(false);
        }
        setName(roomUser.nickName);

        // The call button is offered only for a non-teacher who is publishing; its label follows
        // whether a private call is already open.
        if (roomUser.role != RoomUser.ROLE_TYPE_TEACHER && roomUser.publishstate == RoomUser.PUBLISH_STATE) {
            updateCallState(true, isPrivateChat);
        } else {
            updateCallState(false, false);
        }

        // 派发过图片时显示派发的图片
        if (!TextUtils.isEmpty(dispenseUrl)) {
            // An image dispensed by the teacher takes precedence over the student's own cached
            // image.
            loadImg(dispenseUrl);
        } else { // 显示某同学自己的图片
            loadImg(getImgUrl(peerId));
        }
    }

    /**
     * 加载图片
     *
     * @param path 图片的路径
     */
    private void loadImg(String path) {
        ArrayList<String> domainList = GardaVexRoomManage.getInstance().getWhiteBoardList();
        // The full URL is the room scheme, then the first whiteboard domain, then the path. An
        // empty or null path, or an empty domain list, clears the image instead.
        if (!TextUtils.isEmpty(path) && domainList.size() > 0) {
            String url = GardaVexRoomManage.getInstance().getScheme() + domainList.get(0) + path;
            Glide.with(mContext).load(url).into(mIvContent);
        } else {
            mIvContent.setImageBitmap(null);
        }
    }

    /**
     * 顶部私聊状态
     */
    private void updateActionbarCenterState(boolean isPrivate) {
        mTvState.setText(isPrivate ? mContext.getString(R.string.private_chat) : "");
    }

    /**
     * 更新阶段状态
     */
    public void updateState() {
        BlackboardState state = BlackboardManager.getInstance().getState();
        // The state must be non-null, because a switch on a null enum throws NullPointerException.
        // NONE shares the preparation label with PREPARE.
        switch (state) {
            case NONE:
            case PREPARE:
                mTvMoment.setText(mContext.getString(R.string.preparation));
                mTvMoment.setTextColor(ContextCompat.getColor(mContext, R.color.font_red));
                break;
            case DISPENSE:
                mTvMoment.setText(mContext.getString(R.string.distribution_stage));
                mTvMoment.setTextColor(ContextCompat.getColor(mContext, R.color.font_green));
                break;
            case RECYCLE:
                mTvMoment.setText(mContext.getString(R.string.evaluation));
                mTvMoment.setTextColor(ContextCompat.getColor(mContext, R.color.actionbar_bg));
                break;
        }
    }

    /**
     * 底部描述
     */
    private void updateBottomCenterState(boolean isRecycle) {
        mTvBottomState.setText(isRecycle ? mContext.getString(R.string.withdrawn) : "");
    }

    /**
     * 底部 派发/回收 按钮状态更新
     *
     * @param isDispense true 显示派发，false 显示回收
     */
    private void updateBlackboardState(boolean isDispense) {
        if (mMySelf.role == RoomUser.ROLE_TYPE_TEACHER) {
            // 第一次派发
            if (mDispenseCount < 2) {
                String text = isDispense ? mContext.getString(R.string.distribution) :
                        mContext.getString(R.string.recycle);
                mTvController.setText(text);
            } else {
                // 如果是再次派发，修改文字
                String text = isDispense ? mContext.getString(R.string.distribution_again) :
                        mContext.getString(R.string.recycle);
                mTvController.setText(text);
            }
            int resId = isDispense ? R.drawable.shape_blue_radius1 :
                    R.drawable.shape_orange_radius1;
            mTvController.setBackgroundResource(resId);
        } else {
            mTvController.setVisibility(View.GONE);
        }
    }

    /**
     * 底部 接听/挂断 按钮状态更新
     */
    private void updateCallState(final boolean show, final boolean yes) {
        // In the PREPARE stage the button is never shown. The change is posted, so it runs on the UI
        // thread after work already queued.
        if (show && BlackboardManager.getInstance().getState() == BlackboardState.PREPARE) {
            return;
        }

        // Visibility, text and background are all applied together in the posted Runnable. yes
        // selects the separate text on green, otherwise end_calls on red.
        mTvChat.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mTvChat.setVisibility(View.VISIBLE);
                    mTvChat.setText(mContext.getString(yes ? R.string.separate : R.string.end_calls));
                    mTvChat.setBackgroundResource(yes ? R.drawable.shape_green_radius1 : R.drawable.shape_red_radius1);
                } else {
                    mTvChat.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新上传图片按钮
     */
    private void updateUploadImgState(final String imgUrl) {
        // The teacher always gets the upload and delete buttons. A student gets them only when the
        // dispensed image is empty, and any other role gets neither. The role is read when the
        // Runnable runs.
        mIvUpload.post(new Runnable() {
            @Override
            public void run() {
                if (mMySelfRole == RoomUser.ROLE_TYPE_TEACHER) {
                    mIvUpload.setVisibility(View.VISIBLE);
                    mIvDel.setVisibility(View.VISIBLE);
                } else if (mMySelfRole == RoomUser.ROLE_TYPE_STUDENT && TextUtils.isEmpty(imgUrl)) {
                    mIvUpload.setVisibility(View.VISIBLE);
                    mIvDel.setVisibility(View.VISIBLE);
                } else {
                    mIvUpload.setVisibility(View.GONE);
                    mIvDel.setVisibility(View.GONE);
                }
            }
        });
    }
}
