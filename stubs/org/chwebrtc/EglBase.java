// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

/** Instances come from a.a.L.b(); no EGL context is ever created. */
public interface EglBase {

    /** An opaque handle shared by renderers and capturers. */
    interface Context {
    }

    Context getEglBaseContext();
}
