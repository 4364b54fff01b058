/*
 * A mutable holder pairing an int type code with an Object array of arguments, both public and
 * exposed through plain accessors.
 */
package com.ralvovo.bean;

/**
 * 缓存 聊天室的 message
 */
public class RoomCacheMessage {

    // 缓存消息的类型
    public int type;

    // 缓存消息的参数
    public Object[] args;

    public int getType() {
        return  type;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
