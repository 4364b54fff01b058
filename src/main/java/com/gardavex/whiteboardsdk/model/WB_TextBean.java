package com.gardavex.whiteboardsdk.model;

import org.json.JSONObject;

/**
 * A "Text" shape. font is the CSS shorthand "style weight size family", e.g.
 * "normal normal 24px 微软雅黑"; forcedWidth is the wrap width, 0 for none.
 */
public class WB_TextBean {
    public float x;
    public float y;
    public String text;
    public String color;
    public String font;
    public int forcedWidth;
    public int forcedHeight;
    public int version;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setForcedWidth(int forcedWidth) {
        this.forcedWidth = forcedWidth;
    }

    public void setForcedHeight(int forcedHeight) {
        this.forcedHeight = forcedHeight;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * JSON text, which Wb_commonTwo embeds unquoted; the text is escaped.
     */
    @Override
    public String toString() {
        return "{\"x\":" + x + ",\"y\":" + y +
                ",\"text\":" + JSONObject.quote(text) +
                ",\"color\":" + JSONObject.quote(color) +
                ",\"font\":" + JSONObject.quote(font) +
                ",\"forcedWidth\":" + forcedWidth + ",\"forcedHeight\":" + forcedHeight +
                ",\"version\":" + version + '}';
    }
}
