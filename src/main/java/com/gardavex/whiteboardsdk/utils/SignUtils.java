package com.gardavex.whiteboardsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures: the lower-case hex MD5 of the parameters sorted by name as "k=v&k=v",
 * followed by whatever the call adds. The school platform checks them on its signed calls.
 */
public class SignUtils {

    public static String getSignature(Map<String, String> params) {
        return sign(params, "");
    }

    /**
     * Signs the form fields with the login key, the request time and the login token.
     */
    public static String getSign(Map<String, Object> params, String key, String time, String token) {
        return sign(params, key + time + token);
    }

    private static String sign(Map<String, ?> params, String suffix) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(suffix).toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
