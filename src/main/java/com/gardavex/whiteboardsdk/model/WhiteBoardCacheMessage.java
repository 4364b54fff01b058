/*
 * Holds an integer type code and an argument array; both are public and also exposed through
 * getters and setters, and the array is stored as given.
 */
package com.gardavex.whiteboardsdk.model;

public class WhiteBoardCacheMessage {

    public int type;

    public Object[] args;

    public int getType() {
        return type;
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
