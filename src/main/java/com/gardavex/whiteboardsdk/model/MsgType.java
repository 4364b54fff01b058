/*
 * Four constants with no fields or methods attached.
 */
package com.gardavex.whiteboardsdk.model;

public enum MsgType {
    //所有人都收到
    __all,
    __allExceptSender,
    __none,
    __allSuperUsers,
}
