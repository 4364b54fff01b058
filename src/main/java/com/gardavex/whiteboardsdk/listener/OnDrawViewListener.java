package com.gardavex.whiteboardsdk.listener;

public interface OnDrawViewListener {
    /**
     * 当前画笔属性
     *
     * @param isDrawType true:画笔 false:橡皮檫
     */
    void setDrawEnabled(boolean isDrawType);

    /**
     * 橡皮檫
     *
     * @param isEraseType true:橡皮檫 false:画笔
     */
    void setEraseEnabled(boolean isEraseType);

    /**
     * 选择画笔
     *
     * @param isSelectType true:选择 false:画笔
     */
    void setSelectEnabled(boolean isSelectType);

    /**
     * 文字画笔
     *
     * @param isTextType true:文字采用 false:画笔
     */
    void setTextEnabled(boolean isTextType);

    /**
     * 图形画笔
     *
     * @param isGraphType true:图形画笔 false:画笔
     */
    void setShapeEnabled(boolean isGraphType);

    /**
     * 激光笔
     *
     * @param isLaserType true:激光笔 false:画笔
     */
    void setLaserEnabled(boolean isLaserType);
}
