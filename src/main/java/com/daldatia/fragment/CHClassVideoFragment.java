/*
 * Plays a video file with a whiteboard view laid over it. setFileData supplies the URL and stream
 * parameters. onStart then obtains a whiteboard keyed by the file id, starts playback and
 * registers for surface changes so the board is sized to the video surface. Clicks on the video,
 * board or controller reveal the controller, and the other public methods pass play state on to
 * it. A VideoWhiteboard chat message clears the board's drawing unless RoomControler.hasFlag150 is
 * set.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.view.video.CHPlayVideoView;
import com.daldatia.view.video.CHVideoController;
import com.ralvovo.manage.RoomControler;

import java.util.Map;

/**
 * 视频播放及视频白板
 */
public class CHClassVideoFragment extends BaseFragmentCH implements View.OnClickListener, SurfaceHolder.Callback {

    public String fileId;
    public String videoUrl;
    public CHPlayVideoView videoView;
    public WhiteBoard whiteBoard;
    public WhiteBoardView whiteBoardView;
    public CHVideoController videoController;
    public Map<String, Object> streamParams;

    public static CHClassVideoFragment newInstance() {
        return new CHClassVideoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class_video;
    }

    @Override
    public void initView(View contentView) {
        videoView = contentView.findViewById(R.id.class_video_mp4);
        whiteBoardView = contentView.findViewById(R.id.class_video_paint);
        videoController = contentView.findViewById(R.id.class_video_control);
        videoView.setOnClickListener(this);
        whiteBoardView.setOnClickListener(this);
        videoController.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) videoView = null;
        if (videoController != null) videoController = null;
        super.onDestroyView();
    }

    public void setFileData(String videoUrl, Map<String, Object> streamParams) {
        this.videoUrl = videoUrl;
        this.streamParams = streamParams;
        // String.valueOf turns a missing "fileid" entry into the text "null", which is not empty,
        // so onStart still obtains a board, keyed "videoDrawBoard_null".
        this.fileId = String.valueOf(streamParams.get("fileid"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each file gets its own board name; for example, file id 42 gives "videoDrawBoard_42".
        if (!TextUtils.isEmpty(fileId))
            whiteBoard = GardaVexWhiteBoardKit.getInstance().obtainBoard(getActivity(), whiteBoardView, "videoDrawBoard_" + fileId);
        if (!TextUtils.isEmpty(videoUrl) && videoView != null) {
            videoView.playVideo(videoUrl);
            // The surface callback is registered only when a video plays, so the board is resized
            // only in that case.
            videoView.getHolder().addCallback(this);
        }
    }

    public void stopVideo() {
        if (videoView != null) videoView.stopVideo();
    }

    public void updateStreamData(long max) {
        if (videoController != null) {
            videoController.setVisibility(View.VISIBLE);
            // The controller is made visible before it receives the stream parameters and the max
            // value.
            videoController.setStreamData(streamParams, max);
        }
    }

    public void pauseVideo(boolean sync) {
        if (videoView == null) return;
        videoController.pauseVideo(sync);
    }

    public void setPausedState() {
        if (videoController != null) {
            videoController.setPauseState();
        }
    }

    public void hideLoading() {
        if (videoController != null) {
            videoController.hideLaoding();
        }
    }

    /**
     * 收到 VideoWhiteboard 消息时清空视频白板
     */
    @Override
    public void onChatMessageReceived(String tag, String type, String message,
                                      String from, String to, final String messageId,
                                      long date, String extensionField) {
        if (getActivity() == null) return;
        // The clear runs through runOnUiThread; when the fragment has no activity the message is
        // dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!RoomControler.hasFlag150()) {
                    if (type.equals("VideoWhiteboard")) {
                        if (whiteBoard != null) whiteBoard.clearPaint();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.class_video_mp4 || id == R.id.class_video_paint || id == R.id.class_video_control) {
            videoController.showControllerView();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The board is centred and given the surface's exact size so drawings line up with the
        // video. For example, a 1280x720 surface gives a canvas ratio of 1280/720 ≈ 1.78.
        // resetSize runs after the new size is applied and is skipped when no board was obtained.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) whiteBoardView.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        param.width = width;
        param.height = height;
        whiteBoardView.setLayoutParams(param);
        whiteBoardView.setCanvasRatio(width * 1.0 / height);
        if (whiteBoard != null) whiteBoard.resetSize();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Returns null until onStart has obtained a board for a non-empty file id.
     */
    public static WhiteBoard getWhiteBoard(CHClassVideoFragment framents) {
        return framents.whiteBoard;
    }

}
