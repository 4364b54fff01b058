/*
 * Keeps one shared room session and drives it through the RTC engine. init stores the context and
 * configures the engine on the UI thread with a {"server": ...} JSON config. checkRoom posts form
 * parameters to a URL, and a result of 0 builds roomUser and roomInfo from the reply. joinChannel
 * then fills the user's properties, gives user and room to RoomListener, and joins the engine
 * channel under the room id and peer id. The calls depend on running in that order, and destroy
 * clears the state so the next getInstance builds a fresh object.
 */
package gardavex.signal.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import gardavex.rtc.RtcEngine;
import gardavex.signal.bean.RoomInfo;
import gardavex.signal.bean.RoomUser;
import gardavex.signal.utils.SPUtils;
import gardavex.signal.utils.Tool;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.utils.Tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInterfaceImpl {

    /**
     * Static, and set only by init; setRoomInfo's tablet check and joinChannel's preferences
     * lookup both read it, so init has to run before them.
     */
    public static volatile Context mContext;
    public static RoomInterfaceImpl mInstance = null;

    public RoomInfo roomInfo;
    public RoomObserver mRoomObserver = null;
    public RoomUser roomUser = new RoomUser();
    public boolean enableMultiCamera = false;

    /**
     * Double-checked lock creates the instance lazily; after destroy has cleared mInstance, the
     * next call creates a new one.
     */
    public static RoomInterfaceImpl getInstance() {
        if (mInstance == null) {
            synchronized (RoomInterfaceImpl.class) {
                if (mInstance == null) {
                    mInstance = new RoomInterfaceImpl();
                }
            }
        }
        return mInstance;
    }

    public void checkRoom(final Map<String, Object> params, String checkUrl){
        // The log line joins the parameters as key=value pairs separated by '&'.
        RoomInterface.getInstance().logMessage("checkroom: checkUrl=" + checkUrl + ", params=" + Tool.mapToString(params));

        boolean paramsNull = true;
        // With null or empty params, or an empty URL, nothing is sent and the observer is never
        // called.
        if (params != null && !params.isEmpty() && params.size() > 0) {
            paramsNull = false;
        }

        if (!paramsNull && !TextUtils.isEmpty(checkUrl)) {
            Map<String, String> param = new HashMap<>();

            // Each value is turned into text with String.valueOf, so 123 is sent as "123" and a
            // null value as "null".
            for (String key : params.keySet()) {
                param.put(key, String.valueOf(params.get(key)));
            }

            OkHttpUtil.getInstance().enqueuePostForm(checkUrl, param, new OkHttpUtil.ResponseCallBack() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure reaches the observer as result -1, a failed request.
                    Log.e("mxl", "checkroom");
                    MainThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRoomObserver != null) {
                                mRoomObserver.onCheckRoom(-1, new JSONObject());
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {

                    // Parsing and the callback run on the UI thread. Room info is stored before
                    // the observer hears of it, so onCheckRoom may call joinChannel directly. A
                    // nonzero result still reaches the observer, and a response that parses to
                    // null reaches it as -1.
                    MainThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = Tools.parseJsonResponse(response);
                            if (jsonObject != null) {
                                // optInt yields 0 when "result" is absent, so a reply without that
                                // field is treated as success and stored.
                                int result = jsonObject.optInt("result");
                                if (result == 0) {
                                    setRoomInfo(jsonObject);
                                }
                                if (mRoomObserver != null) {
                                    mRoomObserver.onCheckRoom(result, jsonObject);
                                }
                            } else if (mRoomObserver != null) {
                                mRoomObserver.onCheckRoom(-1, new JSONObject());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Once roomUser and roomInfo are null, joinChannel on this object returns at once; mContext is
     * static and survives.
     */
    public void destroy(){
        roomUser = null;
        roomInfo = null;
        mInstance = null;
        if (mRoomObserver != null){
            mRoomObserver = null;
        }
    }

    public void init(Context context, String server){
        // The context must be stored before initEngine, whose queued runnable hands mContext to
        // the engine.
        RoomInterfaceImpl.mContext = context;
        initEngine(server);
    }

    /**
     * Each successful check replaces roomUser with a new object, dropping earlier properties and
     * camera lists. Device fields are always set; role, name and peer id are filled only when the
     * reply has "room". If "room" is not an object, the JSONException is caught after roomUser was
     * replaced, and roomInfo keeps its earlier value.
     */
    private void setRoomInfo(JSONObject jsonObject) {
        roomUser = new RoomUser();
        if (Tool.isPad(mContext)) {
            roomUser.properties.put("devicetype", "AndroidPad");
        } else {
            roomUser.properties.put("devicetype", "AndroidPhone");
        }
        roomUser.properties.put("systemversion", "" + Build.VERSION.SDK_INT);
        roomUser.properties.put("appType", "mobileApp");
        // Placeholder version; setLocalStatus overwrites it with the engine's version before
        // joining.
        roomUser.properties.put("sdk_sdkversion", "1.0");
        try {
            if (jsonObject.has("room")) {
                roomInfo = new RoomInfo(jsonObject.getJSONObject("room"));
                roomUser.role = jsonObject.optInt("roomrole");
                // Roles 0 and 1 may draw and 2 and above may not; a missing "roomrole" reads as 0
                // and so may draw.
                roomUser.canDraw = roomUser.role < 2;
                roomUser.nickName = Tools.optStringSafe(jsonObject, "nickname");
                roomUser.peerId = Tools.optStringSafe(jsonObject, "thirdid");
                // TextUtils.isEmpty already covers null, so any missing or empty "thirdid" gets a
                // random UUID as peer id.
                if (TextUtils.isEmpty(roomUser.peerId) || roomUser.peerId == null) {
                    roomUser.peerId = UUID.randomUUID().toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * enableMultiCamera is read when the queued runnable runs, so it must be set before init to
     * take effect.
     */
    public void initEngine(String server) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String configKeyValues = jsonObject.toString();

        RoomInterface.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // RoomListener's singleton is passed as the engine's listener.
                RtcEngine.initEngine(mContext, RoomListener.getInstance(), configKeyValues, "", enableMultiCamera);
                RtcEngine.setUiVersion("UiSDK:3.7.6___WhiteSDK:2.1.3");
                RtcEngine.enableVideo(true);
                RtcEngine.enableAudio(true);
                RtcEngine.enableLocalAudio(true);
                RtcEngine.enableAudioVolumeIndication(300);
                RtcEngine.enableLocalVideo(null, true);
                RtcEngine.enableDualStreamMode(true);
            }
        });
    }

    /**
     * Does nothing until a successful checkRoom has set roomInfo. The string "mic" set here is
     * later replaced by a JSON object in setLocalStatus.
     */
    public void joinChannel() {

        if (roomUser == null || roomInfo == null) {
            return;
        }
        // These properties are serialized into the join call as the user's published attributes.
        roomUser.properties.put("role", roomUser.role);
        roomUser.properties.put("nickname", roomUser.nickName);
        roomUser.properties.put("publishstate", 0);
        roomUser.properties.put("candraw", roomUser.canDraw);
        roomUser.properties.put("roomtype", roomInfo.mRoomType);
        roomUser.properties.put("id", roomUser.peerId);
        roomUser.properties.put("mic", roomUser.mic.toString());
        roomUser.properties.put("unreleasedCameras", new JSONObject());
        // medialine is copied from the "classroom" preferences file only when a value was stored
        // there.
        if (SPUtils.contains(mContext, "classroom", "medialine")) {
            roomUser.properties.put("medialine", SPUtils.get(mContext, "classroom", "medialine", ""));
        }
        // RoomListener receives references to the same objects, so later changes to roomUser are
        // visible to it.
        RoomListener.getInstance().mRoomUser = roomUser;
        RoomListener.getInstance().mRoomInfo = roomInfo;

        RoomInterface.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // setLocalStatus must run before the JSONObject is built on the next line, since
                // that constructor snapshots the map and would otherwise miss cameras and mic.
                setLocalStatus();
                JSONObject jsonObject = new JSONObject(roomUser.properties);
                Log.e("mxl", "joinChannel");
                RtcEngine.joinChannel(roomInfo.mRoomId, roomUser.peerId, "",
                        jsonObject.toString(), true, true);
            }
        });
    }

    /**
     * Asks the engine for local camera ids and gives each one a fresh CameraInfo, recorded in
     * mCameraIds, mCameraInfos and a {"mute","vfail"} entry. Without multi-camera the loop stops
     * after the first id, so ids ["0","1"] give cameras {"0":{...}}. A null or empty id array
     * leaves cameras as {}.
     */
    private void setLocalStatus() {
        JSONObject micJson = new JSONObject();
        JSONObject camerasJson = new JSONObject(); // 0,mute 1,vfail
        String[] cameraStrings = RtcEngine.getLocalCameraIds();
        if (roomUser != null && cameraStrings != null && cameraStrings.length > 0) {
            for (int i = 0; i < cameraStrings.length; i++) {
                RoomUser.CameraInfo info = new RoomUser.CameraInfo();
                roomUser.mCameraIds.add(cameraStrings[i]);
                roomUser.mCameraInfos.put(cameraStrings[i], info);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mute", info.mute);
                    jsonObject.put("vfail", info.vfail);
                    camerasJson.put(cameraStrings[i], jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!enableMultiCamera) {
                    break;
                }
            }
        }

        if (roomUser != null) {
            try {
                micJson.put("afail", roomUser.mic.afail);
                micJson.put("mute", roomUser.mic.mute);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mCameras keeps the text form, while properties hold the JSONObject itself.
            roomUser.mCameras = camerasJson.toString();
            roomUser.properties.put("sdk_sdkversion", RtcEngine.getSdkVersion());
            roomUser.properties.put("cameras", camerasJson);
            roomUser.properties.put("mic", micJson);
        }
    }


}
