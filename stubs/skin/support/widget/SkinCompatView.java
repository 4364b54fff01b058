// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain View: its look comes from the app's resources, so applySkin has nothing to re-read. */
public class SkinCompatView extends View implements SkinCompatSupportable {

    public SkinCompatView(Context context) {
        super(context);
    }

    public SkinCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
    }
}
