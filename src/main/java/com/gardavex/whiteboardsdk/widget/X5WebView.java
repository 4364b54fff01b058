package com.gardavex.whiteboardsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardavex.whiteboardsdk.net.HttpDnsInterceptUtils;

import java.util.Map;

/**
 * The web layer of the board, where dynamic PPT, H5 and key-config courseware run. Scripts are on
 * and local files may be opened (preloaded courseware is a file:// page); requests go through
 * HttpDnsInterceptUtils, which fetches the document hosts by their HttpDNS address.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                return HttpDnsInterceptUtils.shouldInterceptRequest(view.getContext(),
                        new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
                            @Override
                            public Uri getUrl() {
                                return request.getUrl();
                            }

                            @Override
                            public String getMethod() {
                                return request.getMethod();
                            }

                            @Override
                            public Map<String, String> getRequestHeaders() {
                                return request.getRequestHeaders();
                            }
                        });
            }
        });
    }

    /**
     * Lets what lies under the page show through it, as the media views of key-config courseware
     * do.
     */
    public void setWebViewTranslation() {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
