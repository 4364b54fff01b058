package com.ralvovo.listener;

/**
 * Declares no methods, so implementing it only adds a type.
 */
public interface OnPopWindowListener {
}
