package com.daldatia.listener;

/**
 * Asks the live screen to enter or leave full screen for the video shown in the doc area.
 */
public interface OnCHVideoListener {
    void switchFullscreen(boolean full);
}
