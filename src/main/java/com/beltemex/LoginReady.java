/*
 * Checks a room's type with the server before joining and reports the outcome to a
 * JoinRoomCallBack as a numeric code. A single shared instance from getInstance is first given a
 * context and callback by init. checkRoomType then stores the serial and params on it and posts
 * the serial as a form to the checkroomtype endpoint. The failure and response handlers do their
 * work on the UI thread of the stored context, and only when that context is an Activity;
 * otherwise the outcome is dropped. Failures resend the same request until the retry count reaches
 * 3, and a successful answer either calls back with a code or joins the room directly through
 * RoomClient.
 */
package com.beltemex;

import android.app.Activity;
import android.content.Context;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.common.BuildVars;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.manage.RoomClient;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReady {

    public Context context;
    public JoinRoomCallBack callBack;
    /**
     * Counts failed attempts of the current check. The failure handler sets it back to 0 after
     * giving up, and reset clears it too.
     */
    public int retryCount;
    public String serial;
    public HashMap<String, Object> params;
    /**
     * Starts as "0" and is overwritten with the "grouproom" value of each successful check.
     */
    public String grouproom = "0";

    /**
     * These static accessors read or write the fields of the given instance. The anonymous
     * handlers in checkRoomType call them with LoginReady.this.
     */
    public static Context getContext(LoginReady loginReady){
        return loginReady.context;
    }

    public static JoinRoomCallBack getCallBack(LoginReady loginReady){
        return loginReady.callBack;
    }

    public static HashMap getParams(LoginReady loginReady){
        return loginReady.params;
    }

    public static int getRetryCount(LoginReady loginReady){
        return loginReady.retryCount;
    }

    public static int setRetryCount(LoginReady loginReady, int retryC){
        return loginReady.retryCount = retryC;
    }

    /**
     * Post-increment, so it returns the count from before adding one. The failure handler ignores
     * this and reads the new value through getRetryCount.
     */
    public static int incrementRetryCount(LoginReady loginReady){
        return loginReady.retryCount++;
    }

    public static String getSerial(LoginReady loginReady){
        return loginReady.serial;
    }

    public static LoginReady instance = null;
    /**
     * Creates the shared instance on first use. It is synchronized so that two threads calling at
     * once get the same object.
     */
    public static synchronized LoginReady getInstance(){
        if (instance == null) {
            instance = new LoginReady();
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance builds a new one with empty fields.
     * Existing references to the old instance still work.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Clears the per-check state but keeps context, callback and grouproom, so init need not be
     * called again before the next check.
     */
    public void reset() {
        retryCount = 0;
        serial = "";
        params = null;
    }

    /**
     * After this, handlers still running skip their callbacks, because each one checks for null
     * first.
     */
    public void clearCallBack() {
        if (callBack != null) {
            callBack = null;
        }
    }

    public void init(Context context, JoinRoomCallBack callBack){
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * serial and params are kept in fields because the retry path reads them back from there
     * instead of from these parameters.
     */
    public  void checkRoomType(final String serial, final HashMap<String, Object> params) {

        this.serial = serial;
        this.params = params;
        // Built from BuildVars' protocol and API host with port 443, not from the host stored in
        // Config.
        String url = BuildVars.protocol + BuildVars.getApiHost() + ":443/ClientAPI/checkroomtype";
        Map<String, String> param = new HashMap<>();
        param.put("serial", serial);
        OkHttpUtil.getInstance().enqueuePostForm(url, param, new OkHttpUtil.ResponseCallBack() {

            @Override
            public void onFailure(Call call, final IOException e) {
                if (getContext(LoginReady.this) != null && getContext(LoginReady.this) instanceof Activity) {
                    ((Activity) LoginReady.getContext(LoginReady.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Retry up to three times before reporting the failure
                            incrementRetryCount(LoginReady.this);
                            // Starting from 0, failures one and two raise the count to 1 and 2 and
                            // resend the request. The third raises it to 3, sets it back to 0 and
                            // reports 2001.
                            if (getRetryCount(LoginReady.this) < 3) {
                                checkRoomType(getSerial(LoginReady.this), getParams(LoginReady.this));
                            } else {
                                setRetryCount(LoginReady.this, 0);
                                if (getCallBack(LoginReady.this) != null) {
                                    getCallBack(LoginReady.this).callBack(2001);
                                }
                            }

                        }
                    });
                }

            }

            @Override
            public void onResponse(Call call, final Response httpResponse) {

                if (getContext(LoginReady.this) != null && getContext(LoginReady.this) instanceof Activity) {
                    ((Activity) LoginReady.getContext(LoginReady.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject respObject = Tools.parseJsonResponse(httpResponse);
                                // A body that does not parse ends here, and the callback is never
                                // called.
                                if (null == respObject) return;
                                // getInt throws JSONException if "result" is missing. The catch
                                // below only prints it, so no callback follows.
                                int result = respObject.getInt("result");

                                if (0== result) {
                                    String dataStr = Tools.optStringSafe(respObject, "data");
                                    // "data" holds JSON text inside a string, so it has to be
                                    // parsed a second time.
                                    JSONObject dataObject = new JSONObject(dataStr);

                                    setGroupRoom(LoginReady.this, Tools.optStringSafe(dataObject, "grouproom"));

                                    int roomtype = dataObject.optInt("roomtype");
                                    int needpwd = dataObject.optInt("needpwd");
                                    // The room type is published to the shared RoomInfo before any
                                    // callback or join happens.
                                    RoomInfo.getInstance().setRoomType(dataObject.optInt("roomtype"));

                                    //上课需要密码

                                    if (1 == needpwd) {
                                        // When a password is needed, roomtype 4 is reported as
                                        // 4110 and any other type as 2003.
                                        if (getCallBack(LoginReady.this) != null) {
                                            getCallBack(LoginReady.this)
                                                    .callBack(4 == roomtype ? 4110 : 2003);
                                        }
                                    } else {
                                        // With no password and roomtype 4, the check joins
                                        // straight away: it adds userrole 2 to the caller's params
                                        // and sends no callback code on this path.
                                        if (4 == roomtype) {
                                            if (getParams(LoginReady.this) != null
                                                    && getContext(LoginReady.this) != null ) {
                                                getParams(LoginReady.this).put("userrole", 2);
                                                RoomClient.getInstance().join(getContext(LoginReady.this)
                                                        , getParams(LoginReady.this));
                                            }

                                        } else {

                                            // Other room types without a password report 2004 and
                                            // leave joining to the callback.
                                            if (getCallBack(LoginReady.this) != null) {
                                                getCallBack(LoginReady.this).callBack(2004);
                                            }
                                        }
                                    }
                                } else if (4007== result) {

                                    // Result 4007 reports 2002. Any other nonzero result ends
                                    // without a callback.
                                    if (getCallBack(LoginReady.this) != null) {
                                        getCallBack(LoginReady.this)
                                                .callBack(2002);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });

    }

    public String getGroupRoom() {
        return grouproom;
    }

    /**
     * Static setter used by the response handler. It returns the value it assigned.
     */
    public static String setGroupRoom(LoginReady loginReady, String grouproom) {
        return loginReady.grouproom = grouproom;
    }
}
