package com.gardavex;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's process id for Process.myPid(), where Robolectric answers 0: ApplicationCH's guard
 * reads /proc/<pid>/status for a tracer, and /proc/0 does not exist, so the guard would watch
 * nothing. Set for every test and the start in robolectric.properties.
 */
@Implements(Process.class)
public class RealPid extends ShadowProcess {

    @Implementation
    protected static int myPid() {
        return (int) ProcessHandle.current().pid();
    }
}
