/*
 * Three constants with no fields or methods attached.
 */
package com.gardavex.whiteboardsdk.model;

public enum HostEnums {
    API,
    DEMO,
    RELEASE,
}
