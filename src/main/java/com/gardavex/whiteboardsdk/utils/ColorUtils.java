package com.gardavex.whiteboardsdk.utils;

import android.graphics.Color;

/**
 * Colors as the board messages carry them. BrushUtil and PaintPad name the same two conversions
 * differently: colorToRgb is toRgb and argbToHex is toArgbString.
 */
public class ColorUtils {

    /**
     * "#RRGGBB" in upper case, the alpha dropped, e.g. 0xFF5AC9FA gives "#5AC9FA".
     */
    public static String colorToHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * {red, green, blue}, each 0 to 255.
     */
    public static Integer[] colorToRgb(int color) {
        return new Integer[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    public static Integer[] toRgb(int color) {
        return colorToRgb(color);
    }

    /**
     * "#AARRGGBB" from components 0 to 255, e.g. (80, 90, 201, 250) gives "#505AC9FA".
     */
    public static String argbToHex(int alpha, int red, int green, int blue) {
        return String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
    }

    public static String toArgbString(int alpha, Integer red, Integer green, Integer blue) {
        return argbToHex(alpha, red, green, blue);
    }
}
