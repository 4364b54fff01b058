/*
 * Holds build-wide settings: the app key, three backend hosts with their check-in and flower URLs,
 * and the room service paths. Each getter reads envMode at call time to pick the API, pre-release
 * or demo variant; any value other than 100 or 101 falls to the demo branch. Calling setEnvMode
 * changes what later calls return.
 */
package com.daldatia.common;

import com.gardavex.whiteboardsdk.model.HostEnums;
import com.quabetra.utils.Tools;

public class BuildVars {

    public static String buildNumber = "2022122900";

    // 100: api环境, 101: 预备环境, 其他: demo环境
    public static int envMode = 100;

    public static String protocol = "https://";

    public static String appKey = "YOUR_APP_KEY";

    public static String apiHost = "api.classroom.example"; // api环境域名

    /**
     * These final URLs are concatenated once, when the class initialises, from protocol and the
     * host fields as they are then. Reassigning apiHost, releaseHost, demoHost or protocol later
     * changes what getApiHost returns, but not these URLs.
     */
    public static final String apiCheckInUrl = protocol + apiHost + "/ara-room-api/room/user_check_in";// api环境签到

    public static final String apiSendFlowersUrl = protocol + apiHost + "/ara-room-api/room/send_flowers";// api环境鲜花

    public static String releaseHost = "api-release.classroom.example"; // 预备环境域名

    public static final String releaseCheckInUrl = protocol + releaseHost + "/ara-room-api/room/user_check_in";// 预备环境签到

    // 预备环境鲜花
    public static final String releaseSendFlowersUrl = protocol + releaseHost + "/ara-room-api/room/send_flowers";

    public static String demoHost = "api-demo.classroom.example"; // demo环境域名

    public static final String demoCheckInUrl = protocol + demoHost + "/ara-room-api/room/user_check_in";// demo环境签到

    // demo环境鲜花
    public static final String demoSendFlowersUrl = protocol + demoHost + "/ara-room-api/room/send_flowers";

    /**
     * These hold only the path after the host and begin with a slash, so joining protocol, host
     * and path needs no extra separator.
     */
    public static String userListPath = "/ara-room-api/room/user_list";

    public static String sendGiftPath = "/ClientAPI/sendgift"; //发送礼物路径

    public static String getGiftInfoPath = "/ClientAPI/getgiftinfo"; //获取礼物信息路径

    public static String uploadDocumentPath = "/ClientAPI/uploaddocument"; //上传文档

    public static String roomStartPath = "/ClientAPI/roomstart"; //开始

    public static String roomOverPath = "/ClientAPI/roomover"; //结束

    public static String simplifyAnswerPath = "/ClientAPI/simplifyAnswer";

    public static String checkRoomPath = "/ClientAPI/checkroom"; //检查房间

    /**
     * Takes effect on the next getter call; URLs already handed out are not updated.
     */
    public static void setEnvMode(int mode) {
        envMode = mode;
    }

    /**
     * Java matches case labels regardless of where default sits. So 100 gives API, 101 gives
     * RELEASE, and every other value, negatives included, gives DEMO.
     */
    public static HostEnums getHostEnum() {
        switch (envMode) {
            default:
                return HostEnums.DEMO;
            case 101:
                return HostEnums.RELEASE;
            case 100:
                return HostEnums.API;
        }
    }

    /**
     * Uses the same mapping as getHostEnum: after setEnvMode(101) this returns
     * releaseSendFlowersUrl, and after setEnvMode(7) it returns the demo URL.
     */
    public static String getSendFlowersUrl() {
        switch (envMode) {
            default:
                return demoSendFlowersUrl;
            case 101:
                return releaseSendFlowersUrl;
            case 100:
                return apiSendFlowersUrl;
        }
    }

    public static String getCheckInUrl() {
        switch (envMode) {
            default:
                return demoCheckInUrl;
            case 101:
                return releaseCheckInUrl;
            case 100:
                return apiCheckInUrl;
        }
    }

    /**
     * Unlike the final URLs, this returns the host field's current value, so a reassigned host
     * shows up here.
     */
    public static String getApiHost() {
        switch (envMode) {
            default:
                return demoHost;
            case 101:
                return releaseHost;
            case 100:
                return apiHost;
        }
    }

    public static String getPolicyUrl() {
        // Switching on a String calls its hashCode, so a null language code here would throw
        // NullPointerException.
        String language = Tools.getLanguageCode();
        switch (language) {
            case "ch":
            case "tw":
            case "en":
                return "https://www.classroom.example/agreement/policy/";
            default:
                return "https://www.classroom.example/agreement/policy/";
        }
    }

    public static String getTermsUrl() {
        String language = Tools.getLanguageCode();
        switch (language) {
            // The default label shares its branch with the listed codes, so every language code
            // reaches the one return.
            default:
            case "ch":
            case "tw":
            case "en":
                return "https://www.classroom.example/agreement/terms/";
        }
    }

    public static int getEnvMode() {
        return envMode;
    }
}
