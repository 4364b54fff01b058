package com.gardavex.whiteboardsdk.model;

/**
 * name() returns these lowercase, underscore-joined names exactly, so renaming a constant changes
 * that text.
 */
public enum EventType {
    courseware_load,//加载
    courseware_page,//同步翻页，同步页码
    courseware_line;//保存文档的线
}
