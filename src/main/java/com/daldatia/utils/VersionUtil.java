package com.daldatia.utils;

import android.os.Build;

/**
 * System version checks: translucent status from 4.4 (KitKat), status bar colour from 5.0
 * (Lollipop).
 */
public class VersionUtil {

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsTranslucentStatus() {
        return isAtLeastKitKat();
    }

    public static boolean supportsStatusBarColor() {
        return isAtLeastLollipop();
    }
}
