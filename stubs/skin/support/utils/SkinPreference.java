// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import skin.support.SkinCompatManager;

/** The chosen skin's name and strategy, in the app's shared preferences ("" and -1 when none). */
public class SkinPreference {
    private static final SkinPreference instance = new SkinPreference();

    public static SkinPreference getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return SkinCompatManager.getInstance().getContext().getSharedPreferences("skin_preference", Context.MODE_PRIVATE);
    }

    public String getSkinName() {
        return preferences().getString("skin_name", "");
    }

    public int getSkinStrategy() {
        return preferences().getInt("skin_strategy", -1);
    }

    public SkinPreference setSkinName(String skinName) {
        preferences().edit().putString("skin_name", skinName).apply();
        return this;
    }

    public SkinPreference setSkinStrategy(int strategy) {
        preferences().edit().putInt("skin_strategy", strategy).apply();
        return this;
    }
}
