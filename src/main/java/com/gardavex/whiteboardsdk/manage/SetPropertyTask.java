/*
 * Runnable that turns properties into a JSON object string and passes it, with section and key, to
 * RtcEngine.setProperty; set the fields before run.
 */
package com.gardavex.whiteboardsdk.manage;

import gardavex.rtc.RtcEngine;

import java.util.HashMap;

import org.json.JSONObject;

public class SetPropertyTask implements Runnable {
    public HashMap properties;
    public String section;
    public String key;

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject(properties);
        RtcEngine.setProperty(section, key, jsonObject.toString());
    }
}
