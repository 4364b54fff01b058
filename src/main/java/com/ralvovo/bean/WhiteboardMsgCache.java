/*
 * A mutable holder pairing a String key with an Object array of arguments, with public fields and
 * plain getters and setters.
 */
package com.ralvovo.bean;

public class WhiteboardMsgCache {

    // 缓存消息的 key
    public String key;

    // 缓存 对应的 args;
    public Object[] args;

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
