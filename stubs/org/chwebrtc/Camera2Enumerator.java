// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

import android.content.Context;

/** Reports no camera, and isSupported answers false so callers pick Camera1Enumerator. */
public class Camera2Enumerator implements CameraEnumerator {

    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[0];
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return null;
    }
}
