package com.gardavex.whiteboardsdk.model;

/**
 * A preloaded zip waiting for the engine to unpack it: the task name is the zip's path, which the
 * engine reports back when it is done, and path is the folder it unpacks into.
 */
public class DecompressBean {
    public String taskName;
    public String path;
    public ShareDoc shareDoc;

    public DecompressBean(String taskName, String path, ShareDoc shareDoc) {
        this.taskName = taskName;
        this.path = path;
        this.shareDoc = shareDoc;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getPath() {
        return path;
    }

    public ShareDoc getShareDoc() {
        return shareDoc;
    }
}
