/*
 * Wraps one shared OkHttpClient for synchronous GET, asynchronous GET, form, raw-body and JSON
 * POSTs, and file downloads. The client checks server certificates against the platform trust
 * store and hostnames with the platform default verifier, and an interceptor adds the serial and
 * app-id headers from the room manager to every request. Asynchronous methods pass the OkHttp Call
 * and Response straight to a ResponseCallBack on OkHttp's worker thread, so callbacks run off the
 * main thread and the callback consumes the response body.
 */
package com.gardavex.whiteboardsdk.net;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtil {
    public OkHttpClient client;
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Published through double-checked locking in getInstance; volatile keeps other threads from
     * seeing a partly built instance.
     */
    public static volatile OkHttpUtil instance;
    /**
     * Zero-length array used only as the monitor for creating the singleton.
     */
    public static final byte[] lock = new byte[0];
    /**
     * Field initializers run before the constructor body, so this is ready when the constructor
     * passes it to createSslSocketFactory and sslSocketFactory; it only delegates server checks to
     * the system trust manager.
     */
    public X509TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            // 交由系统默认的证书校验
            MyX509TrustManager.systemTrustManager().checkServerTrusted(arg0, arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public static OkHttpUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OkHttpUtil();
                }
            }
        }
        return instance;
    }

    public OkHttpUtil() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write timeouts are 100 seconds and connect is 60; OkHttp applies the read
        // timeout to each socket read, not to a whole download.
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        // The trust manager given here must be the one the SSLContext was initialized with; both
        // come from the trustManager field.
        builder.sslSocketFactory(createSslSocketFactory(), trustManager);

        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });

        // An application interceptor, so its headers are added once per call, before OkHttp
        // handles redirects and retries.
        builder.addInterceptor(new HttpHeaderInterceptor());

        client = builder.build();

    }

    /**
     * Blocks the calling thread, so it must not run on the Android main thread; it returns null
     * when the call fails with an IOException, and otherwise the caller owns the Response and must
     * close it.
     */
    public Response executeGet(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().get().url(url);
        addHeaders(headers, builder);
        Request request = builder.build();
        Call call = client.newCall(request);
        Response execute = null;
        try {
            execute = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return execute;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * headers may be null or empty; callBack must be non-null, as it is called from OkHttp's
     * worker thread for both outcomes.
     */
    public void enqueueGet(final String url, Map<String, String> headers, final ResponseCallBack callBack) {
        Request.Builder builder = new Request.Builder().get().url(url);
        addHeaders(headers, builder);
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResponse(call, response);
            }
        });
    }

    /**
     * The body comes from buildFormBody, so a null or empty map posts an empty form.
     */
    public void enqueuePostForm(final String url, Map<String, String> params, final ResponseCallBack callBack) {
        RequestBody requestBody = buildFormBody(params);
        Request request = new Request.Builder()
                .post(requestBody)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResponse(call, response);
            }
        });
    }

    /**
     * Streams the body into file, truncating any earlier content first, and reports progress after
     * each chunk; success ends in onDownloadSuccess, while a non-2xx code or an I/O error ends in
     * onDownloadFailure.
     */
    public void downloadFile(final String url, final File file, final DownLoadFileCallBack callBack) {
        Request request = new Request.Builder().get().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            // Held as fields of the callback so the finally block can close whatever was opened.
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;

            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onDownloadFailure(call, file, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response != null) {
                    //获取当前下载数
                    int current = 0;
                    try {
                        // A non-2xx code closes the response and throws, so it is reported through
                        // the IOException handler below rather than as a success.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response.code());
                        }
                        //获取根据length 获取文件总长度
                        long total = response.body().contentLength();
                        inputStream = response.body().byteStream();
                        randomAccessFile = new RandomAccessFile(file, "rw");
                        randomAccessFile.setLength(0);
                        byte[] buffer = new byte[2048];
                        int len = 0;

                        while ((len = inputStream.read(buffer)) != -1) {
                            // current is cumulative: with the 2048-byte buffer, reads of 2048,
                            // 2048 and 904 bytes report 2048, 4096 and 5000.
                            current += len;
                            randomAccessFile.write(buffer, 0, len);
                            //下载进度
                            callBack.onProgress(current, total);
                        }
                        response.body().close();
                        // Called only after the whole body has been written; the file is closed
                        // afterwards in finally.
                        callBack.onDownloadSuccess(call, file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        callBack.onDownloadFailure(call, file, e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onDownloadFailure(call, file, e);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * 将Map自动解析成如 a=1&b=2&c=3 的格式
     * 并自动进行UTF8编码
     */
    public void enqueuePostFormWithHeaders(final String url, Map<String, String> params, Map<String, String> headers, final ResponseCallBack callBack) {
        RequestBody requestBody = buildFormBody(params);
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .url(url);
        addHeaders(headers, builder);
        // Set after addHeaders because header replaces an earlier value of the same name, so a
        // Content-Type in headers never overrides the form type.
        builder.header("Content-Type", "application/x-www-form-urlencoded");
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResponse(call, response);
            }
        });
    }


    /**
     * body   发送body参数
     */

    public void enqueuePostBody(final String url, RequestBody formBody, final ResponseCallBack callBack) {
        RequestBody requestBody = null;

        if (formBody == null) {
            try {
                throw new IOException("requestBody is not NULL");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        requestBody = formBody;

        Request request = new Request.Builder()
                .post(requestBody)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResponse(call, response);
            }
        });
    }

    public void enqueuePostJson(String url, JSONObject json, Map<String, String> headers, final ResponseCallBack callBack) {
        // A null json posts an empty string with the JSON media type rather than failing.
        RequestBody body = RequestBody.create(jsonType, json != null ? json.toString() : "");
        Request.Builder builder = new Request.Builder()
                .post(body)
                .url(url);
        addHeaders(headers, builder);
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResponse(call, response);
            }
        });
    }

    /**
     * Adds entries in the map's iteration order, and a null or empty map yields a form with no
     * fields.
     */
    public final RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            if (params.size() > 0) {
                for (Object key : params.keySet()) {
                    String keyStr = key.toString();
                    builder.add(keyStr, params.get(keyStr));
                }
            }
        }
        return builder.build();
    }

    public SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new X509TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }

        return ssfFactory;
    }

    /**
     * Uses header, which replaces any value already set under the same name; a null or empty map
     * leaves the builder unchanged, and the builder is returned for chaining.
     */
    public static Request.Builder addHeaders(Map<String, String> headers, Request.Builder builder) {
        if (headers != null && !headers.isEmpty()) {
            if (headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * Both methods run on OkHttp's worker thread, and onResponse also receives non-2xx responses,
     * which the implementation must check.
     */
    public interface ResponseCallBack {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, Response response);
    }

    /**
     * Methods are called from OkHttp's worker thread, and onProgress fires once per chunk read.
     */
    public interface DownLoadFileCallBack {
        void onProgress(long current, long total);

        void onDownloadSuccess(Call call, File file);

        void onDownloadFailure(Call call, File file, IOException e);
    }

    /**
     * Reads the room manager singleton on each request, so the header values reflect its state
     * when the request is sent, not when the client was built.
     */
    class HttpHeaderInterceptor implements Interceptor {
        public HttpHeaderInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request originalRequest = chain.request();
            //拼接参数
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .header("serial", GardaVexRoomManage.getInstance().getWhiteBoardHost())
                    .header("app-id", GardaVexRoomManage.getInstance().getRoomId());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }
}
