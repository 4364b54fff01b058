/*
 * Runnable that turns params into a JSON object string and sends it on channel with msgType
 * through RtcEngine; set the fields before run.
 */
package com.gardavex.whiteboardsdk.manage;

import gardavex.rtc.RtcEngine;

import java.util.Map;

import org.json.JSONObject;

public class SendChatMsgTask implements Runnable {
    public Map params;
    public String channel;
    public String msgType;

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject(params);
        RtcEngine.sendChatMsg(channel, msgType, jsonObject.toString());
    }
}
