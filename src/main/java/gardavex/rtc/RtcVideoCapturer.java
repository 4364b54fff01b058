/*
 * Wraps one camera capturer for a source id and relays its lifecycle to an RtcCapturerObserver.
 * The expected order is create, then init with a CameraVideoCapturer, then start, stop and finally
 * dispose. init builds a capture-thread texture helper on the renderer's shared EGL context and
 * registers this object as the capture observer. Each of these calls checks that it runs on the
 * main thread. Captured frames come back through onFrameCaptured, which reports the first frame,
 * size changes and every frame to the observer, while camera events are logged and errors are
 * turned into numeric codes. switchCamera asks the owning RtcVideoManager for a device facing the
 * other way.
 */
package gardavex.rtc;

import android.content.Context;

import org.chwebrtc.CameraVideoCapturer;
import org.chwebrtc.CapturerObserver;
import org.chwebrtc.Logging;
import org.chwebrtc.SurfaceTextureHelper;
import org.chwebrtc.ThreadUtils;
import org.chwebrtc.VideoCapturer;
import org.chwebrtc.VideoFrame;

public class RtcVideoCapturer implements CameraVideoCapturer.CameraSwitchHandler,
        CameraVideoCapturer.CameraEventsHandler, CapturerObserver {
    public static final String TAG = "RtcVideoCapturer";

    /**
     * Observer
     */
    public final RtcCapturerObserver mObserver;

    /**
     * Owner
     */
    public final RtcVideoManager mManager;

    /**
     * Source id
     */
    public final String mSourceId;

    /**
     * True if capturer can switch
     */
    public final boolean mEnableSwitch;

    /**
     * Capturer
     */
    public CameraVideoCapturer mCapturer;

    /**
     * Texture helper
     */
    public SurfaceTextureHelper mTexture;

    /**
     * 상태 : 시작 여부
     */
    public boolean mStarted = false;

    /**
     * Resolution
     */
    public int mLastWidth = -1;
    /**
     * Last reported rotated size, compared in onFrameCaptured. It is set from the first frame, so
     * no size-change event fires for that frame.
     */
    public int mLastHeight = -1;

    /**
     * 최초 프레임 수신 여부
     */
    public volatile boolean mFirstFrameCalled = false;

    /**
     * 전면 여부
     */
    public volatile boolean mIsFrontFacing;

    /**
     * Constructor
     */
    public RtcVideoCapturer(RtcCapturerObserver observer,
                            RtcVideoManager manager, String sourceId, boolean enableSwitch, boolean isFrontFacing) {
        // Save capturer observer
        mObserver = observer;

        // Save video manager
        mManager = manager;

        // Save source id
        mSourceId = (sourceId != null) ? sourceId : "";

        // Save enable switch
        mEnableSwitch = enableSwitch;

        // Save isFrontFacing
        mIsFrontFacing = isFrontFacing;
    }

    /**
     * Capturer 생성
     */
    public static RtcVideoCapturer create(RtcCapturerObserver observer, RtcVideoManager manager,
                                          String sourceId, boolean enableSwitch, boolean isFrontFacing) {
        ThreadUtils.checkIsOnMainThread();
        // Returns null instead of throwing when the observer or manager is missing, so callers
        // must check for null.
        if (observer == null || manager == null) return null;
        return new RtcVideoCapturer(observer, manager, sourceId, enableSwitch, isFrontFacing);
    }

    /**
     * Capturer 해제
     */
    public void dispose() {
        ThreadUtils.checkIsOnMainThread();

        // Does nothing unless both the capturer and the texture helper are set. After dispose both
        // are null, so init may run again.
        if (mCapturer == null || mTexture == null) return;

        mCapturer.dispose();
        mCapturer = null;
        mStarted = false;

        mTexture.dispose();
        mTexture = null;
    }

    /**
     * 소스 아이디
     */
    public String getSourceId() {
        return mSourceId;
    }

    /**
     * Capturer 초기화
     */
    public boolean init(Context context, CameraVideoCapturer capturer) {
        ThreadUtils.checkIsOnMainThread();
        if (context == null || capturer == null) return false;
        // Refuses a second init while a capturer or texture helper is still held; call dispose
        // first.
        if (mCapturer != null || mTexture != null) return false;

        // The helper's thread name carries the source id, for example CaptureThread-camera#1. The
        // helper uses the EGL context shared with RtcSurfaceViewRenderer.
        mTexture = SurfaceTextureHelper.create(
                "CaptureThread-" + mSourceId, RtcSurfaceViewRenderer.getEglBaseContext());
        if (mTexture == null) {
            return false;
        }

        // Initialize new camera capturer.
        capturer.initialize(mTexture, context, this);
        // Stored only after initialize has been called with this object as the capture observer,
        // which routes onCapturerStarted and onFrameCaptured here.
        mCapturer = capturer;

        return true;
    }

    /**
     * 전면 여부
     */
    public boolean isFrontFacing() {
        return mIsFrontFacing;
    }

    @Override
    public void onCameraClosed() {
        Logging.d(TAG, "onCameraClosed() [" + mSourceId + "]");
    }

    @Override
    public void onCameraDisconnected() {
        Logging.w(TAG, "onCameraDisconnected() [" + mSourceId + "]");
        // A disconnect is reported with category 3 and error type 3, the same pair an error
        // description containing CAMERA_IN_USE produces.
        mObserver.onCapturerError(this, mSourceId, 3, 3);
    }

    @Override
    public void onCameraError(String errorDescription) {
        Logging.w(TAG, "onCameraError(" + errorDescription + ") [" + mSourceId + "]");

        // The error type is chosen by substring and the first match wins: "without camera
        // permission" gives 2, "CAMERA_IN_USE" gives 3, "CAMERA_DISABLED" gives 4, and anything
        // else gives 1.
        int errorType = 1;
        if (errorDescription.contains("without camera permission")) {
            errorType = 2;
        } else if (errorDescription.contains("CAMERA_IN_USE")) {
            errorType = 3;
        } else if (errorDescription.contains("CAMERA_DISABLED")) {
            errorType = 4;
        }

        mObserver.onCapturerError(this, mSourceId, 3, errorType);
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        Logging.w(TAG, "onCameraFreezed() [" + mSourceId + "]");
        // A freeze is handled as an error, so its description goes through the same substring
        // mapping.
        onCameraError(errorDescription);
    }

    @Override
    public void onCameraOpening(String cameraName) {
        Logging.d(TAG, "onCameraOpening(" + cameraName + ") [" + mSourceId + "]");
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontFacing) {
        Logging.d(TAG, "onCameraSwitchDone(front : " + isFrontFacing + ") [" + mSourceId + "]");
        // Keeps the flag in step with the camera after a switch, so the next switchCamera picks
        // the opposite side.
        mIsFrontFacing = isFrontFacing;
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        Logging.w(TAG, "onCameraSwitchError(" + errorDescription + ") [" + mSourceId + "]");
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // Failed starts are neither logged nor reported to the observer.
        if (!success) return;

        Logging.d(TAG, "onCapturerStarted() [" + mSourceId + "]");
        mObserver.onCapturerStarted(this, mSourceId);
    }

    @Override
    public void onCapturerStopped() {
        Logging.d(TAG, "onCapturerStopped() [" + mSourceId + "]");
    }

    @Override
    public void onFirstFrameAvailable() {
        Logging.d(TAG, "onFirstFrameAvailable() [" + mSourceId + "]");
        // Clears the flag, so the next onFrameCaptured call treats its frame as a first frame and
        // reports it through onCapturerFirstFrame.
        mFirstFrameCalled = false;
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        if (videoFrame == null) return;

        // Update frame info
        final int currentWidth = videoFrame.getRotatedWidth();
        final int currentHeight = videoFrame.getRotatedHeight();
        Logging.v(TAG, "onFrameCaptured(w : " + currentWidth + ", h : " + currentHeight
                + ", r : " + videoFrame.getRotation() + ") [" + mSourceId + "]");

        // First frame detected
        if (!mFirstFrameCalled) {
            // The size is recorded here, so the size-change check below sees no change for the
            // same frame. For example, a first frame of 640x480 produces only
            // onCapturerFirstFrame, and a later 480x640 frame produces onCapturerFrameSize.
            mFirstFrameCalled = true;
            mLastWidth = currentWidth;
            mLastHeight = currentHeight;
            mObserver.onCapturerFirstFrame(this, mSourceId, currentWidth, currentHeight);
        }

        // Size changed
        if (currentWidth != mLastWidth || currentHeight != mLastHeight) {
            mLastWidth = currentWidth;
            mLastHeight = currentHeight;
            mObserver.onCapturerFrameSize(this, mSourceId, currentWidth, currentHeight);
        }

        // Give frame
        mObserver.onCapturerFrame(this, mSourceId, videoFrame);
    }

    /**
     * 시작
     */
    public void start(int width, int height, int fps) {
        ThreadUtils.checkIsOnMainThread();
        // Ignored before init or when already started, so a repeated start does not restart
        // capture with new parameters.
        if (mCapturer == null || mStarted) return;

        // Exceptions from startCapture are logged and not rethrown.
        try {
            mStarted = true;
            mCapturer.startCapture(width, height, fps);
        } catch (Exception e) {
            Logging.w(TAG, "Failed to start capturer [" + mSourceId + "]");
        }
    }

    /**
     * 정지
     */
    public void stop() {
        ThreadUtils.checkIsOnMainThread();
        // Ignored when not started. The flag is cleared before stopCapture, so a later start is
        // allowed again.
        if (mCapturer == null || !mStarted) return;

        try {
            mStarted = false;
            mCapturer.stopCapture();
        } catch (Exception e) {
            Logging.w(TAG, "Failed to stop capturer [" + mSourceId + "]");
        }
    }

    /**
     * Switch camera
     */
    public void switchCamera() {
        ThreadUtils.checkIsOnMainThread();
        // Switching needs an initialized, started capturer that was created with switching
        // enabled. RtcVideoManager enables switching only when multi-camera mode is off.
        if (mCapturer == null || !mEnableSwitch || !mStarted) return;
        // This holds an enumerator device name, not a camera#N id, and the name is what
        // switchCamera receives. null means no camera faces the other way.
        String nextSourceId = null;
        if(mIsFrontFacing)
        {
            nextSourceId = mManager.getPrimaryBackFacing();
        }
        else
        {
            nextSourceId = mManager.getPrimaryFrontFacing();
        }

        if (nextSourceId == null) return;

        try {
            // This object is the switch handler, so onCameraSwitchDone updates the facing flag.
            mCapturer.switchCamera(this, nextSourceId);
        } catch (Exception e) {
            Logging.w(TAG, "Failed to switch camera [" + mSourceId + "]");
        }
    }

    /**
     * Observer
     */
    public interface RtcCapturerObserver {
        /**
         * Every callback carries the capturer and its source id, so one observer can serve several
         * capturers. onCapturerStarted fires only after a successful start.
         */
        void onCapturerStarted(RtcVideoCapturer capturer, String sourceId);

        void onCapturerFirstFrame(RtcVideoCapturer capturer, String sourceId, int width, int height);

        void onCapturerFrameSize(RtcVideoCapturer capturer, String sourceId, int width, int height);

        void onCapturerFrame(RtcVideoCapturer capturer, String sourceId, VideoFrame videoFrame);

        /**
         * The category is always 3 from this class. errorType is 1 to 4 as chosen in
         * onCameraError, or 3 for a disconnect.
         */
        void onCapturerError(RtcVideoCapturer capturer, String sourceId, int category, int errorType);
    }
}
