package com.daldatia.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 语言切换: the room's texts follow the system language, so a room screen that hears of a new
 * locale closes; it is registered with the screen itself as the context.
 */
public class ReceiverLanguage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()) && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
