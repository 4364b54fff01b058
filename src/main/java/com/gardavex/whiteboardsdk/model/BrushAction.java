/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.gardavex.whiteboardsdk.model;

public class BrushAction {
}
