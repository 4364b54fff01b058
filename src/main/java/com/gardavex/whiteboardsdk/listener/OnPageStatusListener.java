package com.gardavex.whiteboardsdk.listener;

/**
 * The page bar of a board: arrows, page number, zoom.
 */
public interface OnPageStatusListener {

    void onLeftEnabled(boolean enabled);

    void onRightEnabled(boolean enabled);

    void onPageNumber(int current, int total);

    void onScale(float scale);

    /**
     * true while a web document is shown, which cannot be zoomed.
     */
    void onVisibilityZoom(boolean isWebDocument);
}
