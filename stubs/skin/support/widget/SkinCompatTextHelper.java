// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text attributes stay as the app's resources set them; there is no skin to re-apply. */
public class SkinCompatTextHelper {

    public static SkinCompatTextHelper create(TextView view) {
        return new SkinCompatTextHelper();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
    }

    public void onSetTextAppearance(Context context, int resId) {
    }

    public void applySkin() {
    }
}
