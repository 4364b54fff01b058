package com.gardavex.whiteboardsdk.listener.sdk;

/**
 * 下载或解压文件
 */
public interface OnUnCompressOrDownloadListener {
}
