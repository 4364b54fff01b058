package com.gardavex.whiteboardsdk.pdfview.util;

/**
 * The fit policy determines how the PDF is fit to the screen
 */
public enum FitPolicy {

    WIDTH,

    HEIGHT,

    /**
     * BOTH keeps the aspect ratio and stays within both bounds, as fitToBounds does.
     */
    BOTH
}
