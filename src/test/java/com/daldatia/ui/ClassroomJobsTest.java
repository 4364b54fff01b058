package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.daldatia.R;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomSession;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.theme.SDCardLoader;
import com.ralvovo.bean.RoomInfo;

import gardavex.rtc.RtcEngine;
import gardavex.signal.room.RoomInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.LocalSetting;
import skin.support.SkinCompatManager;

/**
 * The classroom jobs as the program reaches them: the room's check, the device check, the room's
 * screen, and the other people in the room, whom the engine stand-in announces with their
 * messages as the real engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomJobsTest {

    /** The paths the app asked the room service for, in order. */
    private final List<String> asked = new ArrayList<>();
    private Integer joinCode;
    private Activity login;
    private ActivityController<PermissionCheckActivity> check;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        LocalSetting.start();
        // the engine keeps the last room's saved messages: start from a room of its own
        RtcEngine.joinChannel("test-" + System.nanoTime(), "nobody", "", "{}", true, true);
        RtcEngine.leaveChannel();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GardaVexWhiteBoardKit.getInstance().init(RuntimeEnvironment.getApplication());
        SkinCompatManager.withoutActivity(RuntimeEnvironment.getApplication()).addStrategy(new SDCardLoader())
                .setSkinStatusBarColorEnable(false).setSkinWindowBackgroundEnable(false).loadSkin();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        OkHttpUtil.getInstance().client = client.newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build();
        login = Robolectric.buildActivity(Activity.class).setup().get();
        RoomClient.getInstance().setCallbacks(null, code -> joinCode = code);
    }

    @After
    public void tearDown() {
        RoomClient.getInstance().release();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        RoomInterface.getInstance().leaveRoom();
        idle();
        RoomInterface.getInstance().destroy();
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        OkHttpUtil.instance = null;
        LocalSetting.stop();
    }

    /** The room-number login's join; waits for the room's check to answer. */
    private int join(String serial, int role, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("host", "api.classroom.example");
        params.put("port", 443);
        params.put("serial", serial);
        params.put("nickname", role == 0 ? "Teacher" : "Me");
        params.put("userid", "me");
        params.put("userrole", role);
        params.put("password", password);
        joinCode = null;
        RoomClient.getInstance().join(login, params);
        idleUntil(() -> joinCode != null);
        return joinCode;
    }

    /** Joins and opens the device check that the room's check started. */
    private PermissionCheckActivity check(String serial, int role, String password) {
        assertEquals(0, join(serial, role, password));
        check = Robolectric.buildActivity(PermissionCheckActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return check.get();
    }

    /** Presses the device check's join and opens the screen it started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T enter(PermissionCheckActivity device) throws Exception {
        device.joinText.performClick();
        Intent room = shadowOf(device).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(room.getComponent().getClassName()).asSubclass(Activity.class), room).setup();
        idle();
        assertTrue(device.isFinishing());
        return (T) screen.get();
    }

    private <T extends Activity> T enter(String serial, int role, String password) throws Exception {
        return enter(check(serial, role, password));
    }

    /** Leaves the room's screen as BaseActivityCH does when it closes. */
    private void close() {
        screen.pause().stop().destroy();
        screen = null;
        RoomInterface.getInstance().leaveRoom();
        idle();
    }

    @Test
    public void deviceCheckShowsTheCameraMicrophoneAndSpeakerAndKeepsTheMirror() throws Exception {
        PermissionCheckActivity device = check("654321", 2, "");
        assertEquals(View.VISIBLE, device.localVideoView.getVisibility());
        assertTrue(device.localVideoView.mInitialized); // the camera's preview is on
        RtcEngine.mImpl.mProxy.onAudioVolumeIndication("", 255, true); // the own microphone
        idle();
        assertEquals(35, device.micCheckView.mProgress);

        device.speakImage.performClick();
        assertTrue(device.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the clip plays out
        assertFalse(device.isSpeakPlaying);

        device.horizontalCheckBox.performClick();
        // the mirror goes to the camera and is kept for the room's own-video editing
        assertTrue(RoomInfo.getInstance().isAudioEnabled());
        assertFalse(RoomInfo.getInstance().isVideoEnabled());

        OneToManyActivity room = enter(device);
        assertTrue(room.videoViews.containsKey("me:default_source_id"));
        check.pause().stop().destroy();
        RtcEngine.mImpl.mProxy.onAudioVolumeIndication("", 0, false);
        idle();
        assertEquals(35, device.micCheckView.mProgress); // the closed check hears no more
    }

    @Test
    public void eachRoomTypeOpensItsScreenWithTheOwnUserInIt() throws Exception {
        OneToOneActivity oneToOne = enter("123456", 2, "");
        assertEquals("me", oneToOne.studentView.getPeerId());
        close();
        OneToManyActivity oneToMany = enter("654321", 2, "");
        assertTrue(oneToMany.videoViews.containsKey("me:default_source_id"));
        close();
        LiveActivity live = enter("888888", 2, "");
        assertFalse(live.loading.isShown());
        close();
        PseudoLiveActivity pseudoLive = enter("777777", 2, "");
        assertFalse(pseudoLive.loading.isShown());
        assertEquals("me", RoomInterface.getInstance().getMySelf().peerId);
    }

    @Test
    public void theTeacherBeginsAndEndsTheClass() throws Exception {
        OneToManyActivity room = enter("654321", 0, "teach456");
        room.classBeginView.performClick();
        idle();
        assertTrue(RoomSession.classBegun);
        assertEquals(room.getString(R.string.class_end), room.classBeginView.mTvclass.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("03", room.actionBar.mTimerView.mTvSecond.getText().toString());

        room.classBeginView.performClick();
        ((CHNoticeDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idleUntil(() -> asked.contains("/ClientAPI/roomover"));
        assertTrue(asked.contains("/ClientAPI/roomstart"));
        assertFalse(RoomSession.classBegun);
        assertTrue(room.isFinishing()); // the room is left: back to the login screen
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEvictedStudentLeavesAndMayNotRejoinForThreeMinutes() throws Exception {
        OneToManyActivity room = enter("654321", 2, "");
        RtcEngine.mImpl.mProxy.onLocalUserEvicted(1);
        idle();
        assertTrue(room.isFinishing());
        close();
        assertEquals(100, join("654321", 2, ""));
        assertEquals(login.getString(R.string.kick_out_time), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
