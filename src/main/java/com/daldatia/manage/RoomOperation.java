/*
 * Runs in-room network operations: paged user-list queries, a polling loop that repeats them,
 * sending gifts and totalling received gifts. Each request is a form POST through OkHttpUtil.
 * User-list results are handed to RoomSession through MainThreadUtils, while gift results update
 * user properties through RoomInterface. The polling timer, gift timer and paging values are
 * static, so they outlive the singleton that release clears. startPolling and stopPolling must be
 * paired, since a new poll timer is created only while that field is null.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来操作房间内的活动
 */
public class RoomOperation {
	public static RoomOperation instance;

	public boolean sendingGift = false; // 正在发送礼物

	public static Timer pollTimer;
	public static Timer giftTimer;
	
	public static long lastPollTime;
	public static long lastRefreshTime;
	public static long lastSyncTime;
	public static long startTimeSeconds; // 秒

	public static int startIndex; // 当前页起始坐标
	/**
	 * startIndex and pageSize are read on every poll tick, so changing them moves the polled page
	 * without restarting the timer.
	 */
	public static int pageSize = 6; // 当前页显示数量
	public static int maxPageSize = 6; // 查询最大数量

	public static RoomOperation getInstance() {
		synchronized (RoomOperation.class) {
			if (instance == null) {
				instance = new RoomOperation();
			}
			return instance;
		}
	}

	// 获取相对时间
	public static long getElapsedSeconds() {
		// Integer division drops milliseconds; for example, now at 1,000,500 ms with a start of
		// 900 s gives 100.
		return System.currentTimeMillis() / 1000 - startTimeSeconds;
	}
	
	public void release() {
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * 轮询，开大班后执行
	 */
	public void startPolling(Context context) {
		// Polling only runs in a big room. The first query is sent at once, then repeated every 2
		// seconds after a 2-second delay, switched onto the UI thread through the Activity the
		// context must be.
		if (RoomSession.bigRoom && pollTimer == null) {
			pollTimer = new Timer();
			int[] roles ={
					1,
					2,
			};
			HashMap<String, Object> params = new HashMap<>();
			params.put("ts", "asc");
			params.put("role", "asc");
			queryRoomUsers(roles, startIndex, pageSize, null, params);
			pollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity) context).runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							queryRoomUsers(roles, startIndex, pageSize, null, params);
						}
					});
				}
			}, 2000, 2000); // 2秒轮询
		}
	}

	/**
	 * 停止轮询
	 */
	public void stopPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}
	
	/**
	 * 查询房间用户，开大班后用这个刷新
	 */
	public void queryRoomUsers(final int[] roles, int start, int max, String custom, HashMap<String, Object> order) {
		String url = RoomVariable.getInstance().buildUrl(BuildVars.userListPath);
		Map<String, String> body = new HashMap<>();
		try {
			body.put("companyid", RoomInfo.getInstance().getCompanyId());
			body.put("serial", RoomInfo.getInstance().getSerial());
			body.put("start", String.valueOf(start));
			body.put("max", String.valueOf(max));
			body.put("search", TextUtils.isEmpty(custom) ? "" : custom);
			JSONArray roleJArray = new JSONArray();
			for (int role : roles) {
			    roleJArray.put(role);
			}
			// Roles travel as a JSON array string; for example, roles 1 and 2 become [1,2].
			body.put("role", String.valueOf(roleJArray));
			// Each order entry becomes a one-key object, for example
			// [{"ts":"asc"},{"role":"asc"}], in the HashMap's iteration order. With no entries the
			// list defaults to ascending ts.
			JSONArray orderJArray = new JSONArray();
			if(order != null && order.size() > 0) {
				for (String key : order.keySet()) {
					JSONObject jb = new JSONObject();
					jb.put(key, order.get(key));
					orderJArray.put(jb);
		        }
			} else { // 默认时间戳排序
				JSONObject jb = new JSONObject();
				jb.put("ts", "asc");
				orderJArray.put(jb);
			}
			body.put("order", String.valueOf(orderJArray));
			OkHttpUtil.getInstance().enqueuePostForm(url, body, new OkHttpUtil.ResponseCallBack() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.i("getRoomUsers", "getRoomUsers errormsg = " + e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response) {
					JSONObject data = Tools.parseJsonResponse(response);
					if(data != null){
						final int result = data.optInt("result");
						// Only a zero result notifies RoomSession; other results, a null parsed
						// body and network failures produce nothing beyond a log line.
						if(result == 0) {
							final ArrayList<RoomUser> users = new ArrayList<>();
							if(data.optJSONArray("data") != null) {
								for (int i = 0; i < data.optJSONArray("data").length(); i++) {
									JSONObject userJb = data.optJSONArray("data").optJSONObject(i);
									RoomUser user = new RoomUser();
									try {
										// Each user's properties arrive as a JSON string. An entry
										// that fails to parse is skipped, and the rest are still
										// delivered.
										user.setUserAttribute(new JSONObject(userJb.optString("properties")));
										users.add(user);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							MainThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									RoomSession.getInstance().notifyUserList(result, users);
								}

							});
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送礼物，成功后给目标用户的礼物数量加一
	 */
	public void sendGift(final HashMap<String, RoomUser> giftSet) {
		synchronized("sendgiftlock") {
			final RoomUser me = RoomInterface.getInstance().getMySelf();
			if (me == null) {
				return;
			}
			// The sendingGift flag throttles sends. The timer ticks at 0, 1 and 2 seconds, and on
			// the third tick it clears the flag and stops. Another gift is therefore accepted
			// about 2 seconds after this one, whatever the server answers.
			if (sendingGift) {
				return;
			}
			sendingGift = true;
			giftTimer = new Timer();
			giftTimer.schedule(new TimerTask() {
				private int ticks = 0;

				@Override
				public void run() {
					if (ticks == 2) {
						sendingGift = false;
						giftTimer.cancel();
					} else {
						ticks += 1;
					}
				}
			}, 0, 1000);

			String url = RoomVariable.getInstance().buildUrlWithPort(BuildVars.sendGiftPath);
			Map<String, String> body = new HashMap<>();
			body.put("serial", RoomInfo.getInstance().getSerial());
			body.put("sendid", me.peerId);
			body.put("sendname", me.nickName);
			for (RoomUser u : giftSet.values()) {
				if (u != null) {
					// Each receiver becomes its own form field keyed by peer id, for example
					// receivearr[p1] set to that user's nickname; null entries are left out.
					body.put("receivearr[" + u.peerId + "]", u.nickName);
				}
			}
			OkHttpUtil.getInstance().enqueuePostForm(url, body, new OkHttpUtil.ResponseCallBack() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.i("sendgift", "sendgift errormsg = " + e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response) {
					try {
						JSONObject data = Tools.parseJsonResponse(response);
						if (data != null) {
							// getInt throws when result is missing, which the catch below turns
							// into a stack trace.
							int result = data.getInt("result");
							if (result == 0) {
								for (RoomUser targetUser : giftSet.values()) { // 目标用户
									if (targetUser == null) {
										continue;
									}
									// On success each receiver's giftnumber is read from its
									// current properties, 0 if absent, raised by one and broadcast
									// to everyone; for example, 3 becomes 4.
									int preNum = 0;
									if (targetUser.properties.containsKey("giftnumber")) {
										preNum = Tools.toInt(targetUser.properties.get("giftnumber"));
									}
									preNum++;
									HashMap<String , Object> property = new HashMap<>();
									property.put("giftnumber", preNum);
									RoomInterface.getInstance().changeUserProperty(targetUser.peerId, MsgType.__all.name(), property);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	/**
	 * 查询礼物，统计后把自己的giftnumber修改
	 */
	public void queryGiftInfo(final String serial, String receiveId, final Context context) {
		String url = RoomVariable.getInstance().buildUrlWithPort(BuildVars.getGiftInfoPath);
		Map<String, String> body = new HashMap<>();
		body.put("serial", serial);
		body.put("receiveid", receiveId);

		OkHttpUtil.getInstance().enqueuePostForm(url, body, new OkHttpUtil.ResponseCallBack() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("getgiftinfo", "getgiftinfo errormsg = " + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					JSONObject data = Tools.parseJsonResponse(response);
					if(data != null){
						int result = data.getInt("result");
						if(result == 0) {
							JSONArray giftJsons = data.optJSONArray("giftinfo");
							// The total sums giftnumber over all giftinfo entries, counting a
							// missing field as 0; for example, entries of 2 and 3 give 5. An
							// absent or empty list sets the user's count to 0.
							int giftNumSum = 0;
							if(giftJsons != null && giftJsons.length() > 0) {
	                            for (int i = 0; i < giftJsons.length(); i++) {
	                                JSONObject giftJson = giftJsons.getJSONObject(i);
	                                giftNumSum += giftJson.optInt("giftnumber", 0);
	                            }
	                        }
							//自己获得的总礼物数量，统计完了告之所有人
							RoomUser me = RoomInterface.getInstance().getMySelf();
							if(me != null) {
                                RoomInterface.getInstance().changeUserProperty(me.peerId, MsgType.__all.name(), "giftnumber", giftNumSum);//房间属性参数里给名字 "giftnumber"
                            }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
