package com.gardavex.whiteboardsdk.model;

import org.json.JSONObject;

/**
 * A "Rectangle" or "Ellipse": x and y are its corner, width and height its size. fillColor
 * "transparent" means hollow.
 */
public class WB_RectangleBean {
    public float x;
    public float y;
    public float width;
    public float height;
    public int strokeWidth;
    public String strokeColor;
    public String fillColor;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * JSON text, which Wb_commonTwo embeds unquoted.
     */
    @Override
    public String toString() {
        return "{\"x\":" + x + ",\"y\":" + y + ",\"width\":" + width + ",\"height\":" + height +
                ",\"strokeWidth\":" + strokeWidth +
                ",\"strokeColor\":" + JSONObject.quote(strokeColor) +
                ",\"fillColor\":" + JSONObject.quote(fillColor) + '}';
    }
}
