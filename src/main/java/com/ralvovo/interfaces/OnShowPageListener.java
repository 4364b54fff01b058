/*
 * Declares no methods, so any class can implement it without code.
 */
package com.ralvovo.interfaces;

public interface OnShowPageListener {
}
