/*
 * Runs a timed quick-answer contest in a popup, with one shared singleton serving both the teacher
 * side and the student side. The teacher starts a round with openContest, which publishes the
 * contest messages and starts a ten-second arc; setSortResult and setTotalCount keep the
 * "responders / total" counter current until onArcAnimationEnd picks the first responder, may set
 * their publishstate, and publishes the result. A student runs startIfStudent, which shows a
 * three-second countdown driven by a background HandlerThread that posts view updates to the UI
 * thread and moves the popup to a random spot on each tick; tapping the centre text then commits
 * the student's entry once. init must run before any other method, and release stops the thread
 * and drops the singleton.
 */
package com.daldatia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.base.PopupWindowCH;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.toolview.CHArcView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * 抢答
 *
 */
public class ResponderPopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, CHArcView.OnArcViewListener {

	/**
	 * Shared singleton; release sets it back to null.
	 */
	public static ResponderPopupWindow instance;
	public final int MSG_BASE = 0x1000;
	/**
	 * The only message code the handler acts on; each handled tick schedules the next one a second
	 * later.
	 */
	public final int MSG_COUNTDOWN = 0x1001;
	public ImageView closeButton;
	public TextView startButton;
	public TextView restartButton;
	public TextView resultText;
	public CheckBox speakCheckBox;
	public RelativeLayout startLayout;
	public RelativeLayout resultLayout;
	public PopupWindowCH popupWindow;
	public Context context;
	public CHArcView arcView;
	public TextView centerText;
	public TextView numText;
	public ResponderHandler handler = null;
	/**
	 * Seconds left in the student countdown, set back to 3 by startCountdown and onDismiss and
	 * lowered on the UI thread once per tick.
	 */
	public int countdown = 3;
	/**
	 * Peer IDs given to startTeacherRound; the winner's publishstate is changed only if they are
	 * absent from this list and the list is shorter than the room's video limit.
	 */
	public List<String> selectedUsers = new ArrayList<>();
	/**
	 * Mirrors the speak checkbox; cleared on restart, reset and dismiss.
	 */
	public boolean speakChecked;
	/**
	 * Used as the total only in big rooms (see getTotalCount); set through setTotalCount.
	 */
	public int totalCount = 0;
	/**
	 * Set when a non-role-2 arc ends; from then on setSortResult ignores updates and setTotalCount
	 * writes to numText instead of centerText.
	 */
	public volatile boolean finished;
	/**
	 * Responders in order, each element an object whose first key is a peer ID mapped to a
	 * nickname; replaced per round by startTeacherRound and set to null on dismiss.
	 */
	public JSONArray sortResult = new JSONArray();
	public View rootView;
	/**
	 * Keeps sendSortCommit to one commit per round; openContest clears it.
	 */
	public boolean sortSent;

	/**
	 * Synchronized so concurrent first calls share one object; that object has no views until init
	 * is called.
	 */
	public static synchronized ResponderPopupWindow getInstance() {
		if (instance == null) {
			instance = new ResponderPopupWindow();
		}
		return instance;
	}

	/**
	 * Order matters: initHandler and bindListeners use views that initViews has just looked up.
	 */
	public void init(Context ctx) {
		context = ctx;
		initViews();
		initHandler();
		bindListeners();
	}

	@SuppressLint("InflateParams")
	public final void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.pop_responder, null);
		closeButton = rootView.findViewById(R.id.ys_arc_close);

		arcView = rootView.findViewById(R.id.ys_arc);
		centerText = rootView.findViewById(R.id.ys_arc_tv_center);
		startLayout = rootView.findViewById(R.id.rl_start);
		speakCheckBox = rootView.findViewById(R.id.ys_arc_speak);
		startButton = rootView.findViewById(R.id.ys_arc_start);
		resultLayout = rootView.findViewById(R.id.rl_result);
		numText = rootView.findViewById(R.id.ys_arc_num);
		resultText = rootView.findViewById(R.id.ys_arc_result);
		restartButton = rootView.findViewById(R.id.ys_arc_restart);
		// Outside touches do not dismiss the popup and it takes no focus, so it stays up while the
		// activity beneath keeps input.
		popupWindow = new PopupWindowCH(context);
		popupWindow.setOnDismissListener(this);
		popupWindow.setContentLayout(rootView);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
	}

	public final void initHandler() {
		// Every call starts a new thread; release quits its looper.
		HandlerThread thread = new HandlerThread("thread_responder");
		thread.start();
		handler = new ResponderHandler(thread.getLooper());
		int padding = (int) context.getResources().getDimension(R.dimen.dp_12);
		ViewUtils.setCompoundDrawable(context, speakCheckBox, 0, R.drawable.selector_responder_stage, padding);
	}

	public final void bindListeners() {
		closeButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);
		centerText.setOnClickListener(this);
		arcView.setOnArcViewListener(this);
		speakCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Stores the count, then refreshes the visible counter only while the popup shows and the
	 * local user is teacher or hidden. The numerator is the current number of responders.
	 */
	public void setTotalCount(int count) {
		this.totalCount = count;
		RoomUser mySelf = RoomInterface.getInstance().getMySelf();
		if (popupWindow != null && popupWindow.isShowing()) {
			if (mySelf.role == RoomUser.ROLE_TYPE_TEACHER || mySelf.role == RoomUser.ROLE_TYPE_HIDDEN) {
				if (sortResult != null) {
					if (finished) {
						if (numText != null) {
							// With 4 responders and a total of 30 this shows "4 / 30".
							String str = sortResult.length() + " / " + getTotalCount();
							numText.setText(str);
						}
					} else {
						if (centerText != null) {
							String text = context.getResources().getString(R.string.contesting);
							String str = text + "\n" + sortResult.length() + " / " + totalCount;
							centerText.setText(str);
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces sortResult with the "sortResult" array from the incoming object and redraws the
	 * counter; ignored once finished is set, so the final count cannot change afterwards.
	 */
	public void setSortResult(JSONObject sortObject) {
		if (!finished) {
			if (sortObject != null) {
				sortResult = sortObject.optJSONArray("sortResult");
				String text = context.getResources().getString(R.string.contesting);
				String str = text + "\n" + sortResult.length() + " / " + getTotalCount();
				centerText.setText(str);
				centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_16));
			}
		}
	}

	/**
	 * Acts only for the student role: shows the winner's nickname above a success line, or the
	 * nobody string when the name is empty. The centre text is disabled so it cannot commit again.
	 */
	public void showStudentResult(String peerID, JSONObject data) {
		int mRole = RoomInterface.getInstance().getMySelf().role;
		if (mRole != RoomUser.ROLE_TYPE_STUDENT)
			return;
		if (mRole == RoomUser.ROLE_TYPE_TEACHER) {
			closeButton.setVisibility(View.VISIBLE);
		}
		String nickName = Tools.optStringSafe(data, "nickName");
		int colorStart = SkinCompatResources.getColor(context, R.color.ch_color2);
		int colorMiddle = SkinCompatResources.getColor(context, R.color.ch_color4);
		int colorEnd = SkinCompatResources.getColor(context, R.color.ch_color4);
		arcView.setArcColor(colorStart, colorMiddle, colorEnd);
		if (!TextUtils.isEmpty(nickName)) {
			String str = nickName + "\n" + context.getResources().getString(R.string.contest_success);
			centerText.setText(str);
		} else {
			centerText.setText(context.getResources().getString(R.string.contest_nobody));
		}
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_16));
		centerText.setEnabled(false);
	}

	/**
	 * A null local user or any non-student role skips the countdown.
	 */
	public void startIfStudent() {
		RoomUser me = RoomInterface.getInstance().getMySelf();
		if (me != null && me.role == RoomUser.ROLE_TYPE_STUDENT) {
			startCountdown();
		}
	}

	/**
	 * 抢答倒计时
	 */
	public final void startCountdown() {
		// Shrinks the arc to 103dp with a thinner stroke for the student's countdown circle.
		int dimension = (int) context.getResources().getDimension(R.dimen.dp_103);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arcView.getLayoutParams();
		params.height = dimension;
		params.width = dimension;
		arcView.setLayoutParams(params);

		int arcWidth = (int) context.getResources().getDimension(R.dimen.dp_6);
		arcView.setArcWidth(arcWidth);
		int divideWidth = (int) context.getResources().getDimension(R.dimen.dp_3);
		arcView.setArcDivideWidth(divideWidth);
		arcView.postInvalidate();
		startLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		centerText.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		centerText.setEnabled(false);
		// Restarting at 3 makes the ticks show 3, 2, 1 and then the "get" prompt: first tick at 0
		// s shows 3, at 1 s 2, at 2 s 1, and at 3 s countdown is 0, so the text becomes tappable.
		countdown = 3;

		arcView.setProgress(100);
		// A 3000 ms arc lines up with the three one-second ticks.
		arcView.setDuration(3000);
		int colorStart = SkinCompatResources.getColor(context, R.color.ch_color2);
		int colorMiddle = SkinCompatResources.getColor(context, R.color.ch_color4);
		int colorEnd = SkinCompatResources.getColor(context, R.color.ch_color2);
		arcView.setArcColor(colorStart, colorMiddle, colorEnd);
		arcView.start();
		// The first tick is handled at once; the handler schedules each later one.
		handler.sendEmptyMessage(MSG_COUNTDOWN);
		// showPopup posts the show to the decor view, so the window appears on a later UI pass.
		showPopup();
	}

	/**
	 * 实时刷新
	 */
	public final void updatePosition() {
		// Measured size from the last layout pass; both are 0 if the root has never been measured.
		int measuredWidth = rootView.getMeasuredWidth();
		int measuredHeight = rootView.getMeasuredHeight();

		int screenWidth = ClassSizeInfo.getInstance().getScreenWidth();
		int screenHeight = ClassSizeInfo.getInstance().getScreenHeight();

		int videoWidth = ClassSizeInfo.getInstance().getVideoWidth();
		int videoHeight = ClassSizeInfo.getInstance().getVideoHeight();
		//左右位移
		int x = Tools.randomInt(0, videoWidth - measuredWidth);
		//上下位移
		int y = Tools.randomInt(0, videoHeight - measuredHeight);

		// Example: screen 1920x1080, video 1600x900, popup 300x300 gives pad 160 and top 90; with
		// x 650 and y 300, finalX = 160 + 650 - 810 = 0 and finalY = 90 + 300 - 390 = 0, which
		// leaves the popup centred.
		int pad = (screenWidth - videoWidth) / 2;
		int top = (screenHeight - videoHeight) / 2;
		// update() takes its offsets from the centred spot showPopup's Gravity.CENTER gives.
		int finalX = pad + x - (screenWidth - measuredWidth) / 2;
		int finalY = top + y - (screenHeight - measuredHeight) / 2;
		if (popupWindow.isShowing()) {
			popupWindow.update(finalX, finalY, -1, -1, true);
		}
	}

	/**
	 * 重置
	 */
	public void reset() {
		// The teacher's sheet takes its layout's size (inflated without a parent, the root loses
		// it); the student's countdown wraps its circle.
		int size = (int) context.getResources().getDimension(R.dimen.dp_300);
		popupWindow.setWidth(size);
		popupWindow.setHeight(size);
		showPopup();
		// Sets the arc back to the 208dp teacher size after the countdown shrank it to 103dp.
		int dimension = (int) context.getResources().getDimension(R.dimen.dp_208);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arcView.getLayoutParams();
		params.height = dimension;
		params.width = dimension;
		arcView.setLayoutParams(params);
		arcView.setProgress(100);
		speakChecked = false;
		// Unchecking also fires onCheckedChanged, which sets speakChecked to false again.
		speakCheckBox.setChecked(false);
		resultLayout.setVisibility(View.GONE);
		centerText.setVisibility(View.GONE);
		startLayout.setVisibility(View.VISIBLE);
		int colorStart = SkinCompatResources.getColor(context, R.color.ch_color2);
		int colorMiddle = SkinCompatResources.getColor(context, R.color.ch_color4);
		int colorEnd = SkinCompatResources.getColor(context, R.color.ch_color2);
		arcView.setArcColor(colorStart, colorMiddle, colorEnd);
	}

	/**
	 * Stops the arc, clears the selection, and removes pending ticks before quitting the looper;
	 * quitSafely still lets messages already due run. With handler null, onDismiss skips its own
	 * removal.
	 */
	public void release() {
		if (arcView != null) {
			arcView.stop();
		}
		if (selectedUsers != null) {
			selectedUsers.clear();
		}
		if (handler != null) {
			handler.removeMessages(MSG_COUNTDOWN);
			handler.getLooper().quitSafely();
			handler = null;
		}
		// The next getInstance builds a new object, which needs init again before use.
		instance = null;
	}

	/**
	 * Returning early when the popup already shows lets startCountdown, reset and
	 * startTeacherRound all call this without stacking windows. context must be an Activity for
	 * the cast. The activity window is dimmed to 0.4 alpha here and set back to 1.0 in onDismiss.
	 */
	public final void showPopup() {
		if (popupWindow.isShowing())
			return;
		View view = ((Activity) context).getWindow().getDecorView();
		view.post(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				ViewUtils.setWindowAlpha(context, 0.4f);
			}
		});
	}

	/**
	 * Teacher or hidden role only; other roles leave the popup untouched.
	 */
	public final void startTeacherRound(String peerID, List<String> list) {
		int mRole = RoomInterface.getInstance().getMySelf().role;
		if (mRole == RoomUser.ROLE_TYPE_TEACHER || mRole == RoomUser.ROLE_TYPE_HIDDEN) {
			showPopup();
			selectedUsers.clear();
			selectedUsers.addAll(list);
			closeButton.setVisibility(View.GONE);
			// A fresh empty array makes the counter start at "0 / total".
			sortResult = new JSONArray();
			// When this ten-second arc finishes, onArcAnimationEnd closes the round.
			arcView.setDuration(10000);
			arcView.start();
			startLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			centerText.setVisibility(View.VISIBLE);
			centerText.setEnabled(false);
			centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_16));
			String str = context.getResources().getString(R.string.contesting) + "\n" + sortResult.length() + " / " + getTotalCount();
			centerText.setText(str);
		}
	}

	/**
	 * Big rooms use the value passed to setTotalCount; otherwise the size of RoomInfo's sorted
	 * user list is used.
	 */
	public final int getTotalCount() {
		int count;
		if (RoomSession.bigRoom) {
			count = totalCount;
		} else {
			count = RoomInfo.getInstance().getSortedUsers(false).size();
		}
		return count;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.ys_arc_speak) {
			speakChecked = isChecked;
		}
	}

	@Override
	public void onClick(View v) {
		// Close deletes the ShowContest message before dismissing; start publishes it and disables
		// the button until openContest enables it again; restart returns to the start panel; the
		// centre text is the student's commit, disabled first so a second tap does nothing.
		int id = v.getId();
		if (id == R.id.ys_arc_close) {
			sendDelShowContest();
			dismiss();
		} else if (id == R.id.ys_arc_start) {
			sendShowContest();
			startButton.setEnabled(false);
		} else if (id == R.id.ys_arc_restart) {
			resultLayout.setVisibility(View.GONE);
			startLayout.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			speakChecked = false;
			speakCheckBox.setChecked(false);
		} else if (id == R.id.ys_arc_tv_center) {
			centerText.setEnabled(false);
			String str = context.getResources().getString(R.string.contest_wait);
			centerText.setText(str);
			sendSortCommit();
		}
	}


	/**
	 * For role values 0 or 1, publishes a Contest_v1 message with maxSort 300 and subInterval
	 * 1000, then a ContestSubsort_v1 message with range 1 to 300 tied to "Contest".
	 */
	public void openContest(String peerID, List<String> list) {
		startButton.setEnabled(true);
		//打开抢答配置，配离默认值
		RoomUser mySelf = RoomInterface.getInstance().getMySelf();
		if (mySelf != null) {
			if (mySelf.role == 0 || mySelf.role == 1) {
				try {
					JSONObject data = new JSONObject();
					int maxSort = 300;
					data.put("maxSort", maxSort);
					int interVal = 1000;
					data.put("subInterval", interVal);

					JSONObject extension = new JSONObject();
					extension.put("type", "useSort");
					RoomInterface.getInstance().pubMsg("Contest_v1", "Contest", MsgType.__all.name(), data.toString(), true, "", "", extension.toString());

					JSONObject data2 = new JSONObject();
					data2.put("min", 1);
					data2.put("max", 300);

					JSONObject extension2 = new JSONObject();
					extension2.put("type", "subSort");
					RoomInterface.getInstance().pubMsg("ContestSubsort_v1", "ContestSubsort", MsgType.__none.name(), data2.toString(),
							false, "Contest", "", extension2.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Round flags are reset for every role before startTeacherRound, which checks the role
		// itself.
		sortSent = false;
		finished = false;
		startTeacherRound(peerID, list);
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Clears round state whenever the popup closes. The handler check is needed because release
	 * may already have set it to null.
	 */
	@Override
	public void onDismiss() {
		arcView.stop();
		sortResult = null;
		countdown = 3;
		speakChecked = false;
		if (handler != null) {
			handler.removeMessages(MSG_COUNTDOWN);
		}
		ViewUtils.setWindowAlpha(context, 1.0f);
	}


	/**
	 * 老师等待抢答结果
	 */
	@Override
	public void onArcAnimationEnd() {
		// Role value 2 only turns the arc a single colour and waits; every other role closes the
		// round here.
		RoomUser mySelf = RoomInterface.getInstance().getMySelf();
		if (mySelf != null && mySelf.role == 2) {

			int colorStart = SkinCompatResources.getColor(context, R.color.ch_color4);
			int colorMiddle = SkinCompatResources.getColor(context, R.color.ch_color4);
			int colorEnd = SkinCompatResources.getColor(context, R.color.ch_color4);
			arcView.setArcColor(colorStart, colorMiddle, colorEnd);
		} else {
			// Set first so any later setSortResult call cannot change the final count.
			finished = true;
			// Publishes unsubSort and deletes the Contest_v1 message.
			sendSortUnsub();
			closeButton.setVisibility(View.VISIBLE);
			startLayout.setVisibility(View.GONE);
			centerText.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			arcView.setProgress(100);
			String str = sortResult.length() + " / " + getTotalCount();
			numText.setText(str);
			String nickName = "";
			//第一位学生
			if (sortResult.length() > 0) {
				JSONObject firstObject = sortResult.optJSONObject(0);
				if (firstObject != null) {
					// The first key of the first response is the winner's peer ID; its value is
					// the nickname.
					String peerID = firstObject.keys().next();
					nickName = Tools.optStringSafe(firstObject, peerID);
					int maxSpeak = RoomInfo.getInstance().getMaxVideo();
					// Example: with a video limit of 6 and 6 users already selected, the winner's
					// state is left unchanged even if speak was checked.
					if (speakChecked && !selectedUsers.contains(peerID) && selectedUsers.size() < maxSpeak) {
						// When all audio is off, publishstate 1 is sent together with a mic object
						// holding mute 1 and the user's afail value; otherwise only publishstate 1
						// is sent.
						if (RoomSession.allNoAudio) {
							RoomUser user = RoomInterface.getInstance().getUser(peerID);
							if (user != null) {
							int stream = 1;
							HashMap<String, Object> toupdate = new HashMap<>();
							JSONObject mic = new JSONObject();
							try {
								mic.put("mute", stream);
								mic.put("afail", user.mic.afail);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toupdate.put("publishstate", stream);
							toupdate.put("mic", mic);
							RoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), toupdate);
							}
						} else {
							RoomInterface.getInstance().changeUserProperty(peerID, MsgType.__all.name(), "publishstate", 1);
						}
					}
				}
			}
			// The result is published even when no one answered, carrying an empty nickname.
			sendResult(nickName);
			if (!TextUtils.isEmpty(nickName)) {
				resultText.setText(nickName);
			} else {
				resultText.setText(context.getResources().getString(R.string.contest_nobody));
			}
		}
	}

	/**
	 * 发送排序提交信息
	 */
	public final void sendSortCommit() {
		// Sends the local user's peer ID mapped to their nickname, the same shape read back from
		// sortResult; a random UUID gives each commit its own message ID.
		try {
			if (!sortSent) {
				RoomUser user = RoomInterface.getInstance().getMySelf();
				JSONObject extension = new JSONObject();
				extension.put("type", "sort");
				extension.put("modify", 0);
				JSONObject data = new JSONObject();
				data.put(user.peerId, user.nickName);
				extension.put("actions", data);
				RoomInterface.getInstance().pubMsg("ContestCommit_v1", Tools.randomUuid(), MsgType.__none.name(), "", false, "Contest", user.peerId, extension.toString());
				sortSent = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束排序
	 */
	public final void sendSortUnsub() {
		try {
			JSONObject extension = new JSONObject();
			extension.put("type", "unsubSort");
			RoomInterface.getInstance().pubMsg("ContestSubsort_v1", "ContestSubsort", MsgType.__none.name(), "", false, "Contest", "", extension.toString());
			RoomInterface.getInstance().delMsg("Contest_v1", "Contest", MsgType.__all.name(), "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void sendDelShowContest() {
		RoomInterface.getInstance().delMsg("ShowContest_v1", "ShowContest", MsgType.__all.name(), "");
	}

	/**
	 * 老师抢答 允许学生抢答
	 */
	public final void sendShowContest() {
		// Publishes with null data; the close button deletes this message again through
		// sendDelShowContest.
		RoomInterface.getInstance().pubMsg("ShowContest_v1", "ShowContest", MsgType.__all.name(), null, true, "", "");
	}


	/**
	 * 抢答结果
	 */
	public final void sendResult(String nickName) {
		try {
			JSONObject data = new JSONObject();
			data.put("nickName", nickName);
			RoomInterface.getInstance().pubMsg("ContestResult_v1", "ContestResult", MsgType.__all.name(), data.toString(), false, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the responder thread, so every view change is passed to the UI thread through
	 * runOnUiThread.
	 */
	private class ResponderHandler extends Handler {
		private ResponderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COUNTDOWN) {
				// The next tick is queued before the UI work; once countdown reaches 0 the UI
				// runnable removes it.
				sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (countdown <= 0) {
							centerText.setEnabled(true);
							String str = context.getResources().getString(R.string.contest_get);
							centerText.setText(str);
							centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_25));
							ResponderHandler.this.removeMessages(MSG_COUNTDOWN);
							return;
						}
						centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_48));
						String str = String.valueOf(countdown);
						centerText.setText(str);
						// The popup moves to a new random spot on each numbered tick.
						updatePosition();
						countdown--;
					}
				});
			}
			super.handleMessage(msg);
		}
	}
}
