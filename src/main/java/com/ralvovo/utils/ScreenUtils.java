/*
 * Holds a lazily created shared instance that converts units and measures the screen through a
 * stored activity. It also keeps a status bar height that callers set and read. Measurements
 * return zeros until setActivity supplies an activity, and the navigation bar height comes from
 * comparing two size queries.
 */
package com.ralvovo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static ScreenUtils instance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int barHeight;

    /**
     * 获取导航栏高度
     *
     * @return
     */
    public int getNavigationBarHeight() {
        // Real metrics cover the whole display while plain metrics leave out system decorations,
        // so the difference is taken as the bar height; for example 2400 minus 2280 gives 120.
        int sourceHeight = getRealScreenSize()[1];
        int displayHeight = getScreenSize()[1];
        return sourceHeight - displayHeight;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public int getBarHeight() {
        // Returns only what setBarHeight stored, 0 by default; nothing here measures it.
        return barHeight;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * 单位转换
     *
     * @param dipValue dp
     * @return px
     */
    public int dpToPx(float dipValue) {
        // With no activity the scale is 0, so every input returns 0; with density 3, 10 dp gives
        // (int) 30.5 = 30.
        float scale = activity != null ? activity.getResources().getDisplayMetrics().density : 0;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取屏幕分辨率
     */
    public int[] getRealScreenSize() {
        int[] size = new int[]{0, 0};
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(localDisplayMetrics);
            size[0] = localDisplayMetrics.widthPixels;
            size[1] = localDisplayMetrics.heightPixels;
        }
        return size;
    }

    /**
     * 获取屏幕分辨率
     */
    public int[] getScreenSize() {
        int[] size = new int[]{0, 0};
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            size[0] = localDisplayMetrics.widthPixels;
            size[1] = localDisplayMetrics.heightPixels;
        }
        return size;
    }
}
