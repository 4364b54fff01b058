/*
 * Drags a PopupWindow with the finger and keeps it inside an anchor view. A down event stores the
 * touch offset within the popup. Each move turns raw screen coordinates into a clamped top-left
 * corner and updates the popup. The up event passes that last corner to the optional move
 * listener. setAnchorView must be called before the first move, because the move branch reads the
 * anchor's location and size.
 */
package com.daldatia.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.ralvovo.utils.FullScreenTools;

/**
 *
 * popupwindow 设置
 *
 */
public class MovePopupwindowTouchListener implements View.OnTouchListener {

    public onMoveListener moveListener;
    public PopupWindow popupWindow;
    public View anchorView;
    public Context context;
    public boolean fullScreenA;
    public boolean fullScreenB;
    public boolean fullScreenC;

    /**
     * Touch offset inside the popup at the down event; it is subtracted from the raw coordinates
     * so the popup does not jump under the finger.
     */
    public int downX;
    public int downY;
    /**
     * Last clamped position, kept between events and sent on up. An up with no move reports the
     * previous drag's values, or 0 the first time.
     */
    public int posX;
    public int posY;
    public int moveState = 0;

    public MovePopupwindowTouchListener(PopupWindow popupWindow, Context context) {
        this.popupWindow = popupWindow;
        this.context = context;
        fullScreenB = FullScreenTools.hasHuaweiNotch(context);
        fullScreenA = FullScreenTools.hasOppoNotch(context);
        fullScreenC = FullScreenTools.hasFtNotch(context);
    }

    public void setAnchorView(View view) {
        anchorView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.role != -1) {
            // 获取坐标以及动作
            switch (e.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // 记录当前按下位置坐标
                    downX = (int) e.getX();
                    downY = (int) e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 计算PopupWindow即将移动的位置
                    posX = (int) (e.getRawX() - downX);
                    posY = (int) (e.getRawY() - downY);

                    // 判断PopupWindow是否移动到父容器范围之外
                    int popupHeight;
                    int popupWidth;

                    // A non-positive size means no fixed size was set, so the content is measured
                    // with unspecified specs to get its natural size.
                    if(popupWindow.getHeight() <= 0 || popupWindow.getWidth() <= 0 ) {
                        // 预先获取需要使用的参数
                        popupWindow.getContentView().measure(0, 0);
                        popupHeight = popupWindow.getContentView().getMeasuredHeight();
                        popupWidth = popupWindow.getContentView().getMeasuredWidth();
                    }else{
                        popupHeight = popupWindow.getHeight();
                        popupWidth = popupWindow.getWidth();
                    }

                    int[] location = new int[2] ;
                    anchorView.getLocationOnScreen(location) ;

                    //限定范围
                    int minY = 0;
                    int maxY = 0;
                    minY = location[1];
                    // Example: an anchor top at screen y 100, anchor height 800 and popup height
                    // 200 give minY 100 and maxY 700, so the popup stays fully inside the anchor
                    // vertically. The max check runs last, so it wins if the popup is taller than
                    // the anchor.
                    maxY = anchorView.getMeasuredHeight() + location[1] - popupHeight;
                    int maxX = anchorView.getMeasuredWidth() - popupWidth;

                    if (posY < minY) {
                        posY = minY;
                    }
                    if (posY >= maxY) {
                        posY = maxY;
                    }
                    if (posX <= 0) {
                        posX = 0;
                    }
                    if (posX >= maxX) {
                        posX = maxX;
                    }

                    // 更新popupWindow的位置
                    popupWindow.update(posX, posY, -1, -1, true);

                    break;

                case MotionEvent.ACTION_UP:
                    if (moveListener != null) {
                        moveListener.onMove(posX, posY);
                    }

                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 监听popupWindow移动
     *
     */
    public interface onMoveListener {
        void onMove(int x, int y);
    }

}
