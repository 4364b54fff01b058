/*
 * Describes one chosen media file (name, type, path, size, duration, thumbnail URL and MD5) and
 * can hold the RtcSurfaceViewRenderer used to draw it as video. All fields are public and mirrored
 * by plain getters and setters, with no validation and no derived values.
 */
package com.gardavex.whiteboardsdk.model;

import gardavex.rtc.RtcSurfaceViewRenderer;

public class FileMediaBean {
    public String fileName;//文件名
    public String fileType;//文件类型(PDF或PPT等等)
    public long size;//文件大小，默认为0
    public long duration;  //  视频时长，默认为0
    public String filePath;//所选择媒体的文件路径
    public String thumbnailUrl;//视频截图的Url
    /**
     * Stores the renderer reference itself, so the renderer stays reachable for as long as this
     * bean is referenced.
     */
    public RtcSurfaceViewRenderer renderer;//视频渲染
    /**
     * Kept exactly as set; nothing here computes it from filePath or checks it against the file.
     */
    public String fileMd5;//文件Md5值

    public void setRenderer(RtcSurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public RtcSurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
