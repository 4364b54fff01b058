package com.ralvovo.listener;

/**
 * Told when one of the room bar's popups closes. which: 1 file, 2 roster, 3 toolbox, 4 layout,
 * or the tools popup's selected index.
 */
public interface OnPopWindowListener {
    void onPopWindowDiss(int which);
}
