// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** Colours and drawables from the app's own resources. */
public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
