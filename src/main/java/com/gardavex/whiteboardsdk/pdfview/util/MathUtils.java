package com.gardavex.whiteboardsdk.pdfview.util;

public class MathUtils {

    /**
     * Float to int conversion
     *
     * @param val float to be converted to integer
     * @return int value of supplied float (rounded down)
     * @see #ceilToInt(float)
     */
    public static int floorToInt(float val) {
        // The cast truncates toward zero, so shifting the value above zero first turns truncation
        // into floor. For example, -1.5 + 16384 = 16382.5 → 16382 → -2. This holds only for val
        // above -16384.
        return ((int) (val + 16384.0)) - 16384;
    }

    /**
     * Float to int conversion
     *
     * @param val float to be converted to integer
     * @return int value of supplied float (rounded up)
     * @see #floorToInt(float)
     */
    public static int ceilToInt(float val) {
        // Adding just under 16385 rounds any fractional part up, e.g. 2.1 → 16387.1 → 3. An exact
        // 2.0 gives 16386.999… → 2.
        return ((int) (val + 16384.999999999996)) - 16384;
    }

    /**
     * @param x1 input
     * @param x2 input
     * @return the lowest value in the pair (x1, x2)
     */
    public static float min(float x1, float x2) {
        return x1 > x2 ? x2 : x1;
    }

    /**
     * @param x1 input
     * @param x2 input
     * @return the highest value in the pair (x1, x2)
     */
    public static float max(float x1, float x2) {
        return x1 < x2 ? x2 : x1;
    }

    /**
     * @param x        input
     * @param minValue minimum possible value
     * @param maxValue maximum possible value
     * @return x constrained to the range minValue-maxValue
     */
    public static float clamp(float x, float minValue, float maxValue) {
        if (x <= minValue)
            return minValue;
        else if (x >= maxValue)
            return maxValue;
        else
            return x;
    }
}
