/*
 * A generic envelope for a whiteboard message: metadata fields around a typed data payload.
 * toString writes the metadata as a JSON object with escaped strings and inserts data through its
 * own toString without quotes, so the payload must render itself as JSON, as ShareDoc,
 * DocumentActionBean and Wb_commonTwo do.
 */
package com.gardavex.whiteboardsdk.model;

public class WB_Common<T> {
    public String messageId;//消息ID

    public String eventType;

    public String actionName;

    public String shapeId;

    public String nickname;
    public boolean baseboard;
    public String fromId;
    /**
     * A primitive long, so an unset sequence serializes as 0.
     */
    public long seq;
    public boolean baseData;//标识是否是baseData
    public String virtualWbId;

    public String whiteboardId;

    public String actionId;

    // Not written by toString.
    public String ownerId;
    public String className;

    public T data;

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Despite the name, this stores its argument into nickname.
     */
    public void setUserId(String nickname) {
        this.nickname = nickname;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public void setVirtualWbId(String virtualWbId) {
        this.virtualWbId = virtualWbId;
    }

    public void setWhiteboardId(String whiteboardId) {
        this.whiteboardId = whiteboardId;
    }

    private static String esc(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Renames several keys (messageId becomes "id", whiteboardId becomes "whiteboardID",
        // fromId becomes "fromID", baseboard becomes "isBaseboard"). Booleans and seq go out bare,
        // and a null data gives "data":null.
        return "{" +
                "\"id\":\"" + esc(messageId) + '\"' +
                ",\"eventType\":\"" + esc(eventType) + '\"' +
                ",\"actionName\":\"" + esc(actionName) + '\"' +
                ",\"shapeId\":\"" + esc(shapeId) + '\"' +
                ",\"whiteboardID\":\"" + esc(whiteboardId) + '\"' +
                ",\"nickname\":\"" + esc(nickname) + '\"' +
                ",\"isBaseboard\":" + baseboard +
                ",\"fromID\":\"" + esc(fromId) + '\"' +
                ",\"seq\":" + seq +
                ",\"isBaseData\":" + baseData +
                ",\"virtualWbId\":\"" + esc(virtualWbId) + '\"' +
                ",\"actionId\":\"" + esc(actionId) + '\"' +
                ",\"data\":" + data +
                '}';
    }

    public String getMessageId() {
        return messageId;
    }

    public String getWhiteboardId() {
        return whiteboardId;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setBaseboard(boolean baseboard) {
        this.baseboard = baseboard;
    }

    public void setBaseData(boolean baseData) {
        this.baseData = baseData;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The id the message is published under, "<shapeId>###_SharpsChange_<fileId>_<page>".
     */
    public String getSignalId() {
        return messageId;
    }
}
