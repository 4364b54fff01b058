package com.gardavex.whiteboardsdk.listener.sdk;

import com.gardavex.whiteboardsdk.model.DecompressBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;

/**
 * 文件下载状态
 */

public interface OnDownloadListener {

    /**
     * 开始下载文件
     */
    void onDownloadStart(ShareDoc docInfo);

    /**
     * 下载文件进度
     */
    void onDownloadProgress(String uuid, int progress);


    /**
     * 下载文件成功
     */
    void onDownloadFinish(ShareDoc docInfo);


    /**
     * 下载文件失败
     */
    void onDownloadFailed(String uuid,String message);


    /**
     * 解压完成
     */
    void onDecompressDone(String path ,DecompressBean docInfo);
}
