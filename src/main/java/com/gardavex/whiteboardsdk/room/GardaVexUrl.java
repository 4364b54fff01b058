/*
 * Builds absolute API URLs through a lazily created shared instance. hostEnum picks one of three
 * static host names, port picks the protocol, and buildUrl joins protocol, host, port and the
 * given path.
 */
package com.gardavex.whiteboardsdk.room;

import com.gardavex.whiteboardsdk.model.HostEnums;

public class GardaVexUrl {
    public static GardaVexUrl instance;

    public static String apiHost = "api.whiteboard-service.example";
    public static String demoHost = "api-demo.whiteboard-service.example";
    public static String releaseHost = "api-release.whiteboard-service.example";
    public HostEnums hostEnum = HostEnums.API;
    public String protocol = "https://";
    public int port = 443;

    public static GardaVexUrl getInstance() {
        if (instance == null) {
            synchronized (GardaVexUrl.class) {
                if (instance == null) {
                    instance = new GardaVexUrl();
                }
            }
        }
        return instance;
    }

    public String buildUrl(String url) {
        if (port == 80) {
            protocol = "http://";
        } else if (port == 443) {
            protocol = "https://";
        }
        String tmpUrl = protocol + getHost() + ":" + port + url;
        return tmpUrl;
    }

    public String getHost() {
        String host= "";
        // Any HostEnums value not listed here falls back to apiHost.
        switch (hostEnum) {
            case API:
                host = apiHost;
                break;
            case DEMO:
                host = demoHost;
                break;
            case RELEASE:
                host = releaseHost;
                break;
            default:
                host = apiHost;
                break;
        }
        return host;
    }

    public void setHostEnum(HostEnums hostEnum){
        this.hostEnum =hostEnum;
    }
}
