// Stand-in for the X5 browser core's response type (com.tencent.smtt), which isn't served: the system WebView's response, so a WebView client can return it as it is.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
