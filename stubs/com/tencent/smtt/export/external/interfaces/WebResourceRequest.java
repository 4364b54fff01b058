// Stand-in for the X5 browser core's request type (com.tencent.smtt), which isn't served: only the members the whiteboard reads.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
