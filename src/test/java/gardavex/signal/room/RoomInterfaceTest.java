/*
 * Tests RoomInterface from the room-number check to the channel. setUp starts LocalSetting and
 * initialises the room singleton against 127.0.0.1. It also registers a dynamic-proxy RoomObserver
 * that records each callback's arguments by method name in heard. Tests send checkRoom over https,
 * then joinChannel, and read callbacks with hear, which removes what it returns so later reads see
 * only newer calls. tearDown leaves and drains the looper before destroying the room. It then
 * shuts down OkHttp's executor, evicts its pool and clears OkHttpUtil.instance, so the next test
 * builds a fresh client.
 */
package gardavex.signal.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;

import gardavex.rtc.RtcEngine;
import gardavex.signal.bean.RoomUser;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalSetting;

/** The room as the app drives it: checkroom over https against the stand-in server, then the engine stand-in's relay. */
@RunWith(RobolectricTestRunner.class)
public class RoomInterfaceTest {

    /**
     * Keeps only the latest arguments for each callback name, so a repeated callback overwrites
     * the earlier one. A call with no arguments is stored as an empty array.
     */
    private final Map<String, Object[]> heard = new HashMap<>();
    /** The URL that the room-number login builds, pointed at this machine by the setting. */
    private final String url = "https://api.classroom.example:443/ClientAPI/checkroom";
    private RoomInterface room;

    @Before
    public void setUp() throws Exception {
        LocalSetting.start();
        room = RoomInterface.getInstance();
        room.init(RuntimeEnvironment.getApplication(), null, "127.0.0.1");
        room.registerRoomObserver((RoomObserver) Proxy.newProxyInstance(RoomObserver.class.getClassLoader(),
                new Class<?>[]{RoomObserver.class}, (proxy, method, args) -> heard.put(method.getName(), args == null ? new Object[0] : args)));
    }

    @After
    public void tearDown() {
        room.leaveRoom();
        // Runs callbacks posted by leaveRoom before the room is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        room.destroy();
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        // Clearing the singleton lets the next test build a new client after this one's executor
        // has been shut down.
        OkHttpUtil.instance = null;
        LocalSetting.stop();
    }

    /** Sends the checkroom form and waits, idling the main looper, for onCheckRoom; returns its result. */
    private Object checkRoom(String serial, int role, String password) throws InterruptedException {
        // The checkroom form: user "s1", nickname "S", and the given serial, role and password.
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("userid", "s1");
        params.put("userrole", role);
        params.put("password", password);
        params.put("nickname", "S");
        room.checkRoom(params, url);
        // Polls for up to 10 seconds, sleeping 10 ms between checks. Idling each time lets a
        // callback posted to the main looper run.
        for (long end = System.currentTimeMillis() + 10000; !heard.containsKey("onCheckRoom")
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no onCheckRoom", heard.get("onCheckRoom"));
        // The first argument is the result code, which is 0 when the check passes.
        return heard.remove("onCheckRoom")[0];
    }

    private Object[] hear(String callback) {
        shadowOf(Looper.getMainLooper()).idle();
        return heard.remove(callback);
    }

    private RoomUser join() throws InterruptedException {
        // Serial 123456, student role 2, no password.
        assertEquals(0, checkRoom("123456", 2, ""));
        room.joinChannel();
        assertNotNull(hear("onJoinChannelSuccess"));
        return room.getMySelf();
    }

    @Test
    public void joinsTheCheckedRoomAndHearsItsOwnEchoes() throws Exception {
        RoomUser me = join();
        assertEquals("s1", me.peerId);
        Map<String, Object> built = me.properties;
        // The properties come from the form and the room: role 2, nickname "S", id "s1", plus
        // publishstate 0, candraw false, roomtype 3 and appType "mobileApp".
        assertEquals(Arrays.asList(2, "S", 0, false, 3, "s1", "mobileApp"), Arrays.asList(built.get("role"),
                built.get("nickname"), built.get("publishstate"), built.get("candraw"), built.get("roomtype"),
                built.get("id"), built.get("appType")));
        assertEquals("{\"afail\":0,\"mute\":0}", built.get("mic").toString());
        assertEquals("{\"default_source_id\":{\"mute\":0,\"vfail\":0}}", built.get("cameras").toString());

        HashMap<String, Object> change = new HashMap<>();
        change.put("candraw", true);
        change.put("giftnumber", 3);
        change.put("primaryColor", "#FF0000");
        // The change is sent to "__all" and echoes back as onSetProperty with the same user
        // object, the same map and the peer id.
        room.changeUserProperty(me.peerId, "__all", change);
        Object[] set = hear("onSetProperty");
        assertSame(me, set[0]);
        assertEquals(change, set[1]);
        assertEquals(me.peerId, set[2]);

        // A chat to "__all" echoes back with the sender and the text.
        room.sendMessage("hello", "__all", new HashMap<String, Object>());
        Object[] chat = hear("onChatMessageArrival");
        assertSame(me, chat[0]);
        assertEquals("hello", chat[1]);
    }

    @Test
    public void joinWaitsForASuccessfulCheckOfRoomAndPassword() throws Exception {
        // A join before any check must produce nothing. The later hear also covers this call,
        // since its callback would still sit in heard.
        room.joinChannel();
        assertEquals(4007, checkRoom("999999", 2, ""));
        assertEquals(4008, checkRoom("123456", 0, "wrong")); // the teacher's password
        room.joinChannel();
        // Both checks failed, so joining still gives no success callback.
        assertNull(hear("onJoinChannelSuccess"));
    }

    @Test
    public void aNewCameraFaultGoesOutMapped() throws Exception {
        join();
        // Camera "cam" reports a failure, which goes out through onSetProperty under
        // cameras.cam.vfail.
        RtcEngine.mImpl.mProxy.onLocalVideoStateChanged("cam", 3, 2); // 2: no permission
        JSONObject cameras = (JSONObject) ((Map<?, ?>) hear("onSetProperty")[1]).get("cameras");
        assertEquals(RoomUser.DeviceFaultNotAuth, cameras.getJSONObject("cam").getInt("vfail"));
    }

    @Test
    public void aRejoinSendsTheResetPropertiesWithTheMicKept() throws Exception {
        RoomUser me = join();
        // Mutes everyone, then puts the user on the mic and takes them off it again.
        room.pubMsg("LiveAllNoAudio", "LiveAllNoAudio", "__all", "{}", false, null, null);
        room.changeUserProperty(me.peerId, "__all", "publishstate", 1);
        room.changeUserProperty(me.peerId, "__all", "publishstate", 0); // off the mic, muted for all
        // Clears earlier property echoes, so the next read is the rejoin's.
        hear("onSetProperty");
        RtcEngine.mImpl.mProxy.onRejoinChannelSuccess("123456", me.peerId);
        Map<?, ?> sent = (Map<?, ?>) hear("onSetProperty")[1];
        assertEquals(0, sent.get("publishstate"));
        // After the rejoin, publishstate is back at 0 while the mic stays muted.
        assertEquals(1, new RoomUser.Mic(String.valueOf(sent.get("mic"))).mute);
    }
}
