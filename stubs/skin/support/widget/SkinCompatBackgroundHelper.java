// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.widget;

import android.util.AttributeSet;
import android.view.View;

/** The background stays as the app's resources set it; there is no skin to re-apply. */
public class SkinCompatBackgroundHelper {

    public SkinCompatBackgroundHelper(View view) {
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
    }

    public void onSetBackgroundResource(int resId) {
    }

    public void applySkin() {
    }
}
