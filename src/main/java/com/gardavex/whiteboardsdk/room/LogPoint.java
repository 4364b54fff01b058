/*
 * Records analytics events through a process-wide singleton. record stores the event, description
 * and extra data in fields, then report builds a JSON payload from them plus device, room and user
 * details and hands it to the room manager's reportEvent. Role and nickname set by withRole stay
 * in place, so they go out with every later event until reset. reset clears the role and label
 * fields and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.gardavex.whiteboardsdk.room;

import android.os.Build;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.EventType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPoint {
    public static LogPoint instance;
    public EventType eventType;
    /**
     * One formatter serves all reports; report sets its zone to GMT each time.
     */
    public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String secondaryLabel = null;
    public String description;
    /**
     * Sent as is; it stays "-1" until withRole sets a role.
     */
    public String userRole = "-1";
    public String extraData;
    public String nickname;

    public String tertiaryLabel = null;

    public String quaternaryLabel = null;

    public String primaryLabel = null;

    public LogPoint() {

    }

    public static LogPoint getInstance() {
        synchronized (LogPoint.class) {
            if (instance == null) {
                instance = new LogPoint();
            }
        }
        return instance;
    }

    public void reset() {
        primaryLabel = null;
        userRole = null;
        eventType = null;
        secondaryLabel = null;
        quaternaryLabel = null;
        tertiaryLabel = null;
        if (instance != null) {
            instance = null;
        }
    }

    public void report() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("version", "android-sdk-" + Build.VERSION.RELEASE);
            obj.put("platform", "android");
            obj.put("company_id", "");
            obj.put("company_mode", "");
            obj.put("serial", GardaVexRoomManage.getInstance().getWhiteBoardHost());
            obj.put("roomtype", "");
            obj.put("user_id", GardaVexRoomManage.getInstance().getBoardId());
            // Without a nickname from withRole, the room manager's user id is sent instead.
            if (TextUtils.isEmpty(nickname)){
                obj.put("nickname", GardaVexRoomManage.getInstance().getUserId());
            }else {
                obj.put("nickname", nickname);
            }
            obj.put("user_role", userRole);
            obj.put("target_user_id", "");
            obj.put("state", "");
            obj.put("event", eventType.name());
            obj.put("description", description);
            obj.put("extra_data", extraData);
            obj.put("client_ip", "");
            obj.put("cpu", Build.CPU_ABI);
            obj.put("device", Build.DEVICE);
            obj.put("os_version", "");
            obj.put("sdk_date", "");
            obj.put("sdk_version", "");
            // Formatting in GMT and parsing back in the same zone gives epoch milliseconds with
            // the sub-second part dropped, so a time ending in .750 s is sent ending in 000.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            String t = df.format(new Date());
            try {
                obj.put("ts", String.valueOf(df.parse(t).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GardaVexRoomManage.getInstance().reportEvent(obj.toString());
    }

    /**
     * Stores the role as its decimal string and returns this, so the call can chain into record.
     */
    public LogPoint withRole(int role, String nickname) {
        this.userRole = String.valueOf(role);
        this.nickname =  nickname;
        return this;
    }

    public LogPoint withLabels(String primary, String secondary) {
        this.primaryLabel = primary;
        this.secondaryLabel = secondary;
        return this;
    }

    /**
     * Overwrites the event fields on the singleton and reports at once; the role and nickname from
     * earlier calls are kept.
     */
    public void record( EventType event, String desp, String extraData) {
        eventType = event;
        description = desp;
        this.extraData = extraData;
        report();
    }

}
