/*
 * Static feature switches read from one configuration string. Each hasFlagN method is true only
 * when configString has a character at zero-based index N and that character is '1'. A null, empty
 * or too-short string makes the flag false, so callers need no null or length check of their own.
 */
package com.ralvovo.manage;

import android.text.TextUtils;

/**
 * 根据房间配置字符串中指定位置是否为'1'判断对应功能开关
 */
public class RoomControler {

    /**
     * Starts empty, so every flag reports false until a string is assigned.
     */
    public static String configString = "";

    public static boolean hasFlag148(){
        // The length test guards charAt: with 149 characters index 148 exists, but with 148 it
        // does not, and the result is false without reading it.
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 148 && RoomControler.configString.charAt(148) == '1';
    }

    public static boolean hasFlag23(){
        // Example: a 24-character string ending in '1' makes this true, and any other character at
        // index 23 makes it false.
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 23 && RoomControler.configString.charAt(23) == '1';
    }

    public static boolean hasFlag122(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 122 && RoomControler.configString.charAt(122) == '1';
    }

    public static boolean hasFlag81(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 81 && RoomControler.configString.charAt(81) == '1';
    }

    public static boolean hasFlag119(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 119 && RoomControler.configString.charAt(119) == '1';
    }

    public static boolean hasFlag150(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 150 && RoomControler.configString.charAt(150) == '1';
    }

    public static boolean hasFlag137(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 137 && RoomControler.configString.charAt(137) == '1';
    }

    public static boolean hasFlag201(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 201 && RoomControler.configString.charAt(201) == '1';
    }

    public static boolean hasFlag102(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 102 && RoomControler.configString.charAt(102) == '1';
    }

    public static boolean hasFlag202(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 202 && RoomControler.configString.charAt(202) == '1';
    }

    public static boolean hasFlag151(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 151 && RoomControler.configString.charAt(151) == '1';
    }

    public static boolean hasFlag204(){
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 204 && RoomControler.configString.charAt(204) == '1';
    }

    public static boolean hasFlag38() {
        // Reads index 38, so a string of exactly 38 characters is too short and yields false.
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 38 && RoomControler.configString.charAt(38) == '1';
    }

    public static boolean hasFlag79() {
        // Same pattern for index 79; a true result needs at least 80 characters.
        return !TextUtils.isEmpty(RoomControler.configString) &&
                RoomControler.configString.length() > 79 && RoomControler.configString.charAt(79) == '1';
    }

}
