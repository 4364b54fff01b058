/*
 * Splits colon-separated strings, returning the parts only when there are exactly two or three,
 * else null.
 */
package com.daldatia.utils;

public class ToolFun {
    /**
     * For example, "a:b" gives [a, b], while "a:" gives null because split drops trailing empty
     * parts.
     */
    public static String[] splitKeyValue(String keyValue) {
        if (keyValue != null) {
            String[] kv = keyValue.split(":");
            if (kv != null && kv.length == 2) return kv;
        }
        return null;
    }
    public static String[] splitThreePartString(String threeValue) {
        if (threeValue != null) {
            String[] threeElement = threeValue.split(":");
            if (threeElement != null && threeElement.length == 3) return threeElement;
        }
        return null;
    }
}
