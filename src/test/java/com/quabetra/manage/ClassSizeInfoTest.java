package com.quabetra.manage;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classroom layout at mdpi (margin 3 px, edge margin 15 px) with 4:3 video items. */
@RunWith(RobolectricTestRunner.class)
public class ClassSizeInfoTest {

    private static List<Integer> layout(boolean isOne, int width, int height) {
        ClassSizeInfo size = new ClassSizeInfo();
        size.calculateLayout(RuntimeEnvironment.getApplication(), isOne, width, height, 4, 3, 0);
        return Arrays.asList(size.getVideoWidth(), size.getVideoHeight(), size.getPanelWidth(), size.getThumbHeight(),
                size.getSideItemWidth(), size.getSmallItemHeight(), size.getRightOffset(), size.getBigWidth(), size.getSmallWidth());
    }

    @Test
    public void screensWiderAndNarrowerThanSixteenByNineShareOneVideoBox() {
        for (int[] screen : new int[][]{{2400, 1080}, {1920, 1200}}) {
            // One-to-one: a 4:3 board two thirds of the box wide beside a column of two items.
            assertEquals(Arrays.asList(1920, 1080, 1278, 958, 639, 479, 0, 1440, 1080), layout(true, screen[0], screen[1]));
            // Many: seven items in a row over a centred 2:1 board.
            assertEquals(Arrays.asList(1920, 1080, 1702, 851, 265, 198, 109, 1920, 960), layout(false, screen[0], screen[1]));
        }
    }
}
