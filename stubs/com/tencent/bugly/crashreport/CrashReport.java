// Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport), which sends reports to the maker's service that these machines must never reach: only what ApplicationCH calls; records and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;

public class CrashReport {

    /** The web view that the H5 crash monitor would attach to. */
    public interface WebViewInterface {
        String getUrl();

        void setJavaScriptEnabled(boolean enabled);

        void loadUrl(String url);

        void addJavascriptInterface(H5JavaScriptInterface jsInterface, String name);

        CharSequence getContentDescription();
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    /** Attaches no monitor: returns false, as for a page that can't be watched. */
    public static boolean setJavascriptMonitor(WebViewInterface webView, boolean autoInject) {
        return false;
    }
}
