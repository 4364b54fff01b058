package com.ralvovo.listener;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * A plain ScaleGestureDetector that sends every callback to the given ScaleGestureListener and adds
 * nothing else.
 */
public class ScaleGestureBinder extends ScaleGestureDetector {

    public ScaleGestureBinder(Context context, ScaleGestureListener listener) {
        super(context, listener);
    }
}
