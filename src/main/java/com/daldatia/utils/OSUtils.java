package com.daldatia.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor systems whose status bar icons are set through their own hooks.
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI,
        Flyme,
        Other
    }

    public static ROM_TYPE getRomType() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return ROM_TYPE.MIUI;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return ROM_TYPE.Flyme;
        }
        return ROM_TYPE.Other;
    }

    /**
     * Empty when the property is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
