/*
 * Lets a Tencent X5 WebView load GET resources from the known document CDN hosts through
 * HttpDns-resolved IPs. shouldInterceptRequest classifies the URL with getDnsType and opens it
 * through openRecursive. openRecursive swaps the host for a cached IP, sets the Host header, adds
 * an SNI socket factory and hostname verifier for HTTPS, and follows redirects itself by
 * recursion. The final connection is wrapped in a WebResourceResponse with status, reason and
 * headers; returning null at any point leaves the request to the WebView's own loading. The type
 * codes 1 and 3 are also used by DownloadUtil.resolveHostIp.
 */
package com.gardavex.whiteboardsdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDnsInterceptUtils {
    /**
     * Any 3xx status counts as a redirect, including 304.
     */
    public static boolean isRedirectCode(int responseCode) {
        return responseCode >= 300 && responseCode < 400;
    }

    /**
     * The match is case-sensitive on names containing Cookie, so cookie in lower case is not
     * found.
     */
    public static boolean hasCookie(Map<String, String> requestHeaders) {
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            if (entry.getKey().contains("Cookie")) {
                return true;
            }
        }
        return false;
    }

    /**
     * For text/html; charset=utf-8 the second segment is " charset=utf-8" and the result is utf-8;
     * only that second segment is examined, and the value is not trimmed.
     */
    public static String getCharset(String contentType) {

        if (contentType == null) {
            return null;
        }

        String[] split = contentType.split(";");

        if (split.length <= 1) {
            return null;
        }
        String charset = split[1];

        if (!charset.contains("=")) {
            return null;
        }
        int start = charset.indexOf("=");
        return charset.substring(start + 1);

    }

    /**
     * For text/html; charset=utf-8 this gives text/html; without a semicolon the whole string is
     * returned.
     */
    public static String getMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }

        String[] split = contentType.split(";");
        return split[0];
    }

    public static boolean isBinaryMime(String mimeType) {
        return mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video");
    }

    public static WebResourceResponse shouldInterceptRequest(Context context, WebResourceRequest request) {

        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();
        String url = request.getUrl().toString();

        // getDnsType returns -1 for an empty URL itself, so running it before the emptiness check
        // does no harm.
        int type = getDnsType(url);

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (type == -1) {
            return null;
        }

        // Only http or https GET requests are intercepted; other methods would need a request body
        // that this path never sends.
        boolean isIntercept = (scheme.equalsIgnoreCase("http") ||
                scheme.equalsIgnoreCase("https"))
                && method.equalsIgnoreCase("get");
        if (isIntercept) {
            URLConnection connection = null;
            try {

                // Null comes back when there is no cached IP, a redirect carries cookies or has no
                // Location, or any exception occurs.
                connection = openRecursive(url, headers, null, context, type);

                if (connection == null) {

                    return null;

                }

                String contentType = connection.getContentType();
                String mimeType = getMimeType(contentType);
                String charset = getCharset(contentType);

                // openRecursive only returns HttpURLConnection instances, so this cast holds.
                HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
                int statusCode = httpUrlConnection.getResponseCode();
                String message = httpUrlConnection.getResponseMessage();

                Set<String> keys = httpUrlConnection.getHeaderFields().keySet();


                // Without a MIME type the response cannot be built, so the connection is dropped
                // and the WebView fetches the resource itself.
                if (TextUtils.isEmpty(mimeType)) {
                    Log.e("HttpDnsInterceptUtils", "no MIME");
                    httpUrlConnection.disconnect();
                    return null;
                }
                if (TextUtils.isEmpty(charset)) {
                    //如果请求不包括charset信息，则之拦截二进制类文件（如图片、视频等），
                    if (!isBinaryMime(mimeType)) {
                        Log.e("HttpDnsInterceptUtils", "non binary resource for " + mimeType);
                        httpUrlConnection.disconnect();
                        return null;
                    }
                }


                // The live input stream is handed to the WebView, so the connection is not
                // disconnected on this path.
                WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, charset, httpUrlConnection.getInputStream());

                resourceResponse.setStatusCodeAndReasonPhrase(statusCode, message);

                // One value is kept per header name; HttpURLConnection.getHeaderField(name)
                // returns the last value when a header repeats.
                Map<String, String> responseHeaders = new HashMap<>();
                for (String key : keys) {
                    responseHeaders.put(key, httpUrlConnection.getHeaderField(key));
                }
                resourceResponse.setResponseHeaders(responseHeaders);
                return resourceResponse;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                if (connection != null) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }
        return null;
    }


    /**
     * Each hop looks up the IP again for its own host with the same type; the recursion ends at
     * the first non-3xx response or at a null return.
     */
    public static URLConnection openRecursive(String url, Map<String, String> headers, String referer, Context context, int type) {
        try {
            URL rUrl = new URL(url);
            String httpAddress = null;
            if (type == 1) {
                httpAddress = HttpdnsWSCacheUtil.getHostIp(rUrl.getHost(), context);

            }

            if (type == 3) {
                httpAddress = HttpdnsKSCacheUtil.getHostIp(rUrl.getHost(), context);
            }

            GardaVexRoomManage.getInstance().logMessage("load_dns", "recursiveRequest:" + "IP" + httpAddress);
            // No cached IP means the request cannot be redirected to an IP, so the caller falls
            // back to normal loading.
            if (httpAddress == null) {
                return null;
            }

            String host = rUrl.getHost();
            String newURL = url.replaceFirst(host, httpAddress);


            final URL rNewHost = new URL(newURL);
            HttpURLConnection connection = (HttpURLConnection) rNewHost.openConnection();


            // WebView headers are copied first so the Host value set next replaces any Host among
            // them.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }


            connection.setRequestProperty("Host", rUrl.getHost());

            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            // Automatic redirects are off so every Location goes through openRecursive and its IP
            // swap instead of being followed directly.
            connection.setInstanceFollowRedirects(false);

            if (connection instanceof HttpsURLConnection) {
                final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                // Types 1, 2 and 3 get the SNI socket factory and the custom verifier.
                if (type == 1 || type == 2 || type == 3) {
                    // The WebviewTlsSniSocketFactory is built from this connection, and the
                    // verifier below checks the certificate against the original name, because the
                    // URL host is now an IP.
                    httpsURLConnection.setSSLSocketFactory(new WebviewTlsSniSocketFactory((HttpsURLConnection) connection));
                    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // verify against the original Host header instead of the resolved IP
                            String host = httpsURLConnection.getRequestProperty("Host");
                            if (null == host) {
                                host = httpsURLConnection.getURL().getHost();
                            }
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                        }
                    });
                }
            }

            // getResponseCode sends the request and waits for the status line.
            int code = connection.getResponseCode();
            if (isRedirectCode(code)) {

                // A redirect on a request that carries cookies is not followed; null sends the
                // request back to the WebView.
                if (hasCookie(headers)) {
                    connection.disconnect();
                    return null;
                }
                String location = connection.getHeaderField("Location");
                // Checks the lowercase name as well when the first lookup finds nothing.
                if (location == null) {
                    location = connection.getHeaderField("location");
                }
                connection.disconnect();
                if (location != null) {
                    if (!(location.startsWith("http://") || location
                            .startsWith("https://"))) {
                        //某些时候会省略host，只返回后面的path.
                        URL origionUrl = new URL(url);
                        location = new URL(origionUrl, location).toString();
                    }
                } else {
                    return null;
                }
                Log.e("HttpDnsInterceptUtils", "code:" + code + "; location:" + location + "; path" + url);
                // The current URL is passed on as the referer of the next hop.
                return openRecursive(location, headers, url, context, type);
            } else {
                //redirect finish.
                Log.e("HttpDnsInterceptUtils", "redirect finish");
                // The returned connection already holds its response, so the caller can read
                // status and headers at once.
                return connection;
            }


        } catch (MalformedURLException e) {
            Log.w("HttpDnsInterceptUtils", "recursiveRequest MalformedURLException");

        } catch (IOException e) {
            Log.w("HttpDnsInterceptUtils", "recursiveRequest IOException");
        } catch (Exception e) {
            Log.w("HttpDnsInterceptUtils", "unknow exception");

        }
        // Every caught exception ends here and yields null, so errors never reach the WebView.
        return null;
    }

    /**
     * Returns 1 for hosts resolved through HttpdnsWSCacheUtil, 3 for hosts resolved
     * through HttpdnsKSCacheUtil, and -1 for all others.
     */
    public static int getDnsType(String url) {

        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        // A plain substring test on the whole URL, so the host name anywhere in the path or query
        // also matches.
        if (url.contains("doccdn-ws.example") || url.contains("doccdn-ws-demo.example")) {
            return 1;
        }

        if (url.contains("doccdn-ks.example") || url.contains("doccdn-ks-demo.example")) {
            return 3;
        }
        return -1;
    }
}
