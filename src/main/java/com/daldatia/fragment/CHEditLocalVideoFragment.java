/*
 * Shows the local camera preview and lets the user adjust it. Dragging on the preview corrects
 * keystone distortion, the tool buttons added in initView switch camera or toggle horizontal and
 * vertical flips, and the reset button restores the keystone. Every camera change goes through
 * RoomInterface for the id set by setCameraId and is skipped while that id is empty. The preview
 * starts in onStart and is stopped by the over button or in onStop. The surface callback records
 * the view size that onTouch needs to normalize coordinates, and the listener is told when editing
 * ends.
 */
package com.daldatia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.view.widget.CHIconWidget;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.RoomInfo;

/**
 * 编辑摄像头画面
 */
public class CHEditLocalVideoFragment extends BaseFragmentCH implements View.OnClickListener,
        SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Last touch position, normalized to 0..1 of the view size; it is the source point of the next
     * keystone correction.
     */
    public float lastX, lastY;
    public String cameraId;
    /**
     * Surface size reported by surfaceChanged. It stays zero until then, which makes onTouch
     * ignore touches.
     */
    public int viewWidth, viewHeight;
    public Context context;
    /**
     * Current flip state; each button toggles one flag, and applyFlipMode sends both flags
     * together.
     */
    public boolean flipHorizontal;
    public boolean flipVertical;
    public RtcSurfaceViewRenderer cameraView;
    public OnEditLocalVideoListener mListener;

    public static CHEditLocalVideoFragment newInstance() {
        return new CHEditLocalVideoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_video;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView(View contentView) {
        cameraView = (RtcSurfaceViewRenderer) contentView.findViewById(R.id.sf_video);
        LinearLayout llEvTools = (LinearLayout) contentView.findViewById(R.id.ll_ev_tools);
        TextView tvEvOver = (TextView) contentView.findViewById(R.id.tv_ev_over);
        TextView tvEvReset = (TextView) contentView.findViewById(R.id.tv_ev_reset);

        // The preview surface is placed above the window and other media surfaces so it is drawn
        // on top of the layout.
        cameraView.setZOrderOnTop(true);
        cameraView.setZOrderMediaOverlay(true);
        tvEvOver.setOnClickListener(this);
        tvEvReset.setOnClickListener(this);
        cameraView.setOnTouchListener(this);
        cameraView.getHolder().addCallback(this);

        flipHorizontal = RoomInfo.getInstance().isAudioEnabled();
        flipVertical = RoomInfo.getInstance().isVideoEnabled();
        context = getContext();
        // Without a context the tool buttons are not added, but the over and reset buttons and
        // touch correction are already wired.
        if (context == null) return;

        CHIconWidget btnSwitchCamera = new CHIconWidget(context);
        btnSwitchCamera.setIconRes(R.mipmap.icon_ev_camera);
        btnSwitchCamera.setText("");
        btnSwitchCamera.largeMode();
        llEvTools.addView(btnSwitchCamera);
        btnSwitchCamera.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                switchCamera();
            }
        });

        CHIconWidget btnHorizontal = new CHIconWidget(context);
        btnHorizontal.setIconRes(R.mipmap.icon_horizontal);
        btnHorizontal.setText("");
        btnHorizontal.largeMode();
        llEvTools.addView(btnHorizontal);
        btnHorizontal.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                flipHorizontal = !flipHorizontal;
                applyFlipMode();
            }
        });

        CHIconWidget btnVertical = new CHIconWidget(context);
        btnVertical.setIconRes(R.mipmap.icon_vertical);
        btnVertical.setText("");
        btnVertical.largeMode();
        llEvTools.addView(btnVertical);
        btnVertical.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                flipVertical = !flipVertical;
                applyFlipMode();
            }
        });
        RoomInterface.getInstance().getMySelf();
    }

    public final void resetKeystoning() {
        if (TextUtils.isEmpty(cameraId)) return;
        RoomInterface.getInstance().resetCameraKeystoning(cameraId);
    }

    public final void applyFlipMode() {
        if (TextUtils.isEmpty(cameraId)) return;
        RoomInterface.getInstance().setCameraFlipMode(cameraId, flipHorizontal, flipVertical);
    }

    public final void switchCamera() {
        // 多摄像头时不在此切换
        if (RoomInterface.getInstance().enableMultiCamera()) {
            return;
        }
        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        // Switching happens only with exactly one camera id and only when that camera's vfail is
        // 0; otherwise a toast is shown. With zero or several ids nothing happens.
        if (roomUser != null && roomUser.mCameraIds != null && roomUser.mCameraIds.size() == 1) {
            if (roomUser.mCameraInfos.get(roomUser.mCameraIds.get(0)).vfail == 0) {
                RoomInterface.getInstance().switchCamera();
            } else {
                ToastUtils.showToast(context, context.getString(R.string.tips_camera));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ev_over) {
            // The preview is stopped here, before the listener runs, instead of in onStop.
            setPlaying(false);
            if (mListener != null) mListener.exitEditLocalVideo();
        } else if (id == R.id.tv_ev_reset) {
            resetKeystoning();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 拖动时以归一化坐标校正画面梯形
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so the touch is not consumed, until surfaceChanged has reported a size;
        // this also keeps the divisions below from using zero.
        if (viewWidth <= 0 || viewHeight <= 0) return false;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // For example, on a 1000x500 surface a touch at (250, 100) is stored as (0.25,
                // 0.2).
                lastX = event.getX() / viewWidth;
                lastY = event.getY() / viewHeight;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                float x = event.getX() / viewWidth;
                float y = event.getY() / viewHeight;
                // Points on or past the edge are consumed but ignored, so both correction points
                // stay strictly inside the frame.
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) return true;
                // Moves under 0.001 on both axes are skipped; that is about one pixel on a
                // 1000-pixel width. The last point advances only when a correction is sent, so
                // small steps build up until they cross the threshold.
                if (Math.abs(x - lastX) > 0.001 || Math.abs(y - lastY) > 0.001) {
                    correctKeystoning(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                }
                break;
        }
        // Any other action, such as ACTION_UP, is consumed with no effect.
        return true;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setListener(OnEditLocalVideoListener listener) {
        mListener = listener;
    }

    public final void correctKeystoning(float srcX, float srcY, float dstX, float dstY) {
        if (TextUtils.isEmpty(cameraId)) return;
        RoomInterface.getInstance().correctCameraKeystoning(cameraId, srcX, srcY, dstX, dstY);
    }

    /**
     * 开始/取消播放
     */
    public void setPlaying(boolean setPlay) {
        RoomUser localUser = RoomInterface.getInstance().getMySelf();
        // Nothing happens without a local user, a view or a camera id, so setCameraId must be
        // called before onStart for the preview to start.
        if (localUser != null && cameraView != null && !TextUtils.isEmpty(cameraId)) {
            if (setPlay) {
                RoomInterface.getInstance().startPlayLocalVideo(cameraId, cameraView, 2, 2);
            } else {
                RoomInterface.getInstance().stopPlayLocalVideo(cameraId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setPlaying(true);
    }

    @Override
    public void onStop() {
        // On removal the click handler has stopped the preview and the room plays the camera again.
        if (!isRemoving()) {
            setPlaying(false);
        }
        super.onStop();
    }

    public interface OnEditLocalVideoListener {
        void exitEditLocalVideo();
    }

}
