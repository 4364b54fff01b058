package com.daldatia.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daldatia.manage.SendingSignalling;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.view.video.CHVideoView;

/**
 * 拖动视频: in the default layout a tile that a long press has freed (CHVideoView.canMove) follows
 * the finger over the room. Dropped below the student strip it stays there as a moved video and
 * its place is published; dropped back into the strip it returns to the row and its published
 * place is deleted (sendVideoAttribute does that for a place above the board).
 */
public class VideoTtemTouchEvent {
    /**
     * The room's layout mode: 0 default, 1 focus, 3 video. Tiles move only in 0.
     */
    public static int touchState = 0;

    public static void bindTouch(final CHVideoView video, final RelativeLayout studentsLayout, final View studentView,
                                 final FrameLayout whiteboardContainer, final int itemW, final int itemH,
                                 final OneToManyActivity act) {
        video.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;
            boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        dragged = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (touchState != 0 || !video.isCanMove()) {
                            return false;
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        int left = video.getLeft() + (int) (event.getRawX() - lastX);
                        int top = video.getTop() + (int) (event.getRawY() - lastY);
                        params.leftMargin = Math.max(0, Math.min(left, studentsLayout.getWidth() - itemW));
                        params.topMargin = Math.max(0, Math.min(top, studentsLayout.getHeight() - itemH));
                        video.setLayoutParams(params);
                        // The view is laid out at once, so the next move and the drop read the new
                        // place.
                        video.layout(params.leftMargin, params.topMargin,
                                params.leftMargin + video.getWidth(), params.topMargin + video.getHeight());
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        dragged = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!dragged) {
                            return false;
                        }
                        video.setCanMove(false);
                        video.setMoved(whiteboardContainer.getVisibility() == View.VISIBLE
                                && video.getTop() >= studentView.getHeight());
                        SendingSignalling.getInstance().sendVideoAttribute(video, studentsLayout, studentView);
                        act.do1vsnStudentVideoLayout();
                        return true;
                }
                return false;
            }
        });
    }
}
