/*
 * A RelativeLayout tile that shows one room participant's video, with overlay icons and text for
 * that participant's state. It inflates its child layout into itself and keeps the peer, source
 * and stream ids that every play, stop, mirror and profile call reads, so those ids must be set
 * before playback starts. Playback is handed to RoomInterface, drawing into the tile's
 * RtcSurfaceViewRenderer, with a mirror mode taken from a local setting or from the remote user's
 * flag. Status setters show or hide the placeholder, badges, mic volume, pen, hand, group and home
 * markers. onLayout rescales the overlays whenever the measured size changes, and clicking the
 * retract button slides the whole tile sideways.
 */
package com.daldatia.view.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.utils.SPUtils;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.VolumeView;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.bean.RoomVideo;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.ViewUtils;

/**
 * @Description: 视频view
 */
public class CHVideoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Same object as this view, because initView inflates with attachToRoot set to true, which
     * makes inflate return the root.
     */
    public View mVideoView;
    public LinearLayout mLlHome;
    public TextView mTvHome;
    public LinearLayout mLowVersion;
    public TextView mTVLowVersion;
    /**
     * Render target passed to every RoomInterface start call; setPlaceHolder hides it and
     * hidePlaceHolder shows it again.
     */
    public RtcSurfaceViewRenderer mSurfaceView;
    public ImageView mIvRetract;
    public ImageView mhand;
    public ImageView mIvPen;
    public ImageView mIvHome;
    public ImageView mIvPlaceHolder;
    public ImageView mIvNetBad;
    public ImageView mIvVideoStatus;
    public ImageView mIvPrivateVoiceState;
    public ImageView mIvVideoGroup;
    public TextView mTvName;
    public VolumeView mMicView;
    public TextView mTvGift;
    public TextView mTvState;
    public ImageView mIvLoad;

    public Context mContext;
    /**
     * Last resolution sent by setVideoProfile, kept so the same profile is not sent again on every
     * size change.
     */
    public RoomVideo.DPI mLastDPI;
    /**
     * These three ids are volatile, so a write on one thread is seen by reads on another; all of
     * them start as empty strings.
     */
    public volatile String mPeerId = "";
    public volatile String mStreamId = "";
    public volatile String mSourceId = "";
    /**
     * Last measured size seen by onLayout, used to detect a change and as the slide distance in
     * doRetractAnim; both stay 0 until the first layout.
     */
    public int mVideoHeight, mVideoWidth;
    public boolean isVideoMode = false;
    /**
     * Compared only in setGift, where 0 hides the gift counter.
     */
    public int role = -1;// 角色类型
    // 视频是否可以编辑
    public boolean canMove = false;//是否可以编辑
    public boolean isMoved = false;//视频是否编辑过
    /**
     * Written by setVideoGroupDiscuss, setVideoGroupPrivateChat and hideVideoGroup, always
     * together with the group icon.
     */
    public int isGroupState = 0;//是否是小组讨论或单独聊天 0正常，1小组讨论。2单独聊天
    public String penColor = "";

    public boolean isSplitScreen = false;
    public boolean isFreeVideo = false;

    /**
     * 视频收起
     */
    public boolean isVideoRetract = false;

    /**
     * 视频放大到全屏
     */
    public boolean isVideoScaleToLarge = false;

    /**
     * 是否低版本
     */
    public boolean isLowVersion = false;

    /**
     * 是否编辑本地视频
     */
    public boolean isEditLocalVideo = false;

    /**
     * When true, playLocalVideo and unPlayLocalVideo return without starting or stopping anything.
     */
    public void isEditLocalVideo(boolean isEditLocalVideo) {
        this.isEditLocalVideo = isEditLocalVideo;
    }

    /**
     * 视频是否能够从整个大区域移动出来
     */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isCanMove() {
        return canMove;
    }

    /**
     * 视频被移动了
     */
    public void setMoved(boolean moved) {
        isMoved = moved;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public Context getmContext() {
        return mContext;
    }

    public CHVideoView(@NonNull Context context) {
        this(context, null);
    }

    public CHVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views are always looked up before any setter can
     * run.
     */
    public CHVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // With attachToRoot true, the item_video children become direct children of this layout,
        // so the findViewById calls below find them.
        mVideoView = LayoutInflater.from(mContext).inflate(R.layout.item_video, this, true);
        setBackgroundResource(R.color.video_bg); // behind the picture, until it comes, and the name on it
        mTvState = findViewById(R.id.tv_state);
        mIvRetract = findViewById(R.id.iv_retract);
        mSurfaceView = findViewById(R.id.sf_video);
        mIvPlaceHolder = findViewById(R.id.iv_placeholder);
        mTvGift = findViewById(R.id.tv_gift);
        mMicView = findViewById(R.id.view_volume);
        mTvName = findViewById(R.id.tv_name);
        mIvPen = findViewById(R.id.iv_pen);
        mhand = findViewById(R.id.iv_hand);
        mLlHome = findViewById(R.id.ll_home);
        mTvHome = findViewById(R.id.tv_home);
        mIvHome = findViewById(R.id.iv_home);
        mLowVersion = findViewById(R.id.ll_low_version);
        mTVLowVersion = findViewById(R.id.tv_low_version);
        mIvNetBad = findViewById(R.id.iv_net_bad);
        mIvVideoStatus = findViewById(R.id.iv_video_status);
        mIvPrivateVoiceState = findViewById(R.id.iv_private_voice_state);
        mIvVideoGroup = findViewById(R.id.iv_video_group_status);
        mIvLoad = findViewById(R.id.iv_load);

        // Only the retract button gets a click listener; onClick checks its id.
        mIvRetract.setOnClickListener(this);
        // Makes the tile fill its parent unless the caller replaces these params after
        // construction.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取Id
     *
     * @return
     */
    public String getVideoId() {
        // Joins peer and source ids, for example peer "p1" and source "cam" give "p1:cam"; if
        // either is empty the result is "", so callers can test for a missing id.
        if (!TextUtils.isEmpty(mPeerId) && !TextUtils.isEmpty(mSourceId)) {
            return mPeerId + ":" + mSourceId;
        } else {
            return "";
        }
    }

    /**
     * 获取名称
     *
     * @return
     */
    public String getNickName() {
        // Reads the name from the label text, so it only reflects the last setName call.
        if (mTvName != null) {
            return mTvName.getText().toString();
        }
        return "";
    }

    // /////////////////////////////////////////////////////////
    // 播放类
    // ////////////////////////////////////////////////////////
    public void setPeerId(String peerId) {
        this.mPeerId = peerId;
    }

    public void setSourceId(String sourceId) {
        this.mSourceId = sourceId;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getSourceId() {
        return mSourceId;
    }

    // 是否是视频模式
    public void setVideoMode(boolean videoMode) {
        isVideoMode = videoMode;
        // Only hides the overlays; passing false brings none of them back. Video mode also makes
        // onLayout skip all resizing.
        if (isVideoMode) {
            mIvPen.setVisibility(View.GONE);
            mTvGift.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mMicView.setVisibility(View.GONE);
        }
    }

    /**
     * Both z-order calls go straight to the surface renderer and are usually set before it is
     * attached to a window.
     */
    public void setZOrderOnTop(boolean onTop) {
        mSurfaceView.setZOrderOnTop(onTop);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mSurfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * 是否是本地视频
     *
     * @param peerId
     * @return true:本地视频 false:远端视频
     */
    public boolean isLocalVideo(String peerId) {
        // Gives false when there is no local user yet, so a tile with an unknown user is handled
        // as remote.
        RoomUser localUser = RoomInterface.getInstance().getMySelf();
        return localUser != null && localUser.peerId.equals(peerId);
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    /**
     * 根据peerId播放
     *
     * @param peerId
     */
    public void playVideo(String peerId) {
        // The local user is played from mSourceId, and anyone else from mStreamId; the peerId
        // argument only picks which of the two paths to take.
        RoomUser localUser = RoomInterface.getInstance().getMySelf();
        if (localUser != null && peerId.equals(localUser.peerId)) {
            RoomInterface.getInstance().startPlayLocalVideo(mSourceId, mSurfaceView, 1, getMirrorMode());
        } else {
            // A remote tile without a stream id plays nothing, so setStreamId must come before
            // this call.
            if (!TextUtils.isEmpty(mStreamId)) {
                RoomInterface.getInstance().startPlayRemoteVideo(mStreamId, mSurfaceView, 1, getMirrorMode());
            }
        }
    }

    public void playLocalVideo() {
        if (isEditLocalVideo) {
            return;
        }
        // Render mode 1 is the same value every play path here uses by default.
        RoomInterface.getInstance().startPlayLocalVideo(mSourceId, mSurfaceView, 1, getMirrorMode());
    }

    public void playRemoteVideo(String streamId) {
        playRemoteVideo(streamId, 1);
    }

    public void playRemoteVideo(String streamId, int renderMode) {
        RoomInterface.getInstance().startPlayRemoteVideo(streamId, mSurfaceView, renderMode, getMirrorMode());
    }

    /**
     * Returns the mode passed to the start calls: a local tile reads the saved classroom flag, a
     * remote tile reads the user's isVideoMirror, and an unknown remote user gets 2.
     */
    private int getMirrorMode() {
        RoomUser ru = RoomInterface.getInstance().getUser(mPeerId);
        boolean isEnable = false;
        boolean isLocal = isLocalVideo(mPeerId);
        if (isLocal) {
            // A stored value that is not a Boolean leaves isEnable false, so the result falls back
            // to 2.
            Object value = SPUtils.get(mContext, "classroom", "isVideoMirror", false);
            if (value instanceof Boolean) {
                isEnable = (Boolean) value;
            }
        } else if (ru != null) {
            isEnable = ru.isVideoMirror;
        }
        // 1 镜像，2 不镜像
        if (isEnable) {
            return 1;
        }
        return 2;
    }

    /**
     * 停止播放视频
     */
    public void unPlayVideo(String peerId) {
        // Decides local or remote from the argument; a remote stop uses the tile's own mStreamId
        // rather than any id passed in.
        if (isLocalVideo(peerId)) {
            unPlayLocalVideo();
        } else {
            unPlayRemoteVideo(mStreamId);
        }
    }

    public void unPlayLocalVideo() {
        if (isEditLocalVideo) {
            return;
        }
        // An empty source id means nothing was started, so no stop call is sent.
        if (!TextUtils.isEmpty(mSourceId)) {
            RoomInterface.getInstance().stopPlayLocalVideo(mSourceId);
        }
    }

    public void unPlayRemoteVideo(String streamId) {
        // Ignores an empty or null stream id so RoomInterface is never asked to stop a stream that
        // was never named.
        if (!TextUtils.isEmpty(streamId)) {
            RoomInterface.getInstance().stopPlayRemoteVideo(streamId);
        }
    }

    // /////////////////////////////////////////////////////////
    // 功能状态设置类
    // ////////////////////////////////////////////////////////

    /**
     * 音频打开/关闭
     *
     * @param isOpen
     */
    public void openMic(boolean isOpen) {
        if (mMicView != null) {
            // Showing the volume view first means a mic update also reveals a view that hideVolume
            // or setVideoMode removed. A view that is only INVISIBLE stays as it is.
            if (mMicView.getVisibility() == GONE) {
                mMicView.setVisibility(VISIBLE);
            }
            mMicView.openMic(isOpen);
        }
    }

    /**
     * 音频音量
     */
    public void setMicVolume(int index) {
        // Same show-then-update order as openMic; index is passed to the volume view unchanged.
        if (mMicView == null) return;
        if (mMicView.getVisibility() == GONE) {
            mMicView.setVisibility(VISIBLE);
        }
        mMicView.setIndex(index);
    }

    public void onChangeMic(RoomUser roomUser) {
        if (roomUser != null) {
            // Mute 0 opens the mic and 1 closes it; any other value changes nothing.
            switch (roomUser.mic.mute) {
                case 0:
                    openMic(true);
                    break;
                case 1:
                    openMic(false);
                    break;
            }
        }
    }

    /**
     * 隐藏placeHolderView，显示surfaceView
     */
    public void hidePlaceHolder() {
        // Both views must exist, so a missing view leaves the current state as it is rather than
        // showing just one of them.
        if (mSurfaceView != null && mIvPlaceHolder != null) {
            mIvPlaceHolder.setVisibility(GONE);
            mSurfaceView.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示placeHolderView，隐藏surfaceView
     */
    public void setPlaceHolder(int resId) {
        // Hides the renderer before showing the image so the placeholder is not drawn under live
        // video.
        if (mSurfaceView != null && mIvPlaceHolder != null) {
            mSurfaceView.setVisibility(GONE);
            mIvPlaceHolder.setVisibility(VISIBLE);
            mIvPlaceHolder.setImageResource(resId);
        }
    }


    public void setSurfaceViewVisibility(int visibility) {
        if (mSurfaceView != null)
            mSurfaceView.setVisibility(visibility);
    }

    /**
     * 显示真播直播场景：教师等待上课状态
     */
    public void showLiveTeacherJoinRoomState() {
        // The text is set on each call, even when the label is already showing.
        if (mTvState.getVisibility() == GONE) {
            mTvState.setVisibility(VISIBLE);
        }
        mTvState.setText(mContext.getResources().getString(R.string.video_lecturer_join_room));
    }

    /**
     * 显示真播直播场景：讲师封面
     */
    public void showLiveNoAdmin() {
        setPlaceHolder(R.mipmap.icon_teacher);
    }

    public void showLiveNoVideo() {
        setPlaceHolder(R.mipmap.icon_video_status_close);
    }

    public void hideLoadData() {
        // Keeps the loading image while the low-version notice is on; otherwise it hides the image
        // only if it is VISIBLE.
        if (mIvLoad != null && !isLowVersion && mIvLoad.getVisibility() == VISIBLE) {
            mIvLoad.setVisibility(GONE);
        }
    }

    /**
     * 显示课堂互动场景：教师等待上课状态
     */
    public void showClassTeacherJoinRoomState() {
        if (mTvState.getVisibility() == GONE) {
            mTvState.setVisibility(VISIBLE);
        }
        mTvState.setText(mContext.getResources().getString(R.string.video_teacher_join_room));
    }

    /**
     * 账号被占用信息
     */
    public void setVideoOccupy() {
        // Status icons only add a badge; they do not hide the video or placeholder.
        this.showVideoStatus(R.mipmap.icon_video_status_occupy);
    }

    /**
     * 隐藏视频账号信息
     */
    public void hideVideoStatus() {
        if (mIvVideoStatus == null)
            return;
        mIvVideoStatus.setVisibility(GONE);
    }

    /**
     * 音频账号被占用信息
     */
    public void setMicOccupy() {
        // Mic status icons are drawn by VolumeView itself, so they do not go through
        // showVideoStatus.
        if (mMicView == null)
            return;
        mMicView.setMicIcon(R.mipmap.icon_video_mic_occupy);
    }

    /**
     * 视频未知异常
     */
    public void setVideoUnknown() {
        this.showVideoStatus(R.mipmap.icon_video_status_other);
    }

    /**
     * 音频未知异常
     */
    public void setMicOther() {
        if (mMicView == null)
            return;
        mMicView.setMicIcon(R.mipmap.icon_video_mic_other);
    }

    /**
     * 视频无摄像头
     */
    public void setVideoNoCamera() {
        this.showVideoStatus(R.mipmap.icon_video_status_no_camera);
    }

    /**
     * 音频无麦克风
     */
    public void setNoMic() {
        if (mMicView == null)
            return;
        mMicView.setMicIcon(R.mipmap.icon_video_mic_nomic);
    }

    /**
     * 视频停用
     */
    public void setVideoDisable() {
        this.showVideoStatus(R.mipmap.icon_video_status_disable);
    }

    /**
     * 音频停用
     */
    public void setMicDisable() {
        if (mMicView == null)
            return;
        mMicView.setMicIcon(R.mipmap.icon_video_mic_disable);
    }

    /**
     * 视频账号异常
     */
    public void setVFailStatus(int status) {
        // Several codes share the unknown icon; any code outside 1 to 9 leaves the current badge
        // unchanged.
        switch (status) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                setVideoUnknown();
                break;
            case 2:
                setVideoNoCamera();
                break;
            case 3:
                setVideoDisable();
                break;
            case 4:
                setVideoOccupy();
                break;
            default:
                break;
        }
    }

    /**
     * 音频账号异常
     */
    public void setAFailStatus(int status) {
        // Codes 1 and 5 to 8 show the generic mic icon; any other code outside 1 to 4 leaves the
        // mic icon as it is.
        switch (status) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
                setMicOther();
                break;
            case 2:
                setNoMic();
                break;
            case 3:
                setMicDisable();
                break;
            case 4:
                setMicOccupy();
                break;
            default:
                break;
        }
    }

    /**
     * 显示是否有手
     *
     * @param visibility
     */
    public void setHandVisibility(int visibility) {
        mhand.setVisibility(visibility);
    }

    /**
     * 显示是否有笔
     *
     * @param visibility
     */
    public void setPenVisibility(int visibility) {
        mIvPen.setVisibility(visibility);
    }

    /**
     * 设置笔的颜色
     *
     * @param resId
     */
    public void setPenColor(int resId) {
        // Tints from a color resource through ViewUtils and, unlike the string version, neither
        // stores penColor nor shows the icon.
        ViewUtils.tintImageWithColorResource(mContext, mIvPen, resId);
    }

    /**
     * 设置笔的颜色
     *
     * @param color
     */
    public void setPenColor(String color) {
        // Stored before tinting, so penColor holds the last requested color even if parsing it
        // fails below.
        this.penColor = color;
        if (mIvPen.getVisibility() == GONE) {
            mIvPen.setVisibility(VISIBLE);
        }
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that load the same pen image.
        Drawable drawable = mIvPen.getDrawable().mutate();
        drawable = DrawableCompat.wrap(drawable);
        // An empty or null color gives white; any other string goes to Color.parseColor, which
        // throws IllegalArgumentException for an unknown format.
        DrawableCompat.setTint(drawable, !TextUtils.isEmpty(color) ? Color.parseColor(color) : Color.WHITE);
        mIvPen.setImageDrawable(drawable);
    }
    /**
     * 显示是否可拖动图标
     *
     * @param visibility
     */
    public void setRetractVisibility(int visibility) {
        mIvRetract.setVisibility(visibility);
    }

    /**
     * 设置自由可动图标状态
     *
     * @param isFreeVideo
     */
    public void setFreeVideo(boolean isFreeVideo) {
        this.isFreeVideo = isFreeVideo;
    }

    /**
     * 显示网络状态
     *
     * @param visibility
     */
    public void setNetBadVisibility(int visibility) {
        // 低版本
        if (isLowVersion) return;
        // Ignored once the low-version notice is shown, so the notice is not covered by the
        // network badge.
        mIvNetBad.setVisibility(visibility);
    }
    /**
     * 显示私聊和单独发言状态
     *
     * @param visibility
     */
    public void showPrivateVoiceVisibility(int visibility) {
        if (mIvPrivateVoiceState == null) {
            return;
        }
        mIvPrivateVoiceState.setVisibility(visibility);
    }

    private void showVideoGroup(int resId) {
        if (mIvVideoGroup == null)
            return;
        // The icon is made visible before the image is swapped, and the state code is set by the
        // public callers after this.
        if (mIvVideoGroup.getVisibility() == GONE) {
            mIvVideoGroup.setVisibility(VISIBLE);
        }
        mIvVideoGroup.setImageResource(resId);
    }

    /**
     * 小组讨论
     */
    public void setVideoGroupDiscuss() {
        // Group icon and isGroupState are always set as a pair, so isGroupState can be read
        // instead of the icon's visibility.
        showVideoGroup(R.mipmap.icon_discuss);
        isGroupState = 1;
    }

    /**
     * 单独私聊
     */
    public void setVideoGroupPrivateChat() {
        showVideoGroup(R.mipmap.icon_priver_chat);
        isGroupState = 2;
    }

    /**
     * 隐藏小组讨论和单独聊天
     */
    public void hideVideoGroup() {
        if (mIvVideoGroup == null)
            return;
        // Returns before resetting isGroupState if the icon view is missing.
        mIvVideoGroup.setVisibility(GONE);
        isGroupState = 0;
    }

    private void showVideoStatus(int resId) {
        if (mIvVideoStatus == null)
            return;
        if (mIvVideoStatus.getVisibility() == GONE) {
            mIvVideoStatus.setVisibility(VISIBLE);
        }
        mIvVideoStatus.setImageResource(resId);
    }

    /**
     * 设置用户名
     *
     * @param name
     */
    public void setName(String name) {
        // Setting a name also brings back a label hidden by hideName or setVideoMode.
        if (mTvName.getVisibility() == GONE) {
            mTvName.setVisibility(VISIBLE);
        }
        mTvName.setText(name);
    }

    /**
     * 隐藏用户名
     */
    public void hideName() {
        mTvName.setVisibility(GONE);
    }

    /**
     * 设置礼物
     *
     * @param count
     */
    public void setGift(String count) {
        // Role 0 hides the counter while every other role shows it; the text is updated in both
        // cases, so a count of "5" shows as "x5".
        if (role == 0) {
            if (mTvGift.getVisibility() == VISIBLE) {
                mTvGift.setVisibility(View.GONE);
            }
        } else {
            if (mTvGift.getVisibility() == GONE) {
                mTvGift.setVisibility(VISIBLE);
            }
        }
        mTvGift.setText(String.format("x%s", count));
    }

    public TextView getTvGift() {
        return mTvGift;
    }

    public void hideGift() {
        mTvGift.setVisibility(GONE);
    }

    /**
     * 设置缩放类型
     *
     * @param type
     */
    public void setScalingType(int type) {
        // Uses mStreamId, so it only changes remote playback; with an empty stream id the call
        // gets an empty id.
        RoomInterface.getInstance().setRemoteVideoRenderMode(mStreamId, type);
    }

    /**
     * 显示伪播直播场景：默认占位图
     */
    public void showPseudoLiveDefaultPH() {
        setPlaceHolder(R.mipmap.icon_pseudo_placeholder);
    }

    /**
     * 显示伪播直播场景：默认音频图
     */
    public void showPseudoLiveDefaultMp3() {
        setPlaceHolder(R.mipmap.icon_pseudo_placeholder_mp3);
    }

    /**
     * 显示伪播直播场景：视频加载图
     */
    public void showPseudoLiveMp4Loading() {
        setPlaceHolder(R.mipmap.icon_pseudo_ph_load_mp4);
    }

    /**
     * 显示真播直播场景：教师占位图
     */
    public void showClassTeacherPlaceHolder() {
        setPlaceHolder(R.mipmap.icon_placeholder_tea);
    }

    /**
     * 显示课堂互动直播场景：学生占位图
     */
    public void showClassStuPlaceHolder() {
        setPlaceHolder(R.mipmap.icon_placeholder_stu);
    }

    /**
     * 隐藏等待上课状态
     */
    public void hideTeacherJoinRoomState() {
        if (mTvState.getVisibility() == VISIBLE) {
            mTvState.setVisibility(GONE);
        }
    }

    /**
     * 课堂互动：讲师关闭摄像头封面
     */
    public void showClassCameraClose() {
        setPlaceHolder(R.mipmap.icon_video_status_close);
    }

    /**
     * 隐藏Home
     */
    public void hideHome() {
        // While the low-version notice is on, home markers are neither shown nor hidden.
        if (isLowVersion) return;
        if (mLlHome != null) {
            mIvHome.setVisibility(GONE);
            mLlHome.setVisibility(GONE);
        }
    }

    /**
     * 显示home
     */
    public void setHome(String text) {
        if (isLowVersion) return;
        // Needs both the container and a context, because the background color is read from
        // resources.
        if (mLlHome != null && mContext != null) {
            mLlHome.setVisibility(VISIBLE);
            mLlHome.setBackgroundColor(mContext.getResources().getColor(R.color.color_student_press_home));
            mIvHome.setVisibility(VISIBLE);
            mTvHome.setText(text);
        }
    }

    /**
     * 播放状态相应的占位图
     */
    public void hideVideoPlaceView() {
        // Before class starts, a split-screen tile switches to render mode 1 and the renderer is
        // made visible even if the placeholder view is missing. After class starts, the loading
        // image is hidden and the scaling is left alone.
        if (!RoomSession.classBegun) {
            if (isSplitScreen()) {
                this.setScalingType(1);
            }
            this.hideVideoStatus();
            this.hidePlaceHolder();
            this.setSurfaceViewVisibility(VISIBLE);
        } else {
            this.hideLoadData();
            this.hidePlaceHolder();
            this.hideVideoStatus();
        }
    }

    /**
     * 隐藏音量
     */
    public void hideVolume() {
        if (mMicView != null) {
            mMicView.setVisibility(GONE);
        }
    }

    /**
     * 改变工具栏的方向
     */
    public void changeToolsDirection(boolean isVertical) {
        // The three icons are chained by RelativeLayout rules: vertically pen, then hand below
        // pen, then net-bad below hand; horizontally net-bad, then hand after net-bad, then pen
        // after hand.
        RelativeLayout.LayoutParams penParams = (RelativeLayout.LayoutParams) mIvPen.getLayoutParams();
        RelativeLayout.LayoutParams handParams = (RelativeLayout.LayoutParams) mhand.getLayoutParams();
        RelativeLayout.LayoutParams bedParams = (RelativeLayout.LayoutParams) mIvNetBad.getLayoutParams();
        if (isVertical) {
            // The opposite rule is removed before the new one is added, so no icon keeps both an
            // END_OF and a BELOW anchor.
            penParams.removeRule(RelativeLayout.END_OF);
            handParams.removeRule(RelativeLayout.END_OF);
            handParams.addRule(RelativeLayout.BELOW, mIvPen.getId());
            bedParams.addRule(RelativeLayout.BELOW, mhand.getId());
        } else {
            bedParams.removeRule(RelativeLayout.BELOW);
            handParams.removeRule(RelativeLayout.BELOW);
            handParams.addRule(RelativeLayout.END_OF, mIvNetBad.getId());
            penParams.addRule(RelativeLayout.END_OF, mhand.getId());
        }
        // Setting the params back is what makes the new rules take effect on the next layout.
        mIvPen.setLayoutParams(penParams);
        mhand.setLayoutParams(handParams);
        mIvNetBad.setLayoutParams(bedParams);
    }

    /**
     * 设置视频宽高
     *
     * @param width
     * @param height
     */
    public void setSurfaceViewSize(int width, int height) {
        // Centers the renderer at the given size; it leaves the tile's own size unchanged.
        if (mSurfaceView == null)
            return;
        RelativeLayout.LayoutParams surParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        surParams.height = height;
        surParams.width = width;
        surParams.addRule(CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(surParams);
    }

    /**
     * ====================================================
     * 内部逻辑
     * ====================================================
     */

    /**
     * 根据布局尺寸设置视频质量：课堂互动、1v1课堂
     *
     * @param viewWidth
     */
    public void setVideoProfile(int viewWidth) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        // Only a tile showing the local user, as a student, changes the outgoing video profile;
        // every other tile returns here.
        if (mySelf == null || !mySelf.peerId.equals(mPeerId) || mySelf.role != RoomUser.ROLE_TYPE_STUDENT)
            return;
        if (RoomControler.hasFlag79()) return;
        int roomType = RoomInfo.getInstance().getRoomType();
        int videoCount = RoomInfo.getInstance().getMaxVideo();
        // The profile is only adjusted for room type 3, and not when the room allows at most 2
        // videos.
        if (roomType != 3 || videoCount == 2) return;
        // Share of screen width, for example a 700 px tile on a 1920 px screen gives about 0.36. A
        // share of 0 or less, or over 1, returns without a change.
        float ratio = viewWidth / (float) ClassSizeInfo.getInstance().getScreenWidth();
        if (ratio <= 0 || ratio > 1) return;
        RoomVideo video = RoomInfo.getInstance().getVideo();
        RoomVideo.DPI firstReq;
        // Over a third uses the high profile, over a quarter uses middle, and anything else uses
        // lower. For example 0.36 is high, 560/1920 ≈ 0.29 is middle and 400/1920 ≈ 0.21 is lower.
        if (ratio > 1f / 3) {
            firstReq = video.getHigh();
        } else if (ratio > 1f / 4) {
            firstReq = video.getMiddle();
        } else {
            firstReq = video.getLower();
        }
        // Sends a profile only when the chosen DPI differs from the last one, so repeated layouts
        // of the same size band send nothing; a null DPI is skipped.
        if (firstReq != null && !firstReq.equals(mLastDPI)) {
            mLastDPI = firstReq;
            // 帧率高于15，修改为15帧
            int FPS = RoomInfo.getInstance().getFrameRate();
            // The room frame rate is capped at 15, for example 30 becomes 15, while 10 passes
            // unchanged.
            if (FPS > 15) {
                FPS = 15;
            }
            RoomInterface.getInstance().setVideoProfile(
                    mSourceId, mLastDPI.getWidth(), mLastDPI.getHeight(), FPS, 1);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Video mode skips all overlay scaling and the profile update.
        if (isVideoMode) return;

        int newHeight = getMeasuredHeight(), newWidth = getMeasuredWidth();

        // Everything below runs only when the measured size changes, so ordinary relayouts at the
        // same size do no work.
        if (mVideoWidth != newWidth || mVideoHeight != newHeight) {
            mVideoHeight = newHeight;
            mVideoWidth = newWidth;

            setVideoProfile(mVideoWidth);

            // 设置按钮
            RelativeLayout.LayoutParams showParams = (RelativeLayout.LayoutParams) mIvRetract.getLayoutParams();
            showParams.height = mVideoHeight;
            // The retract button is as tall as the tile and a third as wide, for example a 180 px
            // tall tile gives a 60 px wide button.
            showParams.width = mVideoHeight / 3;
            mIvRetract.setLayoutParams(showParams);

            // 调整 home
            double ratioCommon = 92;
            // The scale is tile width divided by 92, kept between 1.5 and 3.8. For example a width
            // of 276 gives 3.0, 100 gives 1.5 and 500 gives 3.8.
            double ratio = mVideoWidth / ratioCommon;

            if (ratio >= 3.8) {
                ratio = 3.8;
            }

            if (ratio <= 1.5) {
                ratio = 1.5;
            }

            // home icon
            LinearLayout.LayoutParams homeParams = (LinearLayout.LayoutParams) mIvHome.getLayoutParams();
            // At ratio 3.0 the home icon is 36 px square and the home text is 36 px.
            double iconWidth = 12 * ratio;
            homeParams.height = homeParams.width = (int) iconWidth;
            mIvHome.setLayoutParams(homeParams);

            // home Tv
            mTvHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) iconWidth);

            // 随着视频大小调整礼物大小
            ViewUtils.setCompoundDrawable(mContext, mTvGift, 0, R.mipmap.icon_trophy, (int) (18 * ratio));
            // At ratio 3.0 the gift, name and state text are all 30 px, and the trophy drawable is
            // 54 px.
            final float NAME_SIZE = (float) (10 * ratio);
            mTvGift.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_SIZE);

            // 随着视频调整笔手网络状态icon大小
            RelativeLayout.LayoutParams penParams = (RelativeLayout.LayoutParams) mIvPen.getLayoutParams();
            // At ratio 3.0 the pen is 48 px square, and the net-bad and hand icons are 48 px tall
            // by 42 px wide.
            double iconSize = 16 * ratio;
            penParams.height = penParams.width = (int) iconSize;
            mIvPen.setLayoutParams(penParams);

            RelativeLayout.LayoutParams bedParams = (RelativeLayout.LayoutParams) mIvNetBad.getLayoutParams();
            bedParams.height = (int) iconSize;
            bedParams.width = (int) ((14 * ratio));
            mIvNetBad.setLayoutParams(bedParams);

            RelativeLayout.LayoutParams handParams = (RelativeLayout.LayoutParams) mhand.getLayoutParams();
            handParams.height = (int) iconSize;
            handParams.width = (int) ((14 * ratio));
            mhand.setLayoutParams(handParams);

            mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_SIZE);
            mTvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_SIZE);

            mTVLowVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) iconWidth);

            RelativeLayout.LayoutParams micParams = (RelativeLayout.LayoutParams) mMicView.getLayoutParams();
            double micHeight = 16 * ratio;
            micParams.height = (int) micHeight;
            // The volume view keeps a 45:29 width to height ratio, for example a height of 48
            // gives a width of 74 after truncation.
            micParams.width = (int) (micHeight * 45 / 29);
            mMicView.setLayoutParams(micParams);
        }
    }

    /**
     * 是否全屏显示
     */
    public void setVideoScaleToLarge(boolean videoScaleToLarge) {
        isVideoScaleToLarge = videoScaleToLarge;
    }

    /**
     * 是否在四分屏中
     */
    public boolean isSplitScreen() {
        return isSplitScreen;
    }

    /**
     * 是否在四分屏中
     */
    public void setSplitScreen(boolean splitScreen) {
        isSplitScreen = splitScreen;
    }

    public boolean isFreeVideo() {
        return isFreeVideo;
    }

    public boolean isMoved() {
        return isMoved;
    }

    public boolean isVideoScaleToLarge() {
        return isVideoScaleToLarge;
    }

    /**
     * 收起视频
     * 收起动画
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_retract) {
            // Each click flips the state and animates over 300 ms, so a second click slides the
            // tile back.
            isVideoRetract = !isVideoRetract;
            doRetractAnim(300);
        }
    }

    /**
     * 主动重置收起状态
     */
    public void resetRetractAnim() {
        // Does nothing when the tile is not retracted. Otherwise it snaps back with a zero-length
        // animation and restores the hide icon.
        if (!isVideoRetract) {
            return;
        }
        isVideoRetract = false;
        doRetractAnim(0);
    }

    private void doRetractAnim(int duration) {
        // When retracted, the tile moves right by its width minus the button's width, for example
        // 300 − 60 = 240 px, so a strip as wide as the button stays where the tile was. Before the
        // first layout the width is 0, which gives a negative shift.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", isVideoRetract ? mVideoWidth - mIvRetract.getWidth() : 0);
        animator.setDuration(duration);
        animator.start();
        // The icon follows the new state: show when retracted, hide when expanded.
        mIvRetract.setImageResource(isVideoRetract ? R.mipmap.icon_tile_show : R.mipmap.icon_tile_hide);
    }

    /**
     * 显示低版本状态
     */
    public void showLowVersionState() {
        // Once set, this flag is never cleared here, and it blocks later network-badge, home and
        // loading-image updates.
        isLowVersion = true;
        if (mLowVersion != null && mLowVersion.getVisibility() == GONE) {
            mLowVersion.setVisibility(VISIBLE);
        }
    }
}
