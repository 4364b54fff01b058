package com.gardavex.whiteboardsdk.listener.sdk;

import android.graphics.PointF;

/**
 * What the paint pad reports when a finger is lifted.
 */
public interface OnPaintPadActionUp {

    void drawSelectBrush(boolean hasSelection);

    /**
     * Once for each shape drawn here, with where it ended and its author's id.
     */
    void drawActionUp(PointF point, String authorId);
}
