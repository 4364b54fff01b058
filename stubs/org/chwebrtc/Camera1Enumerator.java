// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

/** Reports one front camera, a stand-in for the device: its capturer opens, starts and stops, and captures nothing. */
public class Camera1Enumerator implements CameraEnumerator {

    private static final String DEVICE = "Camera 0, Facing front";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{DEVICE};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return DEVICE.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!DEVICE.equals(deviceName)) {
            return null;
        }
        return new CameraVideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper surfaceTextureHelper, android.content.Context context,
                    CapturerObserver capturerObserver) {
            }

            @Override
            public void startCapture(int width, int height, int framerate) {
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public void dispose() {
            }

            @Override
            public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
        };
    }
}
