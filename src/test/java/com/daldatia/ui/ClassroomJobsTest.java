package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.daldatia.R;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.ralvovo.bean.RoomInfo;

import gardavex.rtc.RtcEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The classroom jobs as the program reaches them: the room's check, the device check, the room's
 * screen, and the other people in the room, whom the engine stand-in announces with their
 * messages as the real engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomJobsTest {

    private final ClassroomTest classroom = new ClassroomTest();
    /** The paths the app asked the room service for, in order. */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        classroom.setUp();
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        OkHttpUtil.getInstance().client = client.newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build();
    }

    @After
    public void tearDown() {
        classroom.tearDown();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T enter(String serial, int role, String password) throws Exception {
        return (T) classroom.enter(serial, role, password);
    }

    @Test
    public void deviceCheckShowsTheCameraMicrophoneAndSpeakerAndKeepsTheMirror() throws Exception {
        ActivityController<PermissionCheckActivity> check = classroom.check("654321", 2, "");
        PermissionCheckActivity device = check.get();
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

        assertTrue(classroom.enter(device) instanceof OneToManyActivity);
        check.pause().stop().destroy();
        RtcEngine.mImpl.mProxy.onAudioVolumeIndication("", 0, false);
        idle();
        assertEquals(35, device.micCheckView.mProgress); // the closed check hears no more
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
        assertFalse(classroom.login.isFinishing());
    }

    @Test
    public void anEvictedStudentLeavesAndMayNotRejoinForThreeMinutes() throws Exception {
        OneToManyActivity room = enter("654321", 2, "");
        RtcEngine.mImpl.mProxy.onLocalUserEvicted(1);
        idle();
        assertTrue(room.isFinishing());
        classroom.screen.pause().stop().destroy();
        classroom.screen = null;
        assertEquals(100, classroom.join("654321", 2, ""));
        assertEquals(room.getString(R.string.kick_out_time), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(classroom.login).getNextStartedActivity());
    }
}
