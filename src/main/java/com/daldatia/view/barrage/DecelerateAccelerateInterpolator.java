package com.daldatia.view.barrage;

import android.view.animation.Interpolator;

/**
 * Fast at both ends and slowest in the middle, so a barrage lingers mid-screen: tan over
 * [-pi/4, pi/4] scaled onto [0, 1].
 */
public class DecelerateAccelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.tan((input * 2 - 1) * Math.PI / 4) / 2 + 0.5);
    }
}
