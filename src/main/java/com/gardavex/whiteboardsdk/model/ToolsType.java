package com.gardavex.whiteboardsdk.model;

/*
主要用于标识白板的操作事件
 */
public enum ToolsType {
    /**
     * The constant is used as spelled, so name() yields "defaule".
     */
    defaule,//默认

    select,//选择

    markerPen,//马克笔
    nitePen,//钢笔
    line,//直线
    arrowLine,//箭头
    text,//文本

    eraser,//橡皮
    rectangle_hollow,//长方形（空心）
    rectangle_solid,//长方形（实心）
    circle_hollow,//圆形（空心）
    circle_solid,//圆形（实心）
}
