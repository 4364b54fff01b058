/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvovo.utils;

public class PersonInfo_ImageUtils {
}
