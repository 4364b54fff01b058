package com.gardavex.whiteboardsdk.manage;

import gardavex.rtc.RtcEngine;

public class GardaVexRoomManage$2 implements Runnable {

    @Override
    public void run() {
        // Leaves the current channel on whichever thread runs this task.
        RtcEngine.leaveChannel();
    }
}
