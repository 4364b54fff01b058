/*
 * Pairs a name with an argument array; the constructor stores the array reference as given,
 * without copying.
 */
package com.gardavex.whiteboardsdk.model;

public class H5CacheMessage {

    public String name;

    public Object[] args;

    public H5CacheMessage(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Object[] getArgs() {
        return args;
    }
}
