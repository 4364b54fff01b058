/*
 * Colors the status bar and sets its icon contrast for the running Android version. On API 21 and
 * up the window draws the bar itself and setStatusBarLightMode picks dark or light icons, using
 * the system flag from API 23 and the MIUI or Flyme hidden flags through reflection on 21 and 22.
 * On API 19 and 20 a colored view the height of the status bar is added to the decor view, and the
 * content is padded down beneath it. Reflection failures are logged and ignored, leaving the bar
 * unchanged.
 */
package com.daldatia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldatia.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * This id marks the added bar view so later calls find and reuse it instead of adding another.
     */
    public static final int fakeStatusBarViewId = R.id.fake_status_bar_view;

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // The height comes from the platform's status_bar_height dimension. It is 0 if that
            // resource is missing or the lookup throws.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setMiuiStatusBarDarkMode(Window window, boolean darkMode) {
        try {
            Class clazz = window.getClass();
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The flag value is read from the vendor class, then passed as both value and mask to
            // setExtraFlags. True sets that bit and false clears it, without touching other extra
            // flags.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A darkColor of true asks for dark icons. Below API 21, and on 21 and 22 with any ROM type
     * other than MIUI or Flyme, nothing changes.
     */
    public static void setStatusBarLightMode(Window window, boolean darkColor) {
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= Build.VERSION_CODES.M) {
            //从Android 6.0开始，Google终于在SDK中提供了以下功能，用于修改状态栏颜色，前提是状态栏背景为白色。
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (darkColor) {
                // The light-status-bar flag gives dark icons. The other visibility bits are kept
                // because the current value is edited, not replaced.
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        } else if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            //Android 5.x 通过厂商接口设置状态栏图标颜色
            switch (OSUtils.getRomType()) {
                case MIUI:
                    setMiuiStatusBarDarkMode(window, darkColor);
                    break;
                case Flyme:
                    setFlymeStatusBarDarkMode(window, darkColor);
                    break;
            }
        }

    }

    public static void setContextStatusBarColor(Context context, @ColorInt int colorOn5x) {
        if (context instanceof Activity) {
            setWindowStatusBarColor(((Activity) context).getWindow(), colorOn5x);
        }
    }

    public static void setWindowStatusBarColor(@NonNull Window window, @ColorInt int colorOn5x) {
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when the window draws its system bar
            // backgrounds. The translucent flags are cleared because they would override the
            // color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // This call replaces all visibility flags and clears any earlier light-status-bar
            // flag. The icon contrast below is therefore set from a known state.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(colorOn5x);//状态栏背景色
            // Icons turn dark only on a background of luminance 0.5 or more.
            setStatusBarLightMode(window, !isDarkColor(colorOn5x));
        } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
            // Blending halfway with fully transparent black halves alpha and every color channel,
            // e.g. opaque white 0xFFFFFFFF becomes about 0x7F7F7F7F. The color then shows as a
            // half-transparent, darker shade over the translucent bar.
            int alphaBlendedColor = ColorUtils.blendARGB(0x00000000, colorOn5x, 0.5f);
            addFakeStatusBarView(window, alphaBlendedColor, false);
        }
    }


    //4.4版本的设置方式
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void addFakeStatusBarView(@NonNull Window window, @ColorInt int targetStatusBarColor, boolean useTranslucent) {
        Context context = window.getContext();
        // 生成一个状态栏大小的矩形
        // 添加 statusBarView 到布局中
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        // With useTranslucent false, the content is pushed down by the bar height so the added
        // view does not cover it.
        int paddingTopInTranslucentMode = useTranslucent ?
                0 : getStatusBarHeight(context);
        if (contentView != null)
            contentView.setPadding(0, paddingTopInTranslucentMode, 0, 0);

        View mStatusBarView = decorView.findViewById(fakeStatusBarViewId);
        // An existing bar view is recolored and shown again, so repeated calls never stack views.
        if (mStatusBarView != null) {
            mStatusBarView.setBackgroundColor(targetStatusBarColor);
            if (mStatusBarView.getVisibility() == View.GONE) {
                mStatusBarView.setVisibility(View.VISIBLE);
            }
        } else {
            mStatusBarView = new View(context);
            // The view is full width and exactly the status bar height, placed at the top of the
            // decor FrameLayout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
            mStatusBarView.setLayoutParams(params);
            mStatusBarView.setBackgroundColor(targetStatusBarColor);
            mStatusBarView.setId(fakeStatusBarViewId);
            decorView.addView(mStatusBarView);
        }
    }

    public static void setFlymeStatusBarDarkMode(Window window, boolean darkMode) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is a static field, so it is read with a null target. meizuFlags is
                // edited on the window's attributes and written back with setAttributes so the
                // window applies the change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean isDarkColor(@ColorInt int color) {
        // Luminance runs from 0 to 1, so black (0) counts as dark and white (1) as light.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

}
