package com.daldatia.utils;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;

import java.util.ArrayList;

/**
 * 双击放大的视频铺满白板区域.
 */
public class VideoTtemLayoutUtils {

    /**
     * Splits the whiteboard area into as many equal columns as there are videos and puts one video
     * in each. The videos sit in the student layout, which spans the room like the whiteboard's
     * parent, and the whiteboard is centred horizontally in it, so its place is read from its
     * layout params, which may be newer than its last layout pass.
     */
    public static void fitVideoViews(ArrayList<CHVideoView> items, FrameLayout whiteboardContainer) {
        if (items == null || items.isEmpty()) {
            return;
        }
        RelativeLayout.LayoutParams board = (RelativeLayout.LayoutParams) whiteboardContainer.getLayoutParams();
        int left = (ClassSizeInfo.getInstance().getVideoWidth() - board.width) / 2;
        int width = board.width / items.size();
        for (int i = 0; i < items.size(); i++) {
            CHVideoView video = items.get(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.width = width;
            params.height = board.height;
            params.leftMargin = left + width * i;
            params.topMargin = board.topMargin;
            video.setLayoutParams(params);
        }
    }
}
