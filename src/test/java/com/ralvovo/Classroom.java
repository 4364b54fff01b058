package com.ralvovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.paintview.CHDrawView;

import gardavex.rtc.RtcEngine;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.room.RoomObserver;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.LocalSetting;

/**
 * A classroom screen as the app builds it, for the whiteboard tests: the room service (the
 * stand-in server, where the setting points the app) checks the room, the engine stand-in relays it, and an activity holds the
 * whiteboard container and the paint tool bar that the managers are set up with.
 */
public class Classroom {

    public final RoomInterface room = RoomInterface.getInstance();
    /** What the whiteboard told the screen (IWBStateCallBack), by method name. */
    public final List<String> told = new ArrayList<>();
    public Activity activity;
    public FrameLayout container;
    public CHDrawView drawView;
    private JSONObject checked;

    public Classroom() throws Exception {
        LocalSetting.start();
        // the engine keeps the last room's saved messages: start from a room of its own
        RtcEngine.joinChannel("test-" + System.nanoTime(), "nobody", "", "{}", true, true);
        RtcEngine.leaveChannel();
        idle();
    }

    /** Checks the room, joins it and opens the classroom screen, as RoomClient and BaseActivityCH do. */
    public void enter(String serial, String userId, int role, String password) throws Exception {
        GardaVexWhiteBoardKit.getInstance().init(RuntimeEnvironment.getApplication());
        GardaVexWhiteBoardKit.getInstance().start("", WBSession.getInstance());
        room.init(RuntimeEnvironment.getApplication(), null, "127.0.0.1");
        room.registerRoomObserver((RoomObserver) Proxy.newProxyInstance(RoomObserver.class.getClassLoader(),
                new Class<?>[]{RoomObserver.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCheckRoom")) {
                        checked = (JSONObject) args[1];
                    }
                    return null;
                }));
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("userid", userId);
        params.put("userrole", role);
        params.put("nickname", userId.toUpperCase());
        params.put("password", password);
        checked = null;
        room.checkRoom(params, "https://api.classroom.example:443/ClientAPI/checkroom");
        idleUntil(() -> checked != null);
        RoomInfo.getInstance().updateFromJson(checked);
        room.joinChannel();
        idleUntil(() -> room.getMySelf() != null && userId.equals(room.getMySelf().peerId));

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        drawView = new CHDrawView(activity);
        FrameLayout screen = new FrameLayout(activity);
        ClassSizeInfo.getInstance().calculateLayout(activity, false, 1600, 900, 4, 3, 0);
        screen.addView(container, ClassSizeInfo.getInstance().getPanelWidth(), ClassSizeInfo.getInstance().getThumbHeight());
        screen.addView(drawView);
        activity.setContentView(screen);
        IWBStateCallBack callBack = (IWBStateCallBack) Proxy.newProxyInstance(IWBStateCallBack.class.getClassLoader(),
                new Class<?>[]{IWBStateCallBack.class}, (proxy, method, args) -> told.add(method.getName()));
        MultiWhiteboardManager.getInstance().setup(activity, container, callBack, drawView);
        BlackboardManager.getInstance().init(activity, container);
        WBSession.getInstance().setStateCallBack(callBack);
        WBSession.getInstance().activate();
        // the join brought the document host: the room's files load and the base board opens
        idleUntil(() -> MultiWhiteboardManager.getInstance().getWhiteboards().containsKey("default"));
    }

    /** Leaves the room and closes the screen, as BaseActivityCH.onDestroy does. */
    public void leave() {
        BlackboardManager.getInstance().destroy();
        MultiWhiteboardManager.getInstance().clearInstance();
        GardaVexWhiteBoardKit.getInstance().release();
        WBSession.getInstance().release();
        NoticeManager.getInstance().release();
        room.leaveRoom();
        idle();
        activity.finish();
    }

    public void close() {
        leave();
        room.destroy();
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        OkHttpUtil.instance = null;
        LocalSetting.stop();
    }

    public void pubMsg(String name, String data) {
        room.pubMsg(name, name, "__all", data, true, null, null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
