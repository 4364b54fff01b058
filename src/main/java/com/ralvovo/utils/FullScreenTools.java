/*
 * Detects a display cutout through three vendor-specific probes: one system feature flag and two
 * reflective calls into vendor utility classes present only on some devices. Each probe answers
 * false when its feature or class is absent.
 */
package com.ralvovo.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class FullScreenTools {
    //判断OPPO手机是否有刘海屏
    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //判断华为手机是否有刘海屏
    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        // Any failure, such as the class or method not existing, leaves ret false; Exceptions
        // print a stack trace, and other Throwables are swallowed silently.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The static method is invoked with the class object as receiver, which reflection
            // ignores for static methods.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {

        }
        return ret;
    }

    //通过FtFeature判断手机是否有刘海屏
    public static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes a fixed feature flag to the static isFeatureSupport; failures are handled as
            // in hasHuaweiNotch.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {

        }
        return ret;
    }
}
