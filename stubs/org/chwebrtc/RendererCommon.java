// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

public class RendererCommon {

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }

    /** Renderer callbacks; nothing in the app implements any. */
    public interface RendererEvents {
    }

    /** A GL drawer handle; nothing in the app implements any. */
    public interface GlDrawer {
    }
}
