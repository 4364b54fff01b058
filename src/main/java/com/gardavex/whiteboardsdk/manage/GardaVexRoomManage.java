/*
 * Acts as a process-wide singleton in front of the static RtcEngine API for one whiteboard room.
 * init stores the context and room id, creates a main-looper Handler and starts the engine;
 * release tears this down and clears the singleton. Almost every media, message and file operation
 * is wrapped in a Runnable and routed through post. So engine calls run on the main thread once
 * init has set mainHandler, and inline on the caller's thread otherwise. fetchRoomFile is the only
 * network path: it hands the room file, or null on failure, to the registered listener.
 * getMovieDuration is the one call that waits for a main-thread result.
 */
package com.gardavex.whiteboardsdk.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.rtc.Structs;

import com.gardavex.whiteboardsdk.listener.sdk.OnWhiteBoardListener;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.room.GardaVexUrl;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务类
 */
public class GardaVexRoomManage {

    /**
     * Main-thread Handler shared by all instances. It is null before init and after release, and
     * while it is null post runs work inline on the caller's thread.
     */
    public static volatile Handler mainHandler;
    /**
     * Guards the clearing of mainHandler in release against a concurrent post that is about to use
     * it.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     * release sets it back to null so the next getInstance creates a fresh manager.
     */
    public static volatile GardaVexRoomManage instance = null;

    public String roomId;

    public Context context;
    public GardaVexWhiteManage whiteManage;
    public GardaVexUrl url;
    public OnWhiteBoardListener listener = null;

    public String userId = "";

    /**
     * Takes the whiteboard manager and URL singletons. roomId stays empty until init supplies the
     * channel id.
     */
    public GardaVexRoomManage() {
        this.whiteManage = GardaVexWhiteManage.getInstance();
        this.roomId = "";
        url = GardaVexUrl.getInstance();
    }

    /**
     * Double-checked locking on the class monitor (not on lock), so concurrent first callers share
     * one instance.
     */
    public static GardaVexRoomManage getInstance() {
        if (null == instance) {
            synchronized (GardaVexRoomManage.class) {
                if (null == instance) {
                    instance = new GardaVexRoomManage();
                }
            }
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The board id is the whiteboard manager's channel id; the result is null only when
     * whiteManage is null.
     */
    public final String getBoardId(){
        if (whiteManage != null){
            return whiteManage.getChannelId();
        }else {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public int getPort() {
        return url.port;
    }

    public String getScheme(){
        return url.port == 80 ? "http://" : "https://";
    }

    public String getWhiteBoardHost() {
        if (whiteManage != null) {
            return whiteManage.getDocAddr();
        }
        return "";
    }

    public String getServerUrl() {
        return url.getHost();
    }

    /**
     * 在主线程执行：当前不在主线程且Handler可用时投递到主线程，否则直接执行
     */
    public static void post(Runnable runnable) {
        // Runs inline when no handler is set or the caller is already on the main thread. This
        // keeps a main-thread caller such as getMovieDuration from waiting on a task queued behind
        // itself.
        if (mainHandler == null || Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // Re-checks under lock because release may null the handler after the first check. In
            // that case the runnable is not run at all.
            synchronized (lock) {
                if (mainHandler != null) {
                    mainHandler.post(runnable);
                }
            }
        }
    }

    public int logMessage(String tag, String message) {
        return RtcEngine.logMessage(2, message, tag, Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * 获取文档地址列表
     *
     * @return urls
     */
    public ArrayList<String> getWhiteBoardList() {
        // Returns null, not an empty list, when there is no whiteboard manager, so callers must
        // handle both.
        if (whiteManage != null) {
            return whiteManage.getPageUrls();
        }
        return null;
    }

    /**
     * 停止远端视频
     * @param uid uid
     */
    public void stopRemoteVideo(String uid) {
        // When posted from a background thread, this returns before the engine call happens. Tasks
        // posted to the same handler run in the order they were posted.
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.stopPlayingRemoteVideo(uid);
            }
        });
    }

    /**
     * 停止录制语音
     * @param audioPath audioPath
     */
    public void stopVoiceClipRecording(String audioPath) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.stopRecordingVoiceClip(audioPath);
            }
        });
    }

    /**
     * 停止媒体文件播放
     * @param path 文件地址
     */
    public void unplayFileFromLibrary(String path) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.unplayAVFileFromLibrary(path);
            }
        });
    }

    public void stopMovie(String url) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.stopPlayingMovie(url);
            }
        });
    }

    /**
     * Never returns null: a null or empty roomId yields an empty string.
     */
    public String getRoomId(){
        if(!TextUtils.isEmpty(this.roomId)){
            return roomId;
        }else {
            return "";
        }
    }

    public void playFileFromLibrary(String path, String extra) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.playAVFileFromLibrary(path, extra);
            }
        });
    }

    public long getMovieDuration(String url){
        // getMovieInfo fills info on whichever thread runs the task. duration is read only after
        // task.get returns.
        Structs.LocalMovieInfo info = new Structs.LocalMovieInfo();
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                RtcEngine.getMovieInfo(url, info);
            }
        }, null);
        // On the main thread, or with no handler, post runs the task inline, so get below returns
        // at once. From another thread, get blocks until the main looper runs the task.
        GardaVexRoomManage.post(task);
        // A FutureTask runs at most once, so this second run does nothing if post already ran the
        // task inline.
        if (mainHandler == null) {
            // post drops the task when release clears the handler first; run it here instead.
            task.run();
        }
        try {
            task.get();
        } catch (InterruptedException e) {
            // An interrupt restores the flag and falls through, returning whatever duration info
            // holds without waiting for the engine.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Exceptions thrown by the engine inside the task surface here as an unchecked
            // RuntimeException wrapping the original cause.
            throw new RuntimeException(e.getCause());
        }
        return info.duration;
    }

    /**
     * 获取互动文档信息
     * @param roomToken
     */
    public void fetchRoomFile(String roomToken){
        // Sends form field serial=roomToken to the getroomfile endpoint; the result arrives
        // asynchronously through the callback below.
        String url_str = url.buildUrl("/ClientAPI/getroomfile");
        Map<String, String> params = new HashMap<>();
        params.put("serial", roomToken);
        //定义请求信息
        OkHttpUtil.getInstance().enqueuePostForm(url_str, params, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports null data. Like every branch here, the listener and
                // enableFlush calls run on the main thread and only when a listener is registered.
                GardaVexRoomManage.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null){
                            listener.onWhiteBoardData(null);
                            whiteManage.enableFlush();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try{
                    if (response.isSuccessful()){
                        JSONObject jsonObj = Tools.parseResponse(response);
                        // A null parse result delivers nothing to the listener.
                        if (null != jsonObj) {
                            // A missing result field defaults to -1, so it is handled the same as
                            // an explicit -1.
                            int result = jsonObj.optInt("result", -1 );
                            // Result 0 without a roomfile key, or any result other than 0 and -1,
                            // delivers nothing and leaves enableFlush uncalled.
                            if(0 == result) {
                                if (jsonObj.has("roomfile")){
                                    // The roomfile value is passed on as-is, so the listener may
                                    // receive any JSON value type.
                                    Object roomfile = jsonObj.get("roomfile");
                                    GardaVexRoomManage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null){
                                                listener.onWhiteBoardData(roomfile);
                                                whiteManage.enableFlush();
                                            }
                                        }
                                    });
                                }
                            } else if(-1 == result) {
                                GardaVexRoomManage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null){
                                            listener.onWhiteBoardData(null);
                                            whiteManage.enableFlush();
                                        }
                                    }
                                });
                            }
                        }
                    }else {
                        // A non-2xx HTTP status is reported like a network failure, with null
                        // data.
                        GardaVexRoomManage.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null){
                                    listener.onWhiteBoardData(null);
                                    whiteManage.enableFlush();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A JSONException only prints a stack trace; the listener is not called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the listener for fetchRoomFile callbacks and forwards the same value, null included,
     * to the whiteboard manager.
     */
    public void setListener(OnWhiteBoardListener listener) {
        this.listener = listener;
        if (whiteManage != null) {
            whiteManage.setListener(listener);
        }
    }

    public void pauseMovie(String url, boolean pause) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.pausePlayingMovie(url, pause);
            }
        });
    }

    /**
     * Call this before relying on post to reach the main thread. The handler is bound to the
     * context's main looper, and roomId and context must be set before initEngine reads them.
     */
    public void init(Context context, String channelId, boolean useServer){
        mainHandler = new Handler(context.getMainLooper());
        this.roomId = channelId;
        this.context = context;
        initEngine(useServer);
    }

    /**
     * With useServer the engine receives a JSON config of the form {"server": host}; otherwise it
     * receives null. whiteManage is handed to the engine here and detached with removeListener2 in
     * release.
     */
    public final void initEngine(boolean useServer) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server", url.getHost());
            RtcEngine.initEngine2(context, whiteManage, useServer ? jsonObject.toString() : null, roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 释放资源
     */
    public void release() {

        // Detaches the whiteboard manager from the engine before releasing it.
        if (whiteManage != null) {
            RtcEngine.removeListener2(whiteManage);
            whiteManage.release();
        }

        // Cleared under lock, so a post in progress either posts before this point or sees null.
        synchronized (lock) {
            mainHandler = null;
        }

        // mainHandler is static, so even a new instance runs posted work inline until init is
        // called again.
        instance = null;
    }

    public void reportEvent(String event) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.eventReport(event);
            }
        });
    }

    /**
     * 发布信息
     * @param channelId channelId
     * @param message_id message_id
     * @param json_title json_title
     * @param json_content json_content
     * @param mute mute
     * @param category category
     * @param json_extra json_extra
     * @param method method
     */
    public void publishMessage(String message_id, String channelId, String category, String json_title, boolean mute, String json_content, String json_extra, String method) {
        // Arguments are reordered for the engine: channelId goes before message_id, and json_extra
        // before json_content.
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.pubMsg(channelId, message_id, category, json_title, json_extra, json_content, mute, method);
            }
        });
    }

    /**
     * 发布信息
     * @param channelId channelId
     * @param message_id message_id
     * @param json_title json_title
     * @param json_content json_content
     * @param mute mute
     * @param category category
     * @param json_extra json_extra
     */
    public void publishMessageNoExtra(String message_id, String channelId, String category, String json_title, boolean mute, String json_content, String json_extra) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                // Same as publishMessage, but with an empty method string.
                RtcEngine.pubMsg(channelId, message_id, category, json_title, json_extra, json_content, mute, "");
            }
        });
    }

    /**
     * 删除信息
     * @param message_id
     * @param channelId
     * @param category
     * @param jsonTitle
     */
    public void deleteMessage(String message_id, String channelId, String category, String jsonTitle) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                // The engine takes channelId first, then message_id, the reverse of this method's
                // parameters.
                RtcEngine.delMsg(channelId, message_id, category, jsonTitle);
            }
        });
    }

    /**
     * 解压zip
     * @param zipPath zip路径
     * @param unzipPath 要解压的路径
     */
    public void decompress(String zipPath, String unzipPath) {
        // When posted, this returns before decompression starts and gives callers no completion
        // signal.
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.decompress(zipPath, unzipPath);
            }
        });
    }

    /**
     * 开始录制语音
     * @param audioPath 录制文件保存地址
     * @param seconds   录制时长
     */
    public void startVoiceClipRecording(String audioPath, int seconds) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.startRecordingVoiceClip(audioPath, seconds, 0);
            }
        });
    }

    /**
     * 打开远端视频
     * @param uid uid
     * @param rtcSurfaceViewRenderer rtcSurfaceViewRenderer
     * @param width 宽
     * @param height 高
     */
    public void startRemoteVideo(String uid, RtcSurfaceViewRenderer rtcSurfaceViewRenderer, int width, int height) {
        // The renderer is captured and used later on the main thread, so it must stay usable until
        // the posted task runs.
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.startPlayingRemoteVideo(uid, rtcSurfaceViewRenderer, width, height);
            }
        });
    }

    /**
     * 播放文件
     * @param url 媒体文件路径
     * @param foreground 播放到前台
     * @param loopback 是否支持本地回路
     * @param video_enable 是否播放视频
     * @param vide_params 播放视频使用的View
     */
    public void startMovie(String url, boolean foreground, boolean loopback, boolean video_enable, RtcSurfaceViewRenderer vide_params) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.startPlayingMovie(url, foreground, loopback, video_enable, vide_params);
            }
        });
    }

    public void setMoviePosition(String url, long pos) {
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.setMoviePosition(url, pos);
            }
        });
    }

    public void pauseFileFromLibrary(String path, boolean pause){
        GardaVexRoomManage.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine.pauseAVFileFromLibrary(path, pause);
            }
        });
    }
}
