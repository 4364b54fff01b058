// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import skin.support.utils.SkinPreference;

/**
 * Keeps the application context, the loader strategies by type and (through SkinPreference) the
 * chosen skin. Loading a skin asks its strategy whether the skin is there and records the answer.
 */
public class SkinCompatManager {
    private static SkinCompatManager instance;
    private final Context context;
    private final Map<Integer, SkinLoaderStrategy> strategies = new HashMap<>();

    public interface SkinLoaderListener {
        void onSuccess();

        void onFailed(String errMsg);
    }

    public interface SkinLoaderStrategy {
        /** The skin's name when the skin is there, else null. */
        String loadSkinInBackground(Context context, String skinName);

        int getType();
    }

    private SkinCompatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Called from the application's onCreate; getInstance answers from then on. */
    public static SkinCompatManager withoutActivity(Application application) {
        instance = new SkinCompatManager(application);
        return instance;
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        strategies.put(strategy.getType(), strategy);
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** Loads the skin saved in SkinPreference. */
    public SkinCompatManager loadSkin() {
        SkinPreference preference = SkinPreference.getInstance();
        return loadSkin(preference.getSkinName(), null, preference.getSkinStrategy());
    }

    /** An empty name or an unknown strategy restores the app's own look. */
    public SkinCompatManager loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        SkinLoaderStrategy loader = strategies.get(strategy);
        String loaded = TextUtils.isEmpty(skinName) || loader == null ? null : loader.loadSkinInBackground(context, skinName);
        SkinPreference.getInstance().setSkinName(loaded == null ? "" : loaded);
        SkinPreference.getInstance().setSkinStrategy(loaded == null ? -1 : strategy);
        if (listener != null) {
            if (loaded != null) {
                listener.onSuccess();
            } else {
                listener.onFailed("skin not found: " + skinName);
            }
        }
        return this;
    }
}
