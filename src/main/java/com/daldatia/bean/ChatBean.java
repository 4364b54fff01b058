/*
 * Holds a chat target's display name and id plus a selection flag. Only the flag has a setter, and
 * getId and getPeerId both return the same id.
 */
package com.daldatia.bean;

/**
 * 私聊对象: a user (or everyone) the chat can be sent to.
 */
public class ChatBean {
    public String name;
    public boolean selected;
    public String id;

    public ChatBean(String name, boolean selected, String id) {
        this.name = name;
        this.selected = selected;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPeerId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
