// Stand-in for the maker's renamed WebRTC (org.chwebrtc), which isn't served: only what the app calls; renders and captures nothing.
package org.chwebrtc;

import android.content.Context;

public class ContextUtils {

    /** Nothing reads the context back, so it is only checked. */
    public static void initialize(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("Application context cannot be null");
        }
    }
}
