/*
 * Wraps an OnDrawViewListener and forwards each tool-enable call only when it changes something.
 * For each tool it keeps whether a value has been sent and what that value was, so the first call
 * always passes and repeats of the same value are dropped. The wrapped listener is the public
 * listener field and may be null.
 */
package com.gardavex.whiteboardsdk.room;

import com.gardavex.whiteboardsdk.listener.OnDrawViewListener;

public class InterceptDrawViewStatu implements OnDrawViewListener {
    public OnDrawViewListener listener;

    /**
     * The sent flags record whether a tool has been reported at least once, so a first false still
     * passes even though the stored value starts as false.
     */
    public boolean shapeSent = false;
    public boolean selectSent = false;
    public boolean eraseSent = false;
    public boolean textSent = false;
    public boolean laserSent = false;
    public boolean drawSent = false;

    /**
     * These hold the last value per tool and only matter once the matching sent flag is true.
     */
    public boolean shapeValue = false;
    public boolean selectValue = false;
    public boolean eraseValue = false;
    public boolean textValue = false;
    public boolean laserValue = false;
    public boolean drawValue = false;

    @Override
    public void setDrawEnabled(boolean v) {
        // For example, the calls true, true, false reach the listener on the first and third only.
        if (!drawSent || drawValue != v) {
            // With no listener the value is still recorded as sent, so a listener set later gets
            // no replay and the same value stays filtered.
            if (listener != null) {
                listener.setDrawEnabled(v);
            }
            drawSent = true;
            drawValue = v;
        }
    }


    @Override
    public void setEraseEnabled(boolean v) {
        if (!eraseSent || eraseValue != v) {
            if (listener != null) {
                listener.setEraseEnabled(v);
            }
            eraseSent = true;
            eraseValue = v;
        }
    }

    @Override
    public void setSelectEnabled(boolean v) {
        if (!selectSent || selectValue != v) {
            if (listener != null) {
                listener.setSelectEnabled(v);
            }
            selectSent = true;
            selectValue = v;
        }
    }

    @Override
    public void setTextEnabled(boolean v) {
        if (!textSent || textValue != v) {
            if (listener != null) {
                listener.setTextEnabled(v);
            }
            textSent = true;
            textValue = v;
        }
    }

    @Override
    public void setShapeEnabled(boolean v) {
        if (!shapeSent || shapeValue != v) {
            if (listener != null) {
                listener.setShapeEnabled(v);
            }
            shapeSent = true;
            shapeValue = v;
        }
    }

    @Override
    public void setLaserEnabled(boolean v) {
        if (!laserSent || laserValue != v) {
            if (listener != null) {
                listener.setLaserEnabled(v);
            }
            laserSent = true;
            laserValue = v;
        }
    }

}
