/*
 * Draws incoming video frames onto a SurfaceView and guards initialization and release with one
 * lock, so repeated init calls do nothing and frames that arrive before init or after release are
 * dropped. The static EGL base is shared: RtcVideoCapturer builds its texture helper from
 * getEglBaseContext, so capture and rendering use the same EGL context. surfaceCreated triggers
 * the default init. onFrame tracks the last rotated size and rotation and tells the parent only
 * when they change.
 */
package gardavex.rtc;

import a.a.L;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import org.chwebrtc.EglBase;
import org.chwebrtc.RendererCommon;
import org.chwebrtc.SurfaceViewRenderer;
import org.chwebrtc.VideoFrame;

public class RtcSurfaceViewRenderer extends SurfaceViewRenderer implements SurfaceHolder.Callback {

    /**
     * Shared Eglbase context
     */
    public static final EglBase mEglBase = L.b();

    /**
     * Guarded by mLock. It is true between a successful init and release, and onFrame checks it
     * before forwarding any frame.
     */
    public boolean mInitialized = false;
    /**
     * These start at -1, so the first valid frame, whose width and height are positive, always
     * counts as a change.
     */
    public int mLastWidth = -1;
    public int mLastHeight = -1;
    public int mLastRotation = -1;
    public final Object mLock = new Object();

    public static EglBase.Context getEglBaseContext() {
        return mEglBase.getEglBaseContext();
    }

    /**
     * Constructor
     * @param context the context
     */
    public RtcSurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context the context
     * @param attrs attributeSet
     */
    public RtcSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(EglBase.Context context, RendererCommon.RendererEvents rendererEvents) {
        // Each init overload calls the parent only once until release clears the flag, so a second
        // call, such as one from a later surfaceCreated, is ignored.
        synchronized (mLock) {
            if (!mInitialized) {
                super.init(context, rendererEvents);
                mInitialized = true;
            }
        }
    }

    @Override
    public void init(EglBase.Context context, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (mLock) {
            if (!mInitialized) {
                super.init(context, rendererEvents, configAttributes, drawer);
                mInitialized = true;
            }
        }
    }

    /**
     * Initialization with default params
     */
    public void init() {
        synchronized (mLock) {
            if (!mInitialized) {
                // Uses the shared EGL context and no renderer events listener.
                super.init(mEglBase.getEglBaseContext(), null);
                mInitialized = true;
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (frame == null) return;

        final int currentWidth = frame.getRotatedWidth();
        final int currentHeight = frame.getRotatedHeight();
        final int currentRotation = frame.getRotation();
        // Drops frames with a non-positive size or with a rotation that is not a multiple of 90,
        // for example rotation 45.
        if (currentWidth <= 0 || currentHeight <= 0 || currentRotation % 90 != 0) {
            return;
        }

        // Check if resolution should be changed
        boolean shouldChangeResolution = false;
        synchronized (mLock) {
            if (!mInitialized) return;

            if (currentWidth != mLastWidth
                    || currentHeight != mLastHeight || currentRotation != mLastRotation) {
                mLastWidth = currentWidth;
                mLastHeight = currentHeight;
                mLastRotation = currentRotation;
                shouldChangeResolution = true;
            }
        }

        // Change frame resolutions.
        if (shouldChangeResolution) {
            // The parent is notified outside the lock. For example, 640x480 at rotation 0 followed
            // by 480x640 at rotation 90 triggers one notification, and identical frames after that
            // trigger none.
            super.onFrameResolutionChanged(currentWidth, currentHeight, currentRotation);
        }

        // update frame
        super.onFrame(frame);
    }

    @Override
    public void release() {
        synchronized (mLock) {
            if (mInitialized) {
                // onFrame reads this flag under the same lock, so it stops forwarding frames once
                // release runs, and a later init can initialize again.
                mInitialized = false;
                super.release();
            }
        }
    }

    public void setScalingType(boolean isContain) {
        // true fits the whole frame inside the view (aspect fit); false crops the frame to fill
        // the view (aspect fill).
        if (isContain) {
            super.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            super.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Initializes with the shared context before handing the surface to the parent.
        init();
        super.surfaceCreated(holder);
    }

    /**
     * Left empty and does not call the parent, so the parent class's surfaceChanged handling is
     * skipped.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
}
