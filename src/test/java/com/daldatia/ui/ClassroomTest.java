package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.daldatia.R;
import com.daldatia.fragment.DocPageFragment;
import com.daldatia.manage.RoomClient;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.theme.SDCardLoader;
import com.ralvovo.manage.MultiWhiteboardManager;

import gardavex.rtc.RtcEngine;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.LocalSetting;
import skin.support.SkinCompatManager;

/**
 * The classrooms as the room-number login reaches them: RoomClient joins (checkroom on the
 * stand-in server), the device check opens, its join button enters the room through the engine
 * stand-in and starts the screen for the room's type, which opens on its layout and whiteboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

    private Integer joinCode;
    private Activity login;
    ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        LocalSetting.start();
        // What ApplicationCH.onCreate sets up (robolectric.properties runs the plain Application
        // until ApplicationCH is in the build)
        GardaVexWhiteBoardKit.getInstance().init(RuntimeEnvironment.getApplication());
        SkinCompatManager.withoutActivity(RuntimeEnvironment.getApplication()).addStrategy(new SDCardLoader())
                .setSkinStatusBarColorEnable(false).setSkinWindowBackgroundEnable(false).loadSkin();
        // Robolectric's player opens no file: it plays the device check's clip for its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        login = Robolectric.buildActivity(Activity.class).setup().get();
        RoomClient.getInstance().setCallbacks(null, code -> joinCode = code);
    }

    @After
    public void tearDown() {
        RoomClient.getInstance().release();
        if (screen != null) {
            screen.pause().stop().destroy();
            RoomInterface.getInstance().leaveRoom();
            idle();
            RoomInterface.getInstance().destroy();
        }
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        OkHttpUtil.instance = null;
        LocalSetting.stop();
    }

    /** RoomClient.join as LoginActivity calls it (the app's own host and port); waits for its answer. */
    private int join(String serial, int role) {
        return join(serial, role, "");
    }

    private int join(String serial, int role, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("host", "api.classroom.example");
        params.put("port", 443);
        params.put("serial", serial);
        params.put("nickname", "S");
        params.put("userid", "s1");
        params.put("userrole", role);
        params.put("password", password);
        RoomClient.getInstance().join(login, params);
        idleUntil(() -> joinCode != null);
        return joinCode;
    }

    /** Joins as a student, passes the device check and opens the room's screen. */
    private Activity enter(String serial) throws Exception {
        return enter(serial, 2, "");
    }

    /** Joins in the role with its password, passes the device check and opens the room's screen. */
    Activity enter(String serial, int role, String password) throws Exception {
        assertEquals(0, join(serial, role, password));
        Intent check = shadowOf(login).getNextStartedActivity();
        PermissionCheckActivity device = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
        assertNotNull(device.localVideoView);
        device.findViewById(R.id.tv_join).performClick();
        Intent room = shadowOf(device).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(room.getComponent().getClassName()).asSubclass(Activity.class), room).setup();
        assertTrue(device.isFinishing());
        return screen.get();
    }

    /** The room service names the document host, as the engine does after the join; the board opens on the room's documents. */
    private void documentsArrive(Activity room, String serial) {
        RtcEngine.mImpl.mProxy.onDocAddr("[]", serial);
        idleUntil(() -> MultiWhiteboardManager.getInstance().whiteboards.containsKey("default"));
        ViewGroup board = room.findViewById(R.id.whiteboard);
        assertSame(board, MultiWhiteboardManager.getInstance().whiteboards.get("default").getParent());
    }

    @Test
    public void oneToOneRoom() throws Exception {
        Activity room = enter("123456");
        assertEquals(OneToOneActivity.class, room.getClass());
        documentsArrive(room, "123456");
    }

    @Test
    public void oneToManyRoom() throws Exception {
        Activity room = enter("654321");
        assertEquals(OneToManyActivity.class, room.getClass());
        documentsArrive(room, "654321");
    }

    @Test
    public void liveRoom() throws Exception {
        assertDocPage(((LiveActivity) enter("888888")).docPageFragment);
    }

    @Test
    public void pseudoLiveRoom() throws Exception {
        assertDocPage(((PseudoLiveActivity) enter("777777")).docFragment);
    }

    private static void assertDocPage(DocPageFragment page) {
        assertNotNull(page.whiteBoard);
        assertSame(page.mContainer, page.getView().findViewById(R.id.whiteboard));
    }

    @Test
    public void joinStopsForATeacherWithoutPasswordAndAStudentJustKickedOut() {
        assertEquals(4110, join("123456", 0));
        // what RoomSession keeps when this user is kicked out of a room, a minute ago
        SPUtils.put(login, "KickOutPersonInfo", "RoomNumber", "654321");
        SPUtils.put(login, "KickOutPersonInfo", "Time", System.currentTimeMillis() - 60000);
        joinCode = null;
        assertEquals(100, join("654321", 2));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
