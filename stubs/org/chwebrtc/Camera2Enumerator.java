// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

import android.content.Context;

/** Reports the one camera that Camera1Enumerator does; isSupported answers false so callers pick that one. */
public class Camera2Enumerator extends Camera1Enumerator {

    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
