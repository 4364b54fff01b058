/*
 * Makes two asynchronous HTTP calls through the OkHttpUtil singleton. The first uploads a voice
 * file as a multipart form to the room server; the second asks a user-center endpoint for a
 * live-room ID with a signed JSON body. Each result reaches its own listener from the OkHttp
 * callback. uploadVoice reports only success, while fetchLiveRoomId reports an empty room ID for
 * each failure it detects.
 */
package com.gardavex.whiteboardsdk.net;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.SignUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public HttpUtils() {
    }

    /**
     * A missing file returns at once, and the listener is never called.
     */
    public void uploadVoice(final File file, final String tag, final long duration, final OnUploadListener listener) {
        if (!FileUtils.isFileExists(file))
            return;

        // Base URL is scheme plus server address and port taken from the room manager, e.g. scheme
        // + host + ":" + port + "/ClientAPI/voice_file".
        String urlHead = GardaVexRoomManage.getInstance().getScheme() +
                GardaVexRoomManage.getInstance().getServerUrl() + ":" +
                GardaVexRoomManage.getInstance().getPort();
        String url = urlHead + "/ClientAPI/voice_file";

        RequestBody bodies = RequestBody.create(MediaType.parse("multipart/form-data"), file);//创建RequestBody，表单提交文件
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("voice", file.getName(), bodies)
                .build();

        OkHttpUtil.getInstance().enqueuePostBody(url, requestBody, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                if (listener == null) {
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    JSONObject res = new JSONObject(body.string());
                    // A non-zero code is dropped silently, so the caller gets no callback for a
                    // rejected upload.
                    if (res.optInt("code") != 0) {
                        return;
                    }
                    String url = res.optString("url");
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    listener.onUploaded(file, tag, duration, url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Network failures are ignored, so the upload listener only ever hears of success.
            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    public void fetchLiveRoomId(final String name, final String appId, final String secret,
                                final String token, final ShareDoc doc, final boolean rtc, final boolean upload,
                                final OnGetAppIdListener listener) {
        // Seconds since the epoch, obtained by dividing milliseconds by 1000, e.g. 12345678 ms
        // gives "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        HashMap<String, String> params = new HashMap<>();
        params.put("schoolId", doc.getSchoolId());
        params.put("name", name);
        params.put("appId", appId);
        params.put("secret", secret);
        params.put("timestamp", timestamp);

        // The signature covers these five parameters; the JSON body below carries the same values
        // plus the signature.
        String signature = SignUtils.getSignature(params);

        JSONObject json = new JSONObject();
        try {
            json.put("schoolId", doc.getSchoolId());
            json.put("name", name);
            json.put("appId", appId);
            json.put("secret", secret);
            json.put("timestamp", timestamp);
            json.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        // The token travels as the Access-Client-Id header, not in the body.
        headers.put("Access-Client-Id", token);

        OkHttpUtil.getInstance().enqueuePostJson("https://ucenter.example/api/sdk/liveroom", json, headers, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                if (listener == null) {
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        // An empty room ID tells the listener the request failed; doc, rtc and
                        // upload are echoed back unchanged.
                        listener.onAppIdResult(doc, rtc, upload, "");
                        return;
                    }
                    JSONObject res = new JSONObject(body.string());
                    if (res.optInt("code") != 0) {
                        listener.onAppIdResult(doc, rtc, upload, "");
                        return;
                    }
                    JSONObject data = res.optJSONObject("data");
                    if (data == null) {
                        listener.onAppIdResult(doc, rtc, upload, "");
                        return;
                    }
                    String liveRoomId = data.optString("liveroom_id");
                    listener.onAppIdResult(doc, rtc, upload, liveRoomId);
                } catch (Exception ex) {
                    // A body that is not valid JSON lands here and produces no callback at all.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener == null) {
                    return;
                }
                // Network failure is reported the same way as a bad response, with an empty room
                // ID.
                listener.onAppIdResult(doc, rtc, upload, "");
            }
        });
    }

    public interface OnUploadListener {
        void onUploaded(final File file, final String tag, final long duration, final String fullUrl);
    }

    /**
     * roomId is the liveroom_id from the response data, or an empty string on failure.
     */
    public interface OnGetAppIdListener {
        void onAppIdResult(ShareDoc doc, boolean rtc, boolean upload, String roomId);
    }
}
