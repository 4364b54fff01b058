package com.gardavex.whiteboardsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.listener.sdk.OnDownloadListener;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.room.PreloadManage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Preloads an image or PDF document page by page from the first document host, under the names
 * FileDownLoad uses, and files each page in PreloadManage's page map ("fileId-page"), where
 * WhiteBoard.loadPage finds it. As with an AsyncTask, the listener hears each result on the main
 * thread, after execute() has returned.
 */
public class PreloadCommonTask {
    public ShareDoc doc;
    public OnDownloadListener listener;

    public PreloadCommonTask(ShareDoc doc, OnDownloadListener listener) {
        this.doc = doc;
        this.listener = listener;
    }

    public void execute() {
        download(1);
    }

    /**
     * Posts a result for the listener to the main thread.
     */
    static void deliver(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    /**
     * The first document host with the scheme before path, or null while no host is known.
     */
    static String hostUrl(String path) {
        ArrayList<String> hosts = GardaVexRoomManage.getInstance().getWhiteBoardList();
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }
        return GardaVexRoomManage.getInstance().getScheme() + hosts.get(0) + "/" + path;
    }

    public void download(final int page) {
        final String fileId = doc.getFileId();
        if (page > doc.getPageNum()) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFinish(doc);
                }
            });
            return;
        }
        String swfPath = doc.getSwfPath();
        String name = swfPath.substring(swfPath.lastIndexOf('/') + 1);
        String suffix = TextUtils.isEmpty(doc.getCosPdfPath()) ? name.substring(name.lastIndexOf('.') + 1) : "pdf";
        String url = hostUrl(PreloadManage.getInstance().stripExtension(swfPath) + "-" + page + "." + suffix);
        if (url == null) {
            fail(listener, fileId, "no document host");
            return;
        }
        String cacheName = fileId + "-" + page + PreloadManage.getInstance().stripExtension(name) + "." + suffix;
        File file = new File(PreloadManage.getInstance().getDocCacheDir(), cacheName);
        OkHttpUtil.getInstance().downloadFile(url, file, new OkHttpUtil.DownLoadFileCallBack() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onDownloadSuccess(Call call, final File file) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        PreloadManage.getInstance().getPageUrls().put(fileId + "-" + page, file.getAbsolutePath());
                        listener.onDownloadProgress(fileId, page * 100 / doc.getPageNum());
                        download(page + 1);
                    }
                });
            }

            @Override
            public void onDownloadFailure(Call call, File file, IOException e) {
                fail(listener, fileId, e.getMessage());
            }
        });
    }

    static void fail(final OnDownloadListener listener, final String fileId, final String message) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(fileId, message);
            }
        });
    }
}
