/*
 * execute finds the zip's URL on the first host and downloads it into the doc cache as fileId.zip.
 * On success it moves to the main thread, passes the listener a DecompressBean, and then asks the
 * room manager to unpack the zip into a folder named by the file id. The task keeps no state
 * besides doc and listener, so each execute starts a fresh download to the same path.
 */
package com.gardavex.whiteboardsdk.utils;

import com.gardavex.whiteboardsdk.listener.sdk.OnDownloadListener;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.DecompressBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.room.PreloadManage;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * Preloads a dynamic PPT or H5 document: downloads its preloading zip from the first document
 * host and has the engine unpack it. The engine's onDecompressFinished names the zip, which is
 * the task name PreloadManage.onDecompressDone looks for. The listener hears each result on the
 * main thread, as PreloadCommonTask's does.
 */
public class PreloadPPTAndH5Task {
    public ShareDoc doc;
    public OnDownloadListener listener;

    public PreloadPPTAndH5Task(ShareDoc doc, OnDownloadListener listener) {
        this.doc = doc;
        this.listener = listener;
    }

    public void execute() {
        final String fileId = doc.getFileId();
        String url = PreloadCommonTask.hostUrl(doc.getFileUrl());
        if (url == null) {
            PreloadCommonTask.fail(listener, fileId, "no document host");
            return;
        }
        final File zip = new File(PreloadManage.getInstance().getDocCacheDir(), fileId + ".zip");
        OkHttpUtil.getInstance().downloadFile(url, zip, new OkHttpUtil.DownLoadFileCallBack() {
            @Override
            public void onProgress(final long current, final long total) {
                // A total of zero or less means the size is unknown, and skipping it avoids
                // dividing by zero.
                if (total > 0) {
                    PreloadCommonTask.deliver(new Runnable() {
                        @Override
                        public void run() {
                            // Multiplying before dividing keeps integer precision: 512 of 2048
                            // bytes gives 51200 / 2048 = 25.
                            listener.onDownloadProgress(fileId, (int) (current * 100 / total));
                        }
                    });
                }
            }

            @Override
            public void onDownloadSuccess(Call call, final File file) {
                PreloadCommonTask.deliver(new Runnable() {
                    @Override
                    public void run() {
                        // The zip unpacks into the decompression folder under the file id.
                        String unzipDir = new File(PreloadManage.getInstance().getDecompressionDir(), fileId).getAbsolutePath();
                        // The bean is handed over before decompress starts, so the entry naming
                        // this zip exists before the engine reports it.
                        listener.onDecompressDone(file.getAbsolutePath(), new DecompressBean(file.getAbsolutePath(), unzipDir, doc));
                        GardaVexRoomManage.getInstance().decompress(file.getAbsolutePath(), unzipDir);
                    }
                });
            }

            @Override
            public void onDownloadFailure(Call call, File file, IOException e) {
                // A failed download reaches the listener on the main thread through the shared
                // fail helper.
                PreloadCommonTask.fail(listener, fileId, e.getMessage());
            }
        });
    }
}
