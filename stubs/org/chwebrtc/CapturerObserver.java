// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

public interface CapturerObserver {

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
