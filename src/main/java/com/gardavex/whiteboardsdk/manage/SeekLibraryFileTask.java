/*
 * Runnable that seeks the library file at path to position through RtcEngine; set both fields
 * before running.
 */
package com.gardavex.whiteboardsdk.manage;

import gardavex.rtc.RtcEngine;

public class SeekLibraryFileTask implements Runnable {
    public String path;
    public long position;

    @Override
    public void run() {
        RtcEngine.seekAVFileFromLibrary(path, position);
    }
}
