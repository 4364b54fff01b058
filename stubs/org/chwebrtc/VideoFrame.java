// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

/** A frame with a size and a rotation only: it carries no pixels. */
public class VideoFrame {
    private final int width;
    private final int height;
    private final int rotation;

    public VideoFrame(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        return (rotation % 180 == 0) ? width : height;
    }

    public int getRotatedHeight() {
        return (rotation % 180 == 0) ? height : width;
    }

    /** There is no pixel buffer to keep alive, so retain and release do nothing. */
    public void retain() {
    }

    public void release() {
    }
}
