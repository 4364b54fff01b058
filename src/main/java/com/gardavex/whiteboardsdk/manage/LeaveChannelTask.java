/*
 * Runnable wrapper that calls RtcEngine.leaveChannel each time it runs.
 */
package com.gardavex.whiteboardsdk.manage;

import gardavex.rtc.RtcEngine;

public class LeaveChannelTask implements Runnable {

    @Override
    public void run() {
        RtcEngine.leaveChannel();
    }
}
