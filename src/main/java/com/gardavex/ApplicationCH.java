/*
 * Application entry point that sets up process-wide services. In attachBaseContext, before any
 * WebView is created, every process other than the main one gets its own WebView data directory
 * suffix, because from Android 9 separate processes cannot share one directory. onCreate then sets
 * up Bugly crash reporting with a WebView bridge that does nothing, the white board SDK and skin
 * support. Last, it starts a watchdog that ends the process when the build is debuggable or when a
 * debugger or tracer is found.
 */
package com.gardavex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.common.BuildVars;
import com.quabetra.theme.SDCardLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

import skin.support.SkinCompatManager;

/**
 * application
 * 应用的application,用于初始化各种公共初始化方案
 */
public class ApplicationCH extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        setupWebViewDataDirectory();
    }

    public final void setupWebViewDataDirectory() {
        // setDataDirectorySuffix exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);

            if (!"com.gardavex".equals(processName)) {
                // The main process keeps the default directory, and a null or empty process name
                // falls back to the suffix "ch".
                WebView.setDataDirectorySuffix(TextUtils.isEmpty(processName) ? "ch" : processName);
            }
        }
    }

    /**
     * Reads /proc/<pid>/status and returns true when the TracerPid line holds a non-zero value,
     * which means another process is tracing this one. For example, "TracerPid:\t0" splits into
     * two parts and parses to 0, so the result is false. Any read or parse error is printed and
     * the result is false.
     */
    public final boolean isTracerAttached() {
        final String STATUS_FILE = "/proc/%d/status";
        final String TRACER = "TracerPid";
        String statusPath = String.format(Locale.US, STATUS_FILE, Process.myPid());
        File statusFile = new File(statusPath);
        try {
            BufferedReader tracerReader = new BufferedReader(
                    new FileReader(statusFile));
            String line;
            while ((line = tracerReader.readLine()) != null) {
                if (line.contains(TRACER)) {
                    String[] strings = line.split(":");
                    if (strings.length == 2 && Integer.parseInt(strings[1].trim()) != 0) {
                        return true;
                    }
                }
            }
            tracerReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isDebuggable() {
        // FLAG_DEBUGGABLE reflects the manifest's debuggable setting for this build.
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), BuildVars.appKey, false);
        // Every method of this bridge is empty or returns null; it is only handed to
        // setJavascriptMonitor.
        CrashReport.WebViewInterface webViewInterface = new CrashReport.WebViewInterface() {
            @Override
            public void setJavaScriptEnabled(boolean b) {
            }

            @Override
            public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String s) {

            }

            @Override
            public CharSequence getContentDescription() {
                return null;
            }

            @Override
            public String getUrl() {
                return null;
            }

            @Override
            public void loadUrl(String s) {

            }
        };
        webViewInterface.setJavaScriptEnabled(false);
        CrashReport.setJavascriptMonitor(webViewInterface, true);
        GardaVexWhiteBoardKit.getInstance().init(getApplicationContext());
        // Skins are loaded through the SDCardLoader strategy, and the status bar color and window
        // background are left out of skinning.
        SkinCompatManager.withoutActivity(this) // 基础控件换肤初始化
                .addStrategy(new SDCardLoader())
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(false)
                .loadSkin();
        // Runs after the rest of the setup because it may end the process.
        startSafeGuard();
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; it returns
     * null for a null context or when nothing matches.
     */
    public final String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public final void startSafeGuard() {
        if (isDebuggable()) {
            // Debuggable builds exit at once, before the watchdog thread starts.
            System.exit(0);
        }
        // The watchdog polls every 300 ms and never stops; an interruption is printed and the loop
        // goes on.
        new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(300);
                    if (Debug.isDebuggerConnected()) {
                        System.exit(0);
                    }
                    if (isTracerAttached()) {
                        System.exit(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "SafeGuardThread").start();
        // One immediate tracer check on the calling thread, since the thread's first check happens
        // only after a 300 ms sleep.
        if (this.isTracerAttached()) {
            System.exit(0);
        }
    }
}
