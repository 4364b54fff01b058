/*
 * Holds a single enabled flag that is off by default; its setter returns this so calls can be
 * chained.
 */
package com.gardavex.whiteboardsdk.model;

public class GlobalConfig {
    /**
     * 是否启用
     */
    public boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public GlobalConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
