package com.gardavex.whiteboardsdk.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves work onto the main (UI) thread: it runs at once when the caller is already there, else it
 * is posted to the main looper.
 */
public class MainThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
