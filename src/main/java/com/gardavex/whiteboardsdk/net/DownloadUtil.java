/*
 * Downloads one URL into a local file through the shared OkHttp client. When a cached HttpDns IP
 * exists for the host, the request goes to that IP and the original name is kept in the Host
 * header. download cancels any call still held in the call field, builds the request with help
 * from resolveHostIp, and enqueues it. The response body then overwrites the target file from
 * offset zero, and OnDownloadListener is called on OkHttp's callback thread; failures of a call
 * that was cancelled are not reported.
 */
package com.gardavex.whiteboardsdk.net;

import android.content.Context;

import com.gardavex.whiteboardsdk.model.ShareDoc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {


    /**
     * Holds the most recent call so the next download can cancel it, which means one instance runs
     * at most one download at a time.
     */
    public Call call;

    public OkHttpClient client;
    public DownloadUtil() {
        client = OkHttpUtil.getInstance().getClient();
    }

    public void download(final String url, final File file, final String tag, final ShareDoc doc, final Context context, final OnDownloadListener listener) {
        if (call != null) {
            call.cancel();
        }

        // Null means the URL is not one of the HttpDns CDN hosts, no cached IP was found, or
        // parsing threw, and the URL is then requested unchanged.
        final String httpAddress = resolveHostIp(url, context);
        Request request = null;
        if (httpAddress == null) {
            request = new Request.Builder().url(url).build();
        } else {
            try {
                URL rUrl = new URL(url);
                String host = rUrl.getHost();

                String newURL = url.replaceFirst(host, httpAddress);

                // The Host header carries the original name so the server behind the IP still sees
                // the intended virtual host.
                final Request.Builder rNewHost = new Request.Builder()
                        .url(newURL)
                        .addHeader("Host", host);
                request = rNewHost.build();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the URL could not be parsed; the method returns without any listener
        // call, although the earlier call was already cancelled above.
        if (request == null) {
            return;
        }
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancel from a newer download also ends here, and it must not look like a
                // download error.
                if (!call.isCanceled()) {
                    listener.onDownloadError(e, tag, doc);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                RandomAccessFile rf = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is thrown so it takes the same error path as I/O failures,
                    // and the file is never opened for it.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    rf = new RandomAccessFile(file, "rw");
                    // Seeking to zero and truncating to zero stops a shorter new download from
                    // keeping trailing bytes of an older file at the same path.
                    rf.seek(0);
                    rf.setLength(0);
                    int length2 = 2048;
                    byte[] buffer = new byte[length2];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        rf.write(buffer, 0, len);
                    }

                    // Runs on the OkHttp worker thread before the finally block closes the
                    // streams, so receivers must not expect UI-thread access.
                    listener.onDownloadSuccess(tag, file, doc);
                } catch (Exception e) {
                    // Both branches below report the same error, so a non-cancelled failure
                    // produces exactly one onDownloadError.
                    if (!call.isCanceled()) {
                        // errors caused by a closed stream are reported as well
                        if (e.toString().contains("closed")) {
                            listener.onDownloadError(e, tag, doc);
                            return;
                        }
                        listener.onDownloadError(e, tag, doc);
                    }
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (rf != null)
                            rf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Looks up a cached HttpDns IP for the url's host, or returns null if none applies.
     */
    public final String resolveHostIp(String url, Context context) {
        String hostIp = null;
        try {
            URL rUrl = new URL(url);
            // Only types 1 and 3 map to a cache lookup; every other type leaves hostIp null.
            int type = HttpDnsInterceptUtils.getDnsType(url);
            if (type == 1) {
                hostIp = HttpdnsWSCacheUtil.getHostIp(rUrl.getHost(), context);
            } else if (type == 3) {
                hostIp = HttpdnsKSCacheUtil.getHostIp(rUrl.getHost(), context);
            }
            return hostIp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callbacks arrive on OkHttp's background thread; tag and doc are echoed back from the
     * download call.
     */
    public interface OnDownloadListener {


        void onDownloadSuccess(String tag, File file, ShareDoc doc);

        void onDownloadError(Exception msg, String tag, ShareDoc doc);
    }
}
