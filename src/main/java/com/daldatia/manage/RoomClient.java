/*
 * Entry point for joining a room and for passing room events back to the host app. join stores the
 * context and applies the parameters to RoomVariable. It then runs the kick-out and password
 * checks, starts the whiteboard kit, initialises RoomInterface with the host and calls checkRoom.
 * notifyJoinResult needs both the join callback and a context that is an Activity; on result 0 it
 * opens the device check screen, then reports the result on the UI thread. The other notify
 * methods forward class events to roomNotify when one is set.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.R;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.ui.LiveActivity;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.ui.OneToOneActivity;
import com.daldatia.ui.PermissionCheckActivity;
import com.daldatia.ui.PseudoLiveActivity;
import com.daldatia.utils.PermissionUtil;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.WBSession;

import java.util.Map;

/**
 * 类似singleton访问其他模块
 */
public class RoomClient {
	public static RoomClient instance = null;

	public Context context;

	public RoomNotify roomNotify;
	public JoinRoomCallBack joinCallBack;

	public static RoomClient getInstance() {
		synchronized (RoomClient.class) {
			if (instance == null) {
				instance = new RoomClient();
			}
			return instance;
		}
	}

	public void setCallbacks(RoomNotify roomNotify, JoinRoomCallBack joinCallBack) {
		this.roomNotify = roomNotify;
		this.joinCallBack = joinCallBack;
	}

	/**
	 * 加入房间
	 *
	 * @param context
	 * @param params
	 */
	public void join(Context context, Map<String, Object> params) {
		// Kept for notifyJoinResult and startPermissionCheck, which both cast it to Activity.
		this.context = context;
		// 先设置参数，后续使用很多参数
		RoomVariable.getInstance().applyParams(params);
		// 判断是否禁止进入
		if (RoomVariable.userRole == 2 &&
				PermissionUtil.isRecentlyKickedOut(this.context, RoomVariable.serial)) {
			ToastUtils.showToast(this.context, this.context.getString(R.string.kick_out_time));
			if (null != joinCallBack) {
				joinCallBack.callBack(100);
			}
			return;
		}

		//判断是否需要密码
		if (TextUtils.isEmpty(RoomVariable.password) && RoomVariable.userRole != 2) {
			if (null != joinCallBack) {
				joinCallBack.callBack(4110);
			}
			return;
		}
		GardaVexWhiteBoardKit.getInstance().setHostEnv(BuildVars.getHostEnum());
		GardaVexWhiteBoardKit.getInstance().start("", WBSession.getInstance());
		// 设置服务器地址
		RoomInterface.getInstance().init(this.context.getApplicationContext(),
				null, RoomVariable.host);
		RoomInterface.getInstance().registerRoomObserver(RoomSession.getInstance());
		String url = RoomVariable.getInstance().buildUrlWithPort(BuildVars.checkRoomPath);
		RoomInterface.getInstance().checkRoom(params, url);
	}

	public void release() {
		if (context != null) {
			context = null;
		}
		if (joinCallBack != null) {
			joinCallBack = null;
		}
		if (instance != null) {
			// Clearing the static instance makes the next getInstance build a new client;
			// roomNotify stays on this old object.
			instance = null;
		}
	}

	/**
	 * 清空所有回调
	 */
	public void clearCallbacks() {
		if (roomNotify != null) {
			roomNotify = null;
		}
		if (joinCallBack != null) {
			joinCallBack = null;
		}
	}

	public void notifyKickOut(int operatorId) {
		if (null != roomNotify) {
			roomNotify.onKickOut(operatorId);
		}
	}

	/**
	 * 通知加入结果
	 *
	 * @param result
	 */
	public void notifyJoinResult(final int result) {
		if (joinCallBack == null || context == null) {
			return;
		}
		if (result == 0) {
			startPermissionCheck();
		}
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The callback field is read when the runnable runs, not when it is posted.
				getCallBack(RoomClient.this).callBack(result);
			}
		});
	}

	public static JoinRoomCallBack getCallBack(RoomClient roomClient) {
		return roomClient.joinCallBack;
	}

	/**
	 * 跳转进教室
	 *
	 * @param context
	 */
	public void startRoomActivity(Context context) {
		if (RoomInfo.getInstance().getRoomType() == 4) { //直播间
			// Live types 0 and 1 share LiveActivity and type 2 opens the pseudo-live screen; any
			// other live type starts nothing.
			switch (RoomInfo.getInstance().getLiveType()) {
				case 0:
				case 1:
					context.startActivity(new Intent(context, LiveActivity.class));
					break;
				case 2:
					context.startActivity(new Intent(context, PseudoLiveActivity.class));
					break;
			}
		} else {
			// Non-live rooms open the one-to-one screen when the room allows publishing, otherwise
			// the one-to-many screen.
			if (RoomInfo.getInstance().canPublish()) {
				context.startActivity(new Intent(context, OneToOneActivity.class));
			} else {
				context.startActivity(new Intent(context, OneToManyActivity.class));
			}
		}
	}

	/**
	 * 设备检测界面
	 */
	public final void startPermissionCheck() {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, PermissionCheckActivity.class);
		((Activity) context).startActivity(intent);
	}

	public void notifyClassBegin(int result) {
		if (null != roomNotify) {
			roomNotify.onClassBegin(result);
		}
	}

	public void notifyClassDismiss(int reason) {
		if (null != roomNotify) {
			roomNotify.onClassDismiss(reason);
		}
	}

}
