/*
 * Keeps one floating, draggable timer popup in step with room timer messages. updateTimer stores
 * the context and builds the popup on first use through createPopup. It shows the popup centered
 * on screen, at once for role 0 and through a posted task for roles 2 and 4 when isShow is set.
 * Once a local user exists, each call hands the timer values to the view. dismiss drops the popup
 * and its drag listener, so the next update builds both again. publishTimerStart lets a role-0
 * user broadcast a default five-minute timer state.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.listener.MovePopupwindowTouchListener;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.view.toolview.CHTimeRoomView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerRoomPopupWindow {

    public Context context;
    public static TimerRoomPopupWindow instance;
    public PopupWindow popupWindow;
    public ViewGroup contentView;
    public CHTimeRoomView timeRoomView;
    public MovePopupwindowTouchListener touchListener;

    public static synchronized TimerRoomPopupWindow getInstance() {
        if (instance == null) {
            instance = new TimerRoomPopupWindow();
        }
        return instance;
    }

    /**
     * 销毁
     */
    public void releaseInstance() {
        instance = null;
    }

    /**
     * Builds a stopped, hidden state of 300 seconds with the same default, and publishes it only
     * when the local user's role is 0; other roles send nothing.
     */
    public void publishTimerStart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isStatus", false);
            jsonObject.put("time", 5 * 60);
            jsonObject.put("isRestart", false);
            jsonObject.put("isShow", false);
            jsonObject.put("defaultTime", 5 * 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (RoomInterface.getInstance().getMySelf().role == 0) {
            RoomInterface.getInstance().pubMsg("timer", "timer", MsgType.__all.name(), jsonObject.toString(), true, "ClassBegin", null);
        }
    }

    /**
     * The context must already be set, which updateTimer does before calling this.
     */
    public void createPopup(View anchorView) {
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_timer_view, null, false);
        timeRoomView = contentView.findViewById(R.id.ys_time_room_view);
        // Measured here so updateTimer can center the popup from its natural size before it is
        // ever shown.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // The drag listener lives only as long as its popup; dismiss clears it, so a rebuilt popup
        // gets a new listener tied to it and to the anchor passed at that time.
        if (touchListener == null) {
            touchListener = new MovePopupwindowTouchListener(popupWindow, context);
            touchListener.setAnchorView(anchorView);
        }
        contentView.setOnTouchListener(touchListener);

    }

    public void dismiss() {
        // The references are cleared whether or not the popup was showing, so a deferred show
        // does not run after this.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
            touchListener = null;
        }
    }

    /**
     * Returns without changes when there is no local user; missing time keys read as 0.
     */
    public void updateTimer(Context context, JSONObject jsonObject, long time, boolean isRunning, View anchorView) {
        this.context = context;
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        int leftTime = jsonObject.optInt("time");
        boolean isStatus = Tools.toBoolean(jsonObject.opt("isStatus"));
        boolean isRestart = Tools.toBoolean(jsonObject.opt("isRestart"));
        boolean isShow = Tools.toBoolean(jsonObject.opt("isShow"));
        int defaultTime = jsonObject.optInt("defaultTime");
        if (popupWindow == null) {
            createPopup(anchorView);
        }
        int height = ClassSizeInfo.getInstance().getScreenHeight();
        int width = ClassSizeInfo.getInstance().getScreenWidth();
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        int locationX = 0, locationY = 0;
        // Centering adds half the side width: with a 1920 by 1080 screen, a 400 by 300 popup and a
        // side width of 200, x is 960 - 200 + 100 = 860 and y is 540 - 150 = 390.
        int offHeight = ClassSizeInfo.getInstance().getSideWidth();

        // Roles 2 and 4 get a newly shown popup only when isShow is set; otherwise they just
        // receive data below, and a popup already showing stays as it is.
        if (isShow && (mySelf.role == 2 || mySelf.role == 4)) {
            timeRoomView.hideStudentView();
            if (!popupWindow.isShowing()) {
                if (this.context != null && !((Activity) this.context).isFinishing()) {
                    SoundPlayUtils.getInstance().loadTimerSound(context);
                    final View rootView = ((Activity) this.context).getWindow().getDecorView();
                    final int finalLocationX = width / 2 - measuredWidth / 2 + offHeight / 2;
                    final int finalLocationY = height / 2 - measuredHeight / 2;
                    // Showing is deferred to the decor view's queue. The identity check covers a
                    // dismiss() that runs before it.
                    final PopupWindow pendingPopup = popupWindow;
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindow != null && popupWindow == pendingPopup) {
                                popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, finalLocationX, finalLocationY);
                            }
                        }
                    });
                }
            }
            timeRoomView.setData(leftTime, isStatus, isRestart, time, isRunning, defaultTime);
            // Returning here makes setData run only once per call for these roles.
            return;
        }

        // Role 0 gets the popup whenever it is not showing, regardless of isShow, and it is shown
        // immediately rather than posted.
        if (mySelf.role == 0) {
            if (!popupWindow.isShowing()) {
                if (this.context != null && !((Activity) this.context).isFinishing()) {
                    SoundPlayUtils.getInstance().loadTimerSound(context);
                    locationX = width / 2 - measuredWidth / 2 + offHeight / 2;
                    locationY = height / 2 - measuredHeight / 2;
                    final View rootView = ((Activity) this.context).getWindow().getDecorView();
                    if (popupWindow != null) {
                        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, locationX, locationY);
                    }
                }
            }
        }

        timeRoomView.setData(leftTime, isStatus, isRestart, time, isRunning, defaultTime);
    }

}
