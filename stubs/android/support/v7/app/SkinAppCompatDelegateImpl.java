// Stand-in for Android-skin-support's AppCompat delegate (skin-support-appcompat), which isn't served: the plain AppCompat delegate, one per activity.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinAppCompatDelegateImpl {

    private static final Map<Context, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    /** The activity's delegate, made on the first call and the same on every later one. */
    public static AppCompatDelegate get(Context context, AppCompatCallback callback) {
        synchronized (DELEGATES) {
            AppCompatDelegate delegate = DELEGATES.get(context);
            if (delegate == null) {
                delegate = AppCompatDelegate.create((Activity) context, callback);
                DELEGATES.put(context, delegate);
            }
            return delegate;
        }
    }
}
