/*
 * Plays a live video stream under a transparent whiteboard layer and keeps the board sized to
 * match the video. The hosting page sets the stream URL, id and listener before this fragment
 * starts. onStart then opens a whiteboard keyed by the id, starts playback and registers for
 * surface size changes. The paused flag carries the pause state over a restart. A frame listener
 * can swap the live surface for a still image of each frame, and a "VideoWhiteboard" chat message
 * clears the board.
 */
package com.daldatia.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.view.video.CHFullScreenVideoController;
import com.daldatia.view.video.CHPlayVideoView;

import org.chwebrtc.EglRenderer;

/**
 * 视频直播页面
 */
public class CHLiveVideoFragment extends BaseFragmentCH implements
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Set through setVideoData before onStart reads them. videoId also names the board as
     * "videoDrawBoard_" plus the id, so the same key opens the board in onStart and removes it in
     * onDestroyView.
     */
    public String videoUrl,videoId;

    public CHPlayVideoView videoView;
    public ImageView coverImage;
    public WhiteBoardView whiteBoardView;
    public CHFullScreenVideoController videoController;
    public OnCHVideoListener listener;
    /**
     * True from pauseVideo until resetPauseState. When it is set, onStart reapplies the
     * controller's pause state, so a rebuilt view still shows as paused.
     */
    public boolean paused;
    /**
     * Assigned only in onStart, and only when videoId is not empty. Otherwise it stays null and
     * the resize and clear steps skip it.
     */
    public WhiteBoard whiteBoard;

    public static CHLiveVideoFragment newInstance() {
        return new CHLiveVideoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_video;
    }

    /**
     * 重置暂停播放直播flag
     */
    public void resetPauseState() {
        // The controller exists only after initView, so a call made before the view is built just
        // clears the flag.
        if (videoController != null)
            videoController.hideLaoding();

        paused = false;
    }

    /**
     * 暂停直播
     */
    public void pauseVideo() {
        // The flag is set first, so even with no controller yet, onStart applies the pause state
        // later.
        paused = true;

        if (videoController != null)
            videoController.setPauseState();
    }

    public void stopVideo() {
        if (videoView != null) {
            videoView.stopVideo();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the live surface or on the cover image opens the same controls, since the image
        // takes the surface's place while frames are shown as bitmaps.
        switch (v.getId()) {
            case R.id.live_video_mp4:
                videoController.showControllerView();
                break;

            case R.id.live_video_img:
                videoController.showControllerView();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Nothing is resized before initView has run or after onDestroyView has cleared the field.
        if (videoView == null)
            return;

        // The cover image keeps its aspect ratio at full parent width through adjustViewBounds.
        // Its resulting size then sets the whiteboard's size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage
                .getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        coverImage.setLayoutParams(lp);
        coverImage.setAdjustViewBounds(true);

        // Posting waits until the image has been laid out again, so it reports its new size rather
        // than the size from the old orientation.
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                int height = coverImage.getHeight();
                int width = coverImage.getWidth();

                // A zero size means the image is not yet measured, so the board keeps its previous
                // size instead of taking a ratio with a zero height.
                if (whiteBoardView != null && height != 0 && width != 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) whiteBoardView
                            .getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.width = width;
                    lp.height = height;
                    whiteBoardView.setLayoutParams(lp);
                    // For example, 1280 by 720 gives a canvas ratio of about 1.78. resetSize then
                    // redraws the board at the new size.
                    whiteBoardView.setCanvasRatio(width * 1.0 / height);
                    if (whiteBoard != null) {
                        whiteBoard.resetSize();
                    }
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The frame listener is removed before the view is dropped, so no more frames post bitmaps
        // to this fragment. A failure here is only logged, and teardown goes on.
        if (videoView != null) {
            if (frameListener != null) {
                try {
                    videoView.removeFrameListener(frameListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            videoView = null;
        }

        if (whiteBoardView != null) {
            whiteBoardView = null;
        }
        // Releases the board under the same key that onStart used to obtain it.
        if (whiteBoard != null) {
            GardaVexWhiteBoardKit.getInstance().removeBoard(
                    "videoDrawBoard_" + videoId);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The board is obtained before playback starts, so surfaceChanged can find it and resize
        // it once the surface exists. The document with id "0" is then loaded into it.
        if (!TextUtils.isEmpty(videoId)){
            whiteBoard = GardaVexWhiteBoardKit.getInstance().obtainBoard(
                    getActivity(), whiteBoardView, "videoDrawBoard_" + videoId);
            whiteBoard.loadDocumentById("0", false);
        }

        // Registering the surface callback here copies each size change of the video surface onto
        // the whiteboard.
        if (!TextUtils.isEmpty(videoUrl) && videoView != null) {
            videoView.playVideo(videoUrl);
            videoView.getHolder().addCallback(this);
        }
        if (videoController != null && paused) {
            videoController.setPauseState();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

    }

    /**
     * Sizes the whiteboard to the video surface and centres it, so strokes line up with the
     * picture. The width-to-height ratio becomes the canvas ratio, as in the rotation path.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int width,
                               int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) whiteBoardView
                .getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.width = width;
        lp.height = height;
        whiteBoardView.setLayoutParams(lp);
        whiteBoardView.setCanvasRatio(width * 1.0 / height);
        if (whiteBoard != null) {
            whiteBoard.resetSize();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    @Override
    public void initView(View view) {
        // Colour 0 is fully transparent in ARGB, so the video shows through beneath the strokes.
        videoView = (CHPlayVideoView) view.findViewById(R.id.live_video_mp4);
        coverImage = (ImageView) view.findViewById(R.id.live_video_img);
        whiteBoardView = (WhiteBoardView) view.findViewById(R.id.live_video_paint);
        whiteBoardView.setWhiteBoardColor(0);

        videoController = (CHFullScreenVideoController) view
                .findViewById(R.id.live_video_control);
        videoView.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        // The listener reaches the controller only here, so setListener must be called before the
        // view is built.
        videoController.setListener(listener);
    }

    /**
     * 视频直播地址
     */
    public void setVideoData(String url,String videoId) {
        this.videoUrl = url;
        this.videoId = videoId;
    }

    /**
     * 设置视频监听接口
     */
    public void setListener(OnCHVideoListener listener) {
        this.listener = listener;
    }

    /**
     * 设置视频帧监听是否生效
     */
    public void setFrameListenerEnabled(boolean enabled) {
        // Does nothing before initView, or after onDestroyView has cleared videoView.
        if (videoView == null || coverImage == null) {
            return;
        }
        if (enabled) {
            // Frames arrive at scale 1.0. As each bitmap lands, the cover image shows it and the
            // live surface is hidden.
            videoView.addFrameListener(frameListener, 1.0f);
        } else {
            // Turning frames off brings back the live surface and clears the last still frame from
            // the cover image.
            videoView.removeFrameListener(frameListener);
            videoView.setVisibility(View.VISIBLE);
            coverImage.setImageBitmap(null);
        }
    }

    /**
     * 视频帧监听
     */
    public EglRenderer.FrameListener frameListener = new EglRenderer.FrameListener() {
        @Override
        public void onFrame(final Bitmap bitmap) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both views are checked again because onDestroyView may have cleared them
                    // before this runnable runs.
                    if (coverImage != null)
                        coverImage.setImageBitmap(bitmap);
                    if (videoView != null)
                        videoView.setVisibility(View.GONE);
                }
            });
        }
    };

    @Override
    public void onChatMessageReceived(String senderId, final String msgType,
                                      String msgTo, String roomId, String peerId, String replySource, long delay,
                                      String extendId) {
        // Acts only on a "VideoWhiteboard" message. It clears the strokes on the video board, and
        // does nothing when no board was opened.
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgType.equals("VideoWhiteboard")) {
                        //课上收到清屏消息
                        if (whiteBoard == null)
                            return;
                        whiteBoard.clearPaint();
                    }
                }
            });
        }

    }
}
