/*
 * Skin loader whose type is Integer.MAX_VALUE, the strategy ThemeManager passes for downloaded
 * skins; it maps a skin name to its file in the skins folder.
 */
package com.quabetra.theme;

import android.content.Context;

import java.io.File;

import skin.support.load.SkinSDCardLoader;

public class SDCardLoader extends SkinSDCardLoader {

    @Override
    public int getType() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getSkinPath(Context context, String skinName) {
        File skinFile = ThemeUtils.getSkinFile(skinName);
        return skinFile.getAbsolutePath();
    }
}
