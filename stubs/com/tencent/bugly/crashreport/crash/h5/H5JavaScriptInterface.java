// Stand-in for Bugly's H5 crash interface (see com.tencent.bugly.crashreport.CrashReport): named by CrashReport.WebViewInterface only; nothing creates it.
package com.tencent.bugly.crashreport.crash.h5;

public class H5JavaScriptInterface {
}
