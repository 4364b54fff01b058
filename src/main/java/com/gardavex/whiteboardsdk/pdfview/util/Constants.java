/*
 * Holds static tuning values for the PDF view: pinch-zoom limits, page cache sizing, thumbnail
 * ratio, debug flag, part size and spacing. None of them is final, so a change at runtime is seen
 * by all code that reads them afterwards.
 */
package com.gardavex.whiteboardsdk.pdfview.util;

public class Constants {

    /**
     * Pinch zoom limits (1x - 10x).
     */
    public static class Pinch {

        public static float maxZoom = 10f;
        public static float minZoom = 1f;
    }

    /**
     * Page caching parameters.
     */
    public static class Cache {

        public static int cacheSize = 120;
        public static int preloadOffset = 8;
    }

    public static float THUMBNAIL_RATIO = 0.3f;
    public static boolean DEBUG_MODE = false;

    public static float PART_SIZE = 256;

    public static int Spacing = 20;
}
