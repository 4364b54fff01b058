/*
 * Shows the roster panel in a popup anchored at the activity's top-right corner, as tall as the
 * screen minus 55dp. Each show closes any previous popup, starts RoomOperation polling and builds
 * a new window; dismissing it stops polling and tells the listener with code 2. The refresh and
 * update methods forward data to the roster view only while the popup is visible.
 */
package com.daldatia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import gardavex.signal.bean.RoomUser;

import com.daldatia.R;
import com.ralvovo.listener.OnPopWindowListener;
import com.daldatia.manage.RoomOperation;
import com.daldatia.view.barview.CHRosterView;
import com.ralvovo.utils.ScreenUtils;

import java.util.ArrayList;

public class RosterPopupWindow {

	/**
	 * Shared singleton, cleared by resetInstance.
	 */
	public static RosterPopupWindow instance;

	public CHRosterView rosterView;
	public PopupWindow popupWindow;
	public Context context;
	public OnPopWindowListener listener;

	public static synchronized RosterPopupWindow getInstance() {
		if (instance == null) {
			instance = new RosterPopupWindow();
		}
		return instance;
	}

	public final void createView() {
		@SuppressLint("InflateParams")
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pop_roster, null);
		rosterView = contentView.findViewById(R.id.ls_roster);
		// Wraps content; show sets the height later.
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		popupWindow.setAnimationStyle(R.style.Pop_file_animation);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				RoomOperation.getInstance().stopPolling();
				if (listener != null) {
					// Code 2 is passed to the listener when this popup closes.
					listener.onPopWindowDiss(2);
				}
			}
		});
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	public void setListener(OnPopWindowListener listener) {
		this.listener = listener;
	}

	public void refreshList() {
		if (popupWindow == null || !popupWindow.isShowing())
			return;
		if (rosterView != null) {
			rosterView.refreshList();
		}
	}

	public void resetInstance() {
		instance = null;
	}


	public void show(Context ctx) {
		this.context = ctx;
		// The old popup must close before polling restarts, because its dismiss listener calls
		// stopPolling and would otherwise stop the new poll.
		dismiss();
		RoomOperation.getInstance().startPolling(context);
		createView();
		int[] screenSize = ScreenUtils.getInstance().getScreenSize();
		// Example: a 1080 px tall screen at density 2 gives 1080 - 110 = 970 px.
		popupWindow.setHeight(screenSize[1] - (ScreenUtils.getInstance().dpToPx(55.0F)));
		if (popupWindow == null || popupWindow.isShowing()) return;
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.END | Gravity.TOP, 0, 0);

	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// The reference is dropped only if the popup was showing; a hidden popup is kept.
			popupWindow = null;
		}
	}

	/**
	 * Passes big-room user lists to the roster view, only while it is visible.
	 */
	public void updateRoomList(ArrayList<RoomUser> users) {
		if (popupWindow == null || !popupWindow.isShowing())
			return;
		if (rosterView != null) {
			rosterView.refreshBigRoomList(users);
		}
	}

	public void updateRosterNum(int roomNum, int rosterNum) {
		if (popupWindow == null || !popupWindow.isShowing())
			return;
		if (rosterView != null) {
			rosterView.refreshRosterNum(roomNum, rosterNum);
		}
	}
}
