package com.quabetra.utils.toast;

import android.content.Context;
import android.widget.Toast;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;

/**
 * Toasts shown on the main looper: a call from another thread, such as a network callback, is
 * posted there.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastWithDuration(final Context context, final String message, final int duration) {
        MainThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
