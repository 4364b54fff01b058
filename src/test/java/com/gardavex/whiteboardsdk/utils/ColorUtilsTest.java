package com.gardavex.whiteboardsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The color forms the board messages carry; the paint pad's names are the same conversions. */
public class ColorUtilsTest {

    @Test
    public void colorsBecomeTheirHexAndComponents() {
        assertEquals("#5AC9FA", ColorUtils.colorToHex(0xFF5AC9FA));
        assertEquals("#050A0B", ColorUtils.colorToHex(0x80050A0B));
        assertEquals("#505AC9FA", ColorUtils.argbToHex(80, 0x5A, 0xC9, 0xFA));
        assertEquals("#00000000", ColorUtils.toArgbString(0, 0, 0, 0));
        assertArrayEquals(new Integer[]{0x5A, 0xC9, 0xFA}, ColorUtils.colorToRgb(0xFF5AC9FA));
        assertArrayEquals(new Integer[]{255, 0, 1}, ColorUtils.toRgb(0x11FF0001));
    }
}
