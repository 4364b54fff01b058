/*
 * Sends one local file to the room's file server as a multipart form post. Callers set the url,
 * the upload info and the listener, then call upload(). upload() reads the fields as they are at
 * that moment, so later changes affect only the next upload. OkHttpUtil queues the request.
 * Tools.parseJsonResponse parses the response, and only a "result" of 0 lets it through to the
 * listener.
 */
package com.daldatia.utils;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.utils.Tools;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 上传文件到房间文件服务器 (/ClientAPI/uploaddocument). The answer (with "swfpath") reaches the
 * listener on the main thread, after upload() has returned; a failed or unreadable answer reaches
 * it not at all.
 */
public class UploadFile {
    public String uploadUrl;
    public String filePath;
    public String serial;
    public String peerId;
    public String nickName;
    /**
     * 0: the file is not written into the room's document list (writedb), 1: it is.
     */
    public int type;
    public onUploadListener listener;

    public interface onUploadListener {
        void onUploadComplete(JSONObject result);
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUploadInfo(String filePath, String serial, String peerId, String nickName, int type) {
        this.filePath = filePath;
        this.serial = serial;
        this.peerId = peerId;
        this.nickName = nickName;
        this.type = type;
    }

    public void setOnUploadListener(onUploadListener listener) {
        this.listener = listener;
    }

    public void upload() {
        // filePath must be set before this call; a null path makes the File constructor throw.
        File file = new File(filePath);
        String name = file.getName();
        // Takes the text after the last dot: "photo.png" gives "png". With no dot, lastIndexOf
        // returns -1, so the suffix is the whole name.
        String suffix = name.substring(name.lastIndexOf(".") + 1);
        // The part's media type is always image/<suffix>, whatever the file holds. fileoldname
        // sends only the file name, while filename sends the full local path.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("filedata", name, RequestBody.create(MediaType.parse("image/" + suffix), file))
                .addFormDataPart("serial", serial)
                .addFormDataPart("userid", peerId)
                .addFormDataPart("sender", nickName)
                .addFormDataPart("conversion", "1")
                .addFormDataPart("isconversiondone", "0")
                .addFormDataPart("fileoldname", name)
                .addFormDataPart("filename", filePath)
                .addFormDataPart("filetype", suffix)
                .addFormDataPart("alluser", "1")
                .addFormDataPart("writedb", String.valueOf(type))
                .build();
        // The post is only queued here, so upload() returns before any answer arrives. The answer
        // or failure comes later through this callback.
        OkHttpUtil.getInstance().enqueuePostBody(uploadUrl, body, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                final JSONObject json = Tools.parseJsonResponse(response);
                // A missing result key counts as -1, so such an answer is dropped like any nonzero
                // result.
                if (json == null || json.optInt("result", -1) != 0) {
                    return;
                }
                // The listener field is read when the runnable runs, not now. A listener set or
                // cleared after upload() therefore decides who hears the answer.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUploadComplete(json);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
        });
    }
}
