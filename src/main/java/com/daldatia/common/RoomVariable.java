/*
 * Keeps the current room session's connection and user settings in static fields shared by the
 * whole process. applyParams fills them from a map of launch parameters, and buildUrl and
 * buildUrlWithPort join protocol, host and a path. reset and release clear the fields. getInstance
 * only hands out an object through which these instance methods act on the shared static state.
 */
package com.daldatia.common;

import java.util.HashMap;
import java.util.Map;

public class RoomVariable {

    public static String clientType;

    public static String param = "";

    public static String domain = "";

    public static int userRole = 2;

    public static String token = "";

    public static String protocol = "https://";

    public static String host = "";

    public static int port = 443;

    public static String serial;

    public static String password = "";

    public static String userId = "";

    public static String nickname = "";

    public static int mode = 1;

    public static HashMap<String, Object> extras = new HashMap<>();

    public static RoomVariable instance = null;

    public static int connectState;

    /**
     * The lock on the class object ensures that concurrent first calls create only one instance.
     * Since every field is static, any instance sees the same values.
     */
    public static RoomVariable getInstance() {
        synchronized (RoomVariable.class) {
            if (instance == null) {
                instance = new RoomVariable();
            }
            return instance;
        }
    }

    /**
     * Nulling instance does not discard any state, because the fields are static; the reset call
     * before it is what clears the values.
     */
    public void release() {
        reset();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Some values differ from the declared starting values: port becomes 80 instead of 443, and
     * clientType becomes empty. protocol, token, mode and connectState are left as they are.
     */
    public void reset() {
        clientType = "";
        param = "";
        domain = "";
        userRole = 2;
        host = "";
        port = 80;
        password = "";
        userId = "";
        nickname = "";
        serial = "";
        extras.clear();
    }

    public String buildUrl(String path) {
        return protocol + host + path;
    }

    /**
     * The port is always inserted, so with the default 443 the result carries an explicit host:443
     * before the path.
     */
    public String buildUrlWithPort(String path) {
        return protocol + host + ":" + port + path;
    }

    public void applyParams(Map<String, Object> params) {
        // A missing key or a non-String value yields an empty string, since instanceof is false
        // for null. clientType alone falls back to "2" instead.
        host = params.get("host") instanceof String ? (String) params.get("host") : "";
        serial = params.get("serial") instanceof String ? (String) params.get("serial") : "";
        nickname = params.get("nickname") instanceof String ? (String) params.get("nickname") : "";
        userId = params.get("userid") instanceof String ? (String) params.get("userid") : "";
        password = params.get("password") instanceof String ? (String) params.get("password") : "";
        param = params.get("param") instanceof String ? (String) params.get("param") : "";
        domain = params.get("domain") instanceof String ? (String) params.get("domain") : "";
        clientType = params.get("clientType") instanceof String ? (String) params.get("clientType") : "2";
        // userrole is replaced only when it is an Integer or a string of digits; any other value
        // keeps the previous role. A digit string too large for int makes Integer.parseInt throw
        // NumberFormatException.
        if (params.get("userrole") instanceof Integer) {
            userRole = (Integer) params.get("userrole");
        } else if (params.get("userrole") instanceof String && ((String) params.get("userrole")).matches("[0-9]+")) {
            userRole = Integer.parseInt((String) params.get("userrole"));
        }
        // The same rule applies to port: an absent or invalid port keeps its previous value.
        if (params.containsKey("port")) {
            if (params.get("port") instanceof Integer) {
                port = (Integer) params.get("port");
            } else if (params.get("port") instanceof String && ((String) params.get("port")).matches("[0-9]+")) {
                port = Integer.parseInt((String) params.get("port"));
            }
        }
        // 根据端口选择协议
        if (port == 80) {
            protocol = "http://";
        } else if (port == 443) {
            protocol = "https://";
        }
    }
}
