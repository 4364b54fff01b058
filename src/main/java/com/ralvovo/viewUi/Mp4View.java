/*
 * Shows a shared MP4 stream from the room inside a RelativeLayout, with a transparent drawing
 * board laid over the video and playback controls on top. setStream stores the stream id and media
 * attributes, then starts remote playback into the surface renderer. The board is resized to match
 * the video area in three cases: when the surface changes within the remote resolution, when the
 * resolution is updated while paused, and on configuration changes. pauseMedia swaps the live
 * surface for a still bitmap taken from rendered frames, and resuming swaps it back. A touch shows
 * the controls and a five-second CountDownTimer hides them again; mLiveType 1 uses the fullscreen
 * buttons, any other value slides the CHVideoController.
 */
package com.ralvovo.viewUi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.room.RoomInterface;

import com.bumptech.glide.Glide;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;

import java.util.Map;

import org.chwebrtc.EglRenderer;

/**
 * Owns the view hierarchy inflated from layout_play_mp4 and the board obtained for the current
 * fileId; the Context is cast to Activity in several places, so this view must be created with an
 * Activity context.
 */
public class Mp4View extends RelativeLayout implements View.OnClickListener {
    public static final double vol = 0.5d;

    /**
     * Bounds for surface sizes, written by setChildViewSize; both stay 0 until it is called, so
     * surfaceChanged ignores every size before then.
     */
    public int maxWidth;//远端视频分辨率
    public int maxHeight;//远端视频分辨率

    /**
     * Fraction of the remote resolution that the surface occupies, computed in surfaceChanged and
     * reused by setChildViewSize to rescale after a resolution change.
     */
    public float mXRatio;//白板比例
    public float mYRatio;//白板比例

    public RelativeLayout mRootView;//视频视图
    public RelativeLayout mRLLoading; //loading
    public ImageView mIvLoading; //loading

    /**
     * Taken from the "url" entry of shareMediaAttrs and used by stopMedia to stop the library
     * file.
     */
    public String mUrl;//mp4视频地址
    public String mStreamId;//mp4视频streamId
    public String fileId;//视频白板fileId

    public RtcSurfaceViewRenderer mVideoView;//渲染视频
    public WhiteBoardView mWhiteBoardView; //画笔
    public CHVideoController mVideoControl;
    public ImageView mIvSuf;
    public ImageView mIvFullscreen;
    public ImageView mIvExitFullscreen;
    public ImageView mClose;

    public Context mContext;

    public ToolsType mToolsType;
    public WhiteBoard mWhiteBoard;
    public boolean isPause = false;
    public Map<String, Object> shareMediaAttrs;

    public OnVideoListener mListener;
    public boolean mVideoFullScreen;
    public int mLiveType;

    public Mp4View(Context context) {
        this(context, null);
    }

    public Mp4View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Mp4View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_play_mp4, this, true);
        mRootView = findViewById(R.id.rel_video_play);
        mIvFullscreen = findViewById(R.id.video_fullscreen);
        mIvExitFullscreen = findViewById(R.id.video_exit_fullscreen);
        mIvSuf = findViewById(R.id.suf_img);
        mClose = findViewById(R.id.iv_close);
        mVideoView = findViewById(R.id.suf_mp4);

        mVideoControl = findViewById(R.id.ys_video_control);
        mRLLoading = findViewById(R.id.re_laoding);// 加载中
        mIvLoading = findViewById(R.id.loadingImageView);


        setBackgroundColor(Color.BLACK);
        mWhiteBoardView = findViewById(R.id.video_paint);
        mWhiteBoardView.setCanDraw(true);
        mWhiteBoardView.setBrushControl(false);
        mWhiteBoardView.setWhiteBoardColor(Color.TRANSPARENT);

        mIvFullscreen.setOnClickListener(this);
        mIvExitFullscreen.setOnClickListener(this);
        mClose.setOnClickListener(this);

        mVideoControl.setVideoControllerListener(new CHVideoController.VideoControllerListenerAdapter() {
            @Override
            public void onReset() {
                super.onReset();
                if (mListener != null) {
                    mListener.onPlayClick();
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (mListener != null) {
                    mListener.onVideoClose();

                }
            }
        });

        Glide.with(this).asGif().load(R.drawable.icon_mp4).into(mIvLoading);
        mAnimTransValus = getResources().getDimension(R.dimen.dp_35);

    }

    private void onStart() {
        if (mStreamId != null) {
            // The surface callback is added only after playback is requested, so it sees the size
            // changes that follow.
            RoomInterface.getInstance().startPlayRemoteVideo(mStreamId, mVideoView, 2, 2);
            mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Sizes of 0 or larger than the known remote resolution are skipped, which
                    // also skips everything while maxWidth and maxHeight are still 0.
                    if (height == 0 || width == 0 || width > maxWidth || height > maxHeight) {
                        return;
                    }
                    // Example: with a 1280x720 stream and a 640x360 surface, both ratios become
                    // 0.5, and the board is set to 640x360 with canvas ratio 640/360 ≈ 1.78.
                    mXRatio = width / (float) maxWidth;
                    mYRatio = height / (float) maxHeight;
                    if (mWhiteBoardView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        layoutParams.width = width;
                        layoutParams.height = height;
                        mWhiteBoardView.setLayoutParams(layoutParams);
                        mWhiteBoardView.setCanvasRatio(width * 1d / height);
                        if (mWhiteBoard != null) {
                            // resetSize is called after the new layout params and canvas ratio are
                            // applied, so the board sees the new size.
                            mWhiteBoard.resetSize();
                        }
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
        }
        // The auto-hide timer is started only for live type 1 or when the local user's role is 0;
        // for everyone else the controls stay where they are until a touch.
        if (mLiveType == 1 || RoomInterface.getInstance().getMySelf().role == 0) {
            startTime();
        }
    }

    /**
     * Single shared timer; startTime creates it once, and setDownTimer restarts it on each show so
     * the controls stay up for five seconds after the last touch.
     */
    public CountDownTimer mDownTimer;

    public void startTime() {
        // If a timer already exists nothing is created; the existing one keeps its current
        // countdown.
        if (mDownTimer == null) {
            mDownTimer = new CountDownTimer(5000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Hides the button used in live type 1, otherwise slides the controller out,
                    // matching the branches of controllerOfdisplayHiding.
                    if (mLiveType == 1) {
                        showControllerAnimator(false);
                    } else {
                        videoControlAnimator(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Pixel value of the dp_35 dimension, read in init; used as the slide distance for the
     * fullscreen buttons.
     */
    public float mAnimTransValus;

    /**
     * In fullscreen the exit button slides down from above into place; otherwise the fullscreen
     * button slides up from below. Each becomes VISIBLE when its show animation starts and GONE
     * when its hide animation ends. Only showing restarts the timer.
     */
    private void showControllerAnimator(boolean isShow) {

        if (mVideoFullScreen) {
            if (isShow) {
                ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", -mAnimTransValus, 0f);
                exitAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvExitFullscreen.setVisibility(VISIBLE);
                        mIvExitFullscreen.clearAnimation();
                    }

                });
                exitAnimator.start();
                setDownTimer();
            } else {
                ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", 0f, -mAnimTransValus);
                exitAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvExitFullscreen.setVisibility(GONE);
                    }
                });
                exitAnimator.start();
            }
        } else {
            if (isShow) {
                ObjectAnimator enterAnimator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", mAnimTransValus, 0f);
                enterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvFullscreen.setVisibility(VISIBLE);
                        mIvFullscreen.clearAnimation();
                    }

                });
                enterAnimator.start();
                setDownTimer();
            } else {
                ObjectAnimator enterAnimator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", 0f, mAnimTransValus);
                enterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvFullscreen.setVisibility(GONE);
                    }
                });
                enterAnimator.start();
            }
        }
    }

    /**
     * Showing moves the controller back to translationY 0 and restarts the timer. Hiding moves it
     * down by its own height plus 15 px, so a 120 px controller ends 135 px below its place. Both
     * take 300 ms.
     */
    private void videoControlAnimator(boolean isShow) {
        ObjectAnimator animator;
        if (isShow) {
            animator = ObjectAnimator.ofFloat(mVideoControl, "translationY", 0f);
            setDownTimer();
        } else {
            animator = ObjectAnimator.ofFloat(mVideoControl, "translationY", mVideoControl.getHeight() + 15f);
        }
        animator.setDuration(300);
        animator.start();

    }

    /**
     * 控制mp4播放
     */
    public void controlMedia(long videoCreateTime) {
        if (mVideoControl != null) {
            if (mVideoControl.getVisibility() == GONE) {
                mVideoControl.setVisibility(VISIBLE);
            }
        }
        mVideoControl.updateViewState(mStreamId, shareMediaAttrs, videoCreateTime);
    }

    public void delVideoWhiteboard() {
        // A null context casts to null, which is why the check follows the cast; the board work is
        // posted to the UI thread because callers may be on another thread.
        Activity mAct = (Activity) mContext;
        if (mAct == null) {
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWhiteBoard != null) {
                    // Clears the drawing before hiding the board, so strokes do not reappear when
                    // pubVideoWhiteboard shows it again.
                    mWhiteBoard.clearPaint();
                }
                if (mWhiteBoardView != null) {
                    mWhiteBoardView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 重置分辨率
     */
    public void setChildViewSize(int mWidth, int mHeight) {
        maxWidth = mWidth;
        maxHeight = mHeight;
        if (!isPause) {
            return;
        }
        int width = (int) (maxWidth * mXRatio);
        int height = (int) (maxHeight * mYRatio);
        if (width > 0 && height > 0) {
            // The still image is resized only when it is VISIBLE.
            if (mIvSuf != null && mIvSuf.getVisibility() == VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvSuf.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.width = width;
                layoutParams.height = height;
                mIvSuf.setLayoutParams(layoutParams);
            }
            if (mWhiteBoardView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.width = width;
                layoutParams.height = height;
                mWhiteBoardView.setLayoutParams(layoutParams);
                mWhiteBoardView.setCanvasRatio(width * 1d / height);
                if (mWhiteBoard != null) {
                    mWhiteBoard.resetSize();
                }
            }
            RoomInterface.getInstance().startPlayRemoteVideo(mStreamId, mVideoView, 2, 2);
        }
    }

    public void pubVideoWhiteboard() {
        Activity mAct = (Activity) mContext;
        if (mAct == null) {
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the board, then resets its size so it matches the current layout.
                if (mWhiteBoardView != null) {
                    mWhiteBoardView.setVisibility(VISIBLE);
                }
                if (mWhiteBoard != null) {
                    mWhiteBoard.resetSize();
                }
            }
        });
    }


    /**
     * attrs must be non-null because its "url" entry is read at once; onStart then begins playback
     * with the new stream id.
     */
    public void setStream(String stream, Map<String, Object> attrs) {
        this.mStreamId = stream;
        shareMediaAttrs = attrs;
        mUrl = Tools.toJsonString(shareMediaAttrs.get("url"));
        onStart();
    }

    /**
     * Stops the library file by URL and deletes the VideoWhiteboard message for this fileId for
     * all recipients. Clicks on the close button are then disabled so it cannot fire twice.
     */
    public void stopMedia() {
        RoomInterface.getInstance().unplayAVFileFromLibrary(mUrl);
        RoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard_" + fileId, MsgType.__all.name(), null);
        mClose.setClickable(false);
    }

    public void stopVideo() {
        RoomInterface.getInstance().stopPlayRemoteVideo(mStreamId);
        // Uses the same "videoDrawBoard_" + fileId key that setCurrentDocStatus used to obtain the
        // board.
        GardaVexWhiteBoardKit.getInstance().removeBoard("videoDrawBoard_" + fileId);
        // In live type 1, fullscreen is left when the stream stops, which also notifies the
        // listener.
        if (mLiveType == 1) {
            setFullScreen(false);
        }
    }

    public void setCloseVisibility(int visibility) {
        mClose.setVisibility(visibility);
    }

    public void setVideoListener(OnVideoListener listener) {
        this.mListener = listener;
    }


    // tools type ,color,size
    public WhiteBoard setCurrentDocStatus(String fId, ToolsType toolsType, int size, int color) {
        mToolsType = toolsType;
        fileId = fId;
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance().obtainBoard((Activity) mContext, mWhiteBoardView, "videoDrawBoard_" + fileId);
        if (mToolsType != null) {
            mWhiteBoard.setToolsType(mToolsType);
        }
        mWhiteBoard.setToolsColor(color);
        mWhiteBoard.setToolsSize(size);
        return mWhiteBoard;
    }

    public void setToolsType(ToolsType toolsType) {
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsType(toolsType);
        }
    }

    public void setToolsColor(int color) {
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsColor(color);
        }
    }

    public void setToolsSize(int size) {
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsSize(size);
        }
    }

    public void setVideoControllerResetAndCLoseVisibility(int visibility) {
        mVideoControl.setResetAndCLoseVisibility(visibility);
    }

    /**
     * Callbacks to the host: play requests from the controller's reset, close from either the
     * controller or the close button, and every fullscreen change.
     */
    public interface OnVideoListener {
        void onPlayClick();

        void onVideoClose();

        void switchFullscreen(boolean isFull);
    }

    /**
     * isPause is stored first because setChildViewSize checks it. While paused, rendered frames at
     * full scale (1f) go to mFrameListener, which shows them in mIvSuf. On resume the drawing is
     * cleared, the listener is removed, the live view is shown again and the still bitmap is
     * dropped.
     */
    public void pauseMedia(boolean isPause) {
        this.isPause = isPause;
        mVideoControl.setPauserState(isPause);
        // The controller state is updated even when the views are gone, as after detach, where
        // mVideoView is null.
        if (mVideoView == null || mIvSuf == null) {
            return;
        }
        if (isPause) {
            mVideoView.addFrameListener(mFrameListener, 1f);
        } else {
            if (mWhiteBoard != null) {
                mWhiteBoard.clearPaint();
            }
            mVideoView.removeFrameListener(mFrameListener);
            mVideoView.setVisibility(VISIBLE);
            mIvSuf.setImageBitmap(null);
        }
    }

    public void setPauseState() {
        if (mRLLoading != null) {
            mRLLoading.setVisibility(VISIBLE);// 显示loading
        }
        if (mIvLoading != null) {
            mIvLoading.setVisibility(VISIBLE);// 显示loading
            // Replaces the animated GIF loaded in init with the static pause icon; the overlay
            // stays up until hideLoading.
            mIvLoading.setImageResource(R.drawable.icon_mp4_pause);
        }
    }

    public void hideLoading() {
        if (mRLLoading != null) {
            mRLLoading.setVisibility(GONE);
        }
        if (mIvLoading != null) {
            mIvLoading.setVisibility(GONE);
        }
        // In live type 1 the fullscreen button is shown once loading ends, because that mode has
        // no sliding controller.
        if (mLiveType == 1) {
            mIvFullscreen.setVisibility(VISIBLE);
        }
    }

    /**
     * The listener is told first so the host can change its layout; then exactly one of the two
     * buttons is left VISIBLE for the new mode.
     */
    public void setFullScreen(boolean isFull) {
        mVideoFullScreen = isFull;
        if (mListener != null) {
            mListener.switchFullscreen(mVideoFullScreen);
        }
        if (mIvExitFullscreen != null)
            mIvExitFullscreen.setVisibility(isFull ? VISIBLE : GONE);
        if (mIvFullscreen != null)
            mIvFullscreen.setVisibility(isFull ? GONE : VISIBLE);
    }

    public void setLiveType(int liveType) {
        mLiveType = liveType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_fullscreen) {
            setFullScreen(true);
        } else if (id == R.id.video_exit_fullscreen) {
            setFullScreen(false);
        } else if (id == R.id.iv_close) {
            if (mListener != null) {
                mListener.onVideoClose();
            }
        }
    }


    /**
     * Each frame it receives is handed to the UI thread, where the bitmap goes into mIvSuf and the
     * live surface is hidden, so the paused video shows as a still image under the board.
     */
    public EglRenderer.FrameListener mFrameListener = new EglRenderer.FrameListener() {
        @Override
        public void onFrame(Bitmap bitmap) {
            Activity mAct = (Activity) mContext;
            if (mAct == null) {
                return;
            }
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIvSuf != null) {
                        mIvSuf.setImageBitmap(bitmap);
                    }
                    if (mVideoView != null) {
                        mVideoView.setVisibility(GONE);
                    }
                }
            });
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIvSuf == null) {
            return;
        }
        RelativeLayout.LayoutParams ivLayoutParams = (LayoutParams) mIvSuf.getLayoutParams();
        ivLayoutParams.width = LayoutParams.MATCH_PARENT;
        mIvSuf.setLayoutParams(ivLayoutParams);
        mIvSuf.setAdjustViewBounds(true);
        mIvSuf.post(new Runnable() {
            @Override
            public void run() {
                int height = mIvSuf.getHeight();
                int width = mIvSuf.getWidth();
                if (mWhiteBoardView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.width = width;
                    layoutParams.height = height;
                    mWhiteBoardView.setLayoutParams(layoutParams);
                    mWhiteBoardView.setCanvasRatio(width * 1d / height);
                    if (mWhiteBoard != null) {
                        mWhiteBoard.resetSize();
                    }
                }
            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Deletes the shared board message before teardown, using the same key as stopMedia.
        RoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard_" + fileId, MsgType.__all.name(), null);
        if (mVideoView != null) {
            if (mFrameListener != null) {
                try {
                    // Any exception from removing the listener is printed and ignored so the rest
                    // of the teardown still runs.
                    mVideoView.removeFrameListener(mFrameListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Once this is null, pauseMedia returns right after updating the controller, and
            // frames no longer change visibility.
            mVideoView = null;
        }
        if (mWhiteBoard != null) {
            GardaVexWhiteBoardKit.getInstance().removeBoard("videoDrawBoard_" + fileId);
        }
        isPause = false;
        // The timer is cancelled but its reference is kept, so a later startTime will not create a
        // new one, while setDownTimer can restart it.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Every event is still passed on to super, so child buttons keep receiving clicks. ACTION_DOWN
     * shows or toggles the controls, and ACTION_UP calls performClick for accessibility.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            controllerOfdisplayHiding();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * In live type 1, a touch toggles the button for the current mode: shown if GONE, otherwise
     * hidden. In other modes a touch only ever shows the controller, which is hidden again by the
     * timer.
     */
    private void controllerOfdisplayHiding() {
        if (mLiveType == 1) {
            boolean isShow;
            if (mVideoFullScreen) {
                isShow = mIvExitFullscreen.getVisibility() == GONE;
            } else {
                isShow = mIvFullscreen.getVisibility() == GONE;
            }
            showControllerAnimator(isShow);
        } else {
            videoControlAnimator(true);
        }
    }

    /**
     * Restarts the countdown from five seconds; this does nothing before startTime has created the
     * timer.
     */
    public void setDownTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer.start();
        }
    }
}
