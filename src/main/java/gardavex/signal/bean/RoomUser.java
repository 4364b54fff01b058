/*
 * Turns a signaling user JSON object into a room member: its id, role, nickname, flags and mic
 * state, plus two camera sets, published and unreleased. Each camera set is kept both as an
 * id-to-CameraInfo map and as an ordered id list. setUserAttribute takes full or partial updates
 * and overwrites only the fields whose key is present, so it can be called again as the user's
 * state changes. Camera sets are cleared and rebuilt only when their key appears, while properties
 * keeps every key ever received. CameraInfo and Mic hold fault and mute codes parsed from nested
 * JSON text.
 */
package gardavex.signal.bean;

import android.text.TextUtils;

import com.quabetra.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomUser {

    public static int ROLE_TYPE_TEACHER = 0;//老师
    public static int ROLE_TYPE_ASSISTANT = 1;//助教
    public static int ROLE_TYPE_STUDENT = 2;//学生
    public static int ROLE_TYPE_SIDEUSER = 3;//旁听用户
    public static int ROLE_TYPE_HIDDEN = 4;//隐藏用户
    public static int ROLE_TYPE_HEADMASTER = 5;//校长

    public static int DeviceFaultNone = 0;                    //连接正常
    public static int DeviceFaultUnknown = 1;                 //未知原因
    public static int DeviceFaultNotFind = 2;                 //找不到设备
    public static int DeviceFaultNotAuth = 3;                 //没有权限或无法打开设备
    public static int DeviceFaultOccupied = 4;                //设备已占用
    public static int DeviceFaultConError = 5;                //连接异常
    public static int DeviceFaultConFalse = 6;                //连接失败
    public static int DeviceFaultStreamOverTime = 7;          //流超时
    public static int DeviceFaultStreamEmpty = 8;             //流为空

    public static int PUBLISH_STATE_NONE = 0;               // 未处于推流状态
    public static int PUBLISH_STATE = 1;                    // 处于推流状态(纯音频或者音视频)

    public int publishstate = PUBLISH_STATE_NONE;           //用户发布流状态
    /**
     * Stays -1 until an update carries a role key; the ROLE_TYPE constants above cover 0 to 5.
     */
    public int role = -1;
    public String nickName = "";
    public String peerId = "";
    public String primaryColor = "";                        //自定义属性
    public boolean disablechat = false;
    public boolean canDraw = false;
    public boolean isVideoMirror = false;
    public Mic mic = new Mic();
    public String mCameras = "";
    public String unreleasedCameras = "";                    // 未处于推流状态的摄像头
    /**
     * This map and mCameraIds are filled together, so both hold the same ids, and the list keeps
     * the order in which the JSON keys were iterated.
     */
    public HashMap<String, CameraInfo> mCameraInfos = new HashMap<>(); // 处于推流状态音视频设备的映射表:Map<String,CameraInfo>(该音视频流ID, 配置信息)
    public ArrayList<String> mCameraIds = new ArrayList<>();    // 处于推流成功状态音视频设备的ID列表:ArrayList<String>(该音视频流ID)
    public HashMap<String, CameraInfo> mUnreleasedCameraInfos = new HashMap<>(); // 未处于推流状态音视频设备的映射表:Map<String,CameraInfo>(该音视频流ID, 配置信息)
    public ArrayList<String> mUnreleasedCameraIds = new ArrayList<>(); // 未处于推流状态音视频设备的ID列表:ArrayList<String>(该音视频流ID)
    public ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>(); // 用户扩展属性

    /**
     * Only the id is read unless the properties value is non-null and non-empty; in that case the
     * whole user object, not that value, is passed to setUserAttribute.
     */
    public RoomUser(JSONObject user) {
        peerId = Tools.optStringSafe(user, "id");
        String properties = Tools.optStringSafe(user, "properties");
        if (null != properties && properties instanceof String && !properties.isEmpty()) {
            setUserAttribute(user);
        }
    }

    public RoomUser() {
    }


    /**
     * An id that is unknown, including one present only in the unreleased set, yields a new zeroed
     * CameraInfo (vfail 0, mute 0) that is not stored, so a missing id never returns null.
     */
    public CameraInfo getCameraInfo(String cameraId) {
        CameraInfo result = new CameraInfo();
        if (mCameraInfos != null && mCameraInfos.containsKey(cameraId)) {
            result = mCameraInfos.get(cameraId);
        }
        return result;
    }


    public void setUserAttribute(JSONObject user) {
        if (user.has("role")) {
            role = user.optInt("role", -1);
        }
        if (user.has("nickname")) {
            nickName = user.optString("nickname", "");
        }
        if (user.has("candraw")) {
            canDraw = user.optBoolean("candraw", false);
        }
        if (user.has("publishstate")) {
            publishstate = user.optInt("publishstate", 0);
        }
        if (user.has("mic")) {
            // optString gives a nested mic object back as JSON text, which Mic re-parses; for
            // example {"mic":{"afail":0,"mute":1}} gives mute 1.
            mic = new Mic(user.optString("mic"));
        }
        if (user.has("isVideoMirror")) {
            isVideoMirror = user.optBoolean("isVideoMirror", false);
        }
        if (user.has("cameras")) {
            // Clearing first drops cameras absent from this update, and a cameras value that is
            // empty text leaves both collections empty.
            mCameraInfos.clear();
            mCameraIds.clear();
            mCameras = user.optString("cameras", "");
            if (!TextUtils.isEmpty(mCameras)) {
                JSONObject cameras = user.optJSONObject("cameras");
                // If cameras is not a JSON object, the empty object's iterator runs zero times.
                // Example: {"c1":{"mute":1}} stores c1 with mute 1 and vfail 0, and appends c1 to
                // mCameraIds.
                for (Iterator iter = cameras != null ? cameras.keys() : new JSONObject().keys(); iter.hasNext(); ) {
                    String s = iter.next().toString();
                    if (cameras.has(s)) { //摄像头
                        String infos = cameras.optString(s);
                        CameraInfo cameraInfo = new CameraInfo(infos);
                        mCameraInfos.put(s, cameraInfo);
                        mCameraIds.add(s);
                    }
                }
            }
        }

        if (user.has("unreleasedCameras")) {
            mUnreleasedCameraInfos.clear();
            mUnreleasedCameraIds.clear();
            unreleasedCameras = user.optString("unreleasedCameras", "");
            if (!TextUtils.isEmpty(unreleasedCameras) && unreleasedCameras.length() > 0) {
                JSONObject unreleasedCamerasJson = user.optJSONObject("unreleasedCameras");
                // Unlike the published set, a value that is not a JSON object is skipped by this
                // null check before iterating.
                if (unreleasedCamerasJson != null && unreleasedCamerasJson.length() > 0) {
                    for (Iterator iter = unreleasedCamerasJson.keys(); iter.hasNext(); ) {
                        String jsonKey = iter.next().toString();
                        if (unreleasedCamerasJson.has(jsonKey)) { //摄像头
                            String infos = unreleasedCamerasJson.optString(jsonKey);
                            CameraInfo cameraInfo = new CameraInfo(infos);
                            mUnreleasedCameraInfos.put(jsonKey, cameraInfo);
                            mUnreleasedCameraIds.add(jsonKey);
                        }
                    }
                }
            }
        }

        // An empty or absent id leaves the earlier peerId in place.
        if (user.has("id") && !TextUtils.isEmpty(user.optString("id", ""))) {
            peerId = user.optString("id");
        }

        if (user.has("primaryColor") && !TextUtils.isEmpty(user.optString("primaryColor", ""))) {
            primaryColor = Tools.optStringSafe(user, "primaryColor");
        }
        if (user.has("disablechat")) {
            disablechat = user.optBoolean("disablechat");
        }
        // Every key is copied, including ones already mapped to fields above, and keys from
        // earlier updates are never removed here.
        for (Iterator iter = user.keys(); iter.hasNext(); ) {
            String jsonKey = iter.next().toString();
            properties.put(jsonKey, user.opt(jsonKey));
        }
    }

    public static class CameraInfo {
        public int vfail = 0;
        public int mute = 0;

        /**
         * vfail is written quoted and mute bare, so vfail 2 and mute 1 give
         * {"vfail":"2","mute":1}.
         */
        @Override
        public String toString() {
            String info = "{\"vfail\":\""
                    + vfail + "\""
                    + ",\"mute\":" + mute + "}";
            return info;
        }

        public CameraInfo() {

        }

        /**
         * Missing keys read as 0, and text that is not a JSON object leaves both fields at 0 after
         * the stack trace is printed.
         */
        public CameraInfo(String infos) {
            try {
                JSONObject info = new JSONObject(infos);
                mute = info.optInt("mute");
                vfail = info.optInt("vfail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class Mic {
        public int afail = 0;
        public int mute = 0;


        @Override
        public String toString() {
            // Same shape as CameraInfo: afail 1 and mute 0 give {"afail":"1","mute":0}.
            String info = "{\"afail\":\""
                    + afail + "\""
                    + ",\"mute\":" + mute + "}";
            return info;
        }

        public Mic() {

        }

        public Mic(String info) {
            // Null or empty text skips parsing, so afail and mute stay 0.
            if (!TextUtils.isEmpty(info)) {
                try {
                    JSONObject element = new JSONObject(info);
                    this.afail = element.optInt("afail");
                    this.mute = element.optInt("mute");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
