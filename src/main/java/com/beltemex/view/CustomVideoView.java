/*
 * Makes a video view take whatever size its parent allows, instead of the size the video's aspect
 * ratio would give.
 */
package com.beltemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {


    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomVideoView(Context context) {
        super(context);
    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for exact or at-most specs and 0 for unspecified
        // ones.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

    }


}
