/*
 * Declares a utility class that holds no members.
 */
package com.gardavex.whiteboardsdk.pdfview.util;

public class ArrayUtils {

}
