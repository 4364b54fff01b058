// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.load;

import android.content.Context;

import java.io.File;

import skin.support.SkinCompatManager;

/** A strategy for skin files on storage: the skin is there when its path names a file. */
public abstract class SkinSDCardLoader implements SkinCompatManager.SkinLoaderStrategy {

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        String path = getSkinPath(context, skinName);
        return path != null && new File(path).isFile() ? skinName : null;
    }

    protected abstract String getSkinPath(Context context, String skinName);

    @Override
    public abstract int getType();
}
