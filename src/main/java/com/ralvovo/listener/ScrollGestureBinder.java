/*
 * A GestureDetector whose constructor only narrows the listener type to ScrollGestureListener.
 */
package com.ralvovo.listener;

import android.content.Context;
import android.view.GestureDetector;

public class ScrollGestureBinder extends GestureDetector {

     public ScrollGestureBinder(Context context, ScrollGestureListener listener) {
        super(context, listener);
    }
}
