/*
 * Holds one straight line's two endpoints and its stroke style, filled through the setters, and
 * writes itself out by hand as a JSON object in toString. Strings go through JSONObject.quote so
 * quotes inside them are escaped, and the cap array becomes a JSON array.
 */
package com.gardavex.whiteboardsdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The "Line" shape; endCapShapes holds the two line ends, "arrow" or "".
 */
public class WB_LineOrArrowsBean {
    /**
     * x1 and y1 are the line's start point; x2 and y2 are its end point.
     */
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public int strokeWidth;
    public String color;
    public String capStyle;
    public String dash;
    public String[] endCapShapes;

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCapStyle(String capStyle) {
        this.capStyle = capStyle;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public void setEndCapShapes(String[] endCapShapes) {
        this.endCapShapes = endCapShapes;
    }

    /**
     * JSON text, which Wb_commonTwo embeds unquoted.
     */
    @Override
    public String toString() {
        // Floats print in Java's form, so 10f becomes 10.0. endCapShapes must be set before this
        // runs, because Arrays.asList throws on a null array.
        return "{\"x1\":" + x1 + ",\"y1\":" + y1 + ",\"x2\":" + x2 + ",\"y2\":" + y2 +
                ",\"strokeWidth\":" + strokeWidth +
                ",\"color\":" + JSONObject.quote(color) +
                ",\"capStyle\":" + JSONObject.quote(capStyle) +
                ",\"dash\":" + JSONObject.quote(dash) +
                ",\"endCapShapes\":" + new JSONArray(Arrays.asList(endCapShapes)) + '}';
    }
}
