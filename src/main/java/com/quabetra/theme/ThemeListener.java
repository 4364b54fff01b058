/*
 * Callbacks for the theme code: one after a skin is requested, one for a downloaded image or null,
 * and one for the custom room, background and whiteboard options.
 */
package com.quabetra.theme;

import android.graphics.drawable.Drawable;

public interface ThemeListener {
    interface CHSkinLoadImageListener {
        void onImageLoaded(Drawable drawable);
    }

    interface CHSkinCustomOptionListener {
        void onSkinCustomOption(int mobileRoomFillType, String mobileRoomFillValue, int backgroundType, String backgroundValue, int whiteboardType, String whiteboardValue, String whiteboardSecondValue);
    }

    void onThemeChanged();
}
