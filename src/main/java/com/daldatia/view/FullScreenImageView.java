/*
 * Shows an image from a URL full size over a parent view by attaching a translucent mask layer
 * that holds an ImageView, which Glide loads into. A tap anywhere on the mask detaches it again.
 * The parent must be a FrameLayout or a RelativeLayout, because showImage and hide use whichever
 * of the two was stored.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

/**
 * 点击图片放大显示
 */

public class FullScreenImageView {
    public Context mContext;
    public FrameLayout mParentFrame;
    public RelativeLayout mParentRelative;
    public FrameLayout mMaskLayout;
    public ImageView mImageView;

    public FullScreenImageView(Context context, View parent) {
        mContext = context;
        if (parent instanceof FrameLayout) {
            mParentFrame = (FrameLayout) parent;
        } else if (parent instanceof RelativeLayout) {
            mParentRelative = (RelativeLayout) parent;
        }

        //透明蒙版（用于控制关闭图片浏览
        mMaskLayout = new FrameLayout(mContext);
        // ARGB black with alpha 0x70, so the content behind the image stays dimly visible.
        mMaskLayout.setBackgroundColor(Color.parseColor("#70000000"));

        //图片
        mImageView = new ImageView(mContext);
        // FIT_XY stretches the image to fill the mask, ignoring its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setAdjustViewBounds(true);
        mMaskLayout.addView(mImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(layoutParams);
        mMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void showImage(String url){
        if (mParentFrame != null) {
            // Removing first lets showImage be called again while the mask is showing without
            // adding the same view twice; removeView does nothing if the mask is not attached.
            mParentFrame.removeView(mMaskLayout);
            mParentFrame.addView(mMaskLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            mParentRelative.removeView(mMaskLayout);
            mParentRelative.addView(mMaskLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // Glide loads the image asynchronously, so the mask appears before the image does.
        Glide.with(mContext).asDrawable().load(url).into(mImageView);
    }
    public final void hide(){
        if (mMaskLayout == null) {
            return;
        }
        if (mParentFrame != null) {
            mParentFrame.removeView(mMaskLayout);
        } else {
            mParentRelative.removeView(mMaskLayout);
        }
    }
}
