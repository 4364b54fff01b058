package com.gardavex.whiteboardsdk.pdfview.util;

/**
 * Edge of the viewport where the page should stick
 */
public enum SnapEdge {

    START,
    CENTER,
    END,
    /**
     * NONE is the only value that names no edge.
     */
    NONE
}
