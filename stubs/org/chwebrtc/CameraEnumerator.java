// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

public interface CameraEnumerator {

    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
