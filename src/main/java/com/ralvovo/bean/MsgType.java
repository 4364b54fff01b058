/*
 * Four enum constants with no fields, methods or attached behaviour.
 */
package com.ralvovo.bean;

public enum MsgType {

    __all,
    __allExceptSender,
    __none,
    __allSuperUsers
}
