// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

import android.graphics.Bitmap;

public class EglRenderer {

    /** Receives rendered frames as bitmaps; the stand-in renderers never deliver any. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
