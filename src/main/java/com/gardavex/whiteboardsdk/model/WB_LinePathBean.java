package com.gardavex.whiteboardsdk.model;

import org.json.JSONObject;

import java.util.List;

/**
 * A pen, highlighter or eraser stroke ("LinePath" / "ErasedLinePath"); pointCoordinatePairs holds
 * [x, y] pairs.
 */
public class WB_LinePathBean {
    public int order;
    public int tailSize;
    public boolean smooth;
    public int pointSize;
    public String pointColor;
    public List<List<Float>> pointCoordinatePairs;

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTailSize(int tailSize) {
        this.tailSize = tailSize;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public void setPointCoordinatePairs(List<List<Float>> pointCoordinatePairs) {
        this.pointCoordinatePairs = pointCoordinatePairs;
    }

    /**
     * JSON text, which Wb_commonTwo embeds unquoted; a List prints as a JSON array.
     */
    @Override
    public String toString() {
        return "{\"order\":" + order + ",\"tailSize\":" + tailSize + ",\"smooth\":" + smooth +
                ",\"pointSize\":" + pointSize +
                ",\"pointColor\":" + JSONObject.quote(pointColor) +
                ",\"pointCoordinatePairs\":" + pointCoordinatePairs + '}';
    }
}
