package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.fragment.DocPageFragment;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.view.toolview.CHToolboxView;
import com.daldatia.view.widget.CHIconWidget;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.CHVideoController;
import com.ralvovo.viewUi.CustomMp3View;
import com.ralvovo.viewUi.CustomMp4View;

import gardavex.rtc.RtcEngine;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Documents and media in the classrooms as the program joins them: pictures taken or picked go up
 * to the room's documents and onto the board; a file from the list plays through the engine's
 * library calls; the live room's warm-up video; the pseudo-live room's recorded file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final ClassroomTest classroom = new ClassroomTest();

    @Before
    public void setUp() throws Exception {
        classroom.setUp();
    }

    @After
    public void tearDown() {
        classroom.tearDown();
    }

    /** Presses the tool box's widget. */
    private static void tool(OneToManyActivity room, Function<CHToolboxView, CHIconWidget> widget) {
        room.roomController.mToolsView.performClick();
        widget.apply(CHToolboxPopupWindow.getInstance().toolboxView).performClick();
        idle();
    }

    /** The room's document of this name is open on a board of its own. */
    private static void onTheBoard(String name) {
        idleUntil(() -> GardaVexWhiteBoardKit.getInstance().getShareDocList().stream().anyMatch(doc -> name.equals(doc.getFileName())
                && MultiWhiteboardManager.getInstance().whiteboards.containsKey("docModule_" + doc.getFileId())));
    }

    @Test
    public void aPicturePickedOrTakenIsUploadedAndShownOnTheBoard() throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 0, "teach456");
        classroom.documentsArrive(room);
        ClassroomJobsTest.Gallery.install(room);
        tool(room, box -> box.selectPhotoWidget);
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        onTheBoard("photo.png");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tool(room, box -> box.photoWidget);
        Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (InputStream shot = room.getAssets().open("gardavex_face/em_2.png")) { // the camera fills the file the app named
            Files.copy(shot, PhotoUtils.currentPhotoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, new Intent());
        onTheBoard(PhotoUtils.currentPhotoFile.getName());
    }

    /** The teacher of the music room plays this file from the list; its window opens on the board. */
    private <T> T play(String fileId, String name, Class<T> window) throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654322", 0, "teach457");
        classroom.documentsArrive(room);
        GardaVexWhiteBoardKit files = GardaVexWhiteBoardKit.getInstance();
        idleUntil(() -> files.getShareDoc(fileId) != null);
        ClassroomTest.fileRow(room.roomController, files.getShareDocList().indexOf(files.getShareDoc(fileId)), name).findViewById(R.id.fl_action_type).performClick();
        String board = "docModule_" + fileId;
        idleUntil(() -> window.isInstance(MultiWhiteboardManager.getInstance().whiteboards.get(board)));
        return window.cast(MultiWhiteboardManager.getInstance().whiteboards.get(board));
    }

    /** The user drags the bar to this progress and lets go; the engine's position comes back to the bar, shown as this time. */
    private static void seek(SeekBar.OnSeekBarChangeListener controller, SeekBar bar, int progress, TextView time, String shown) {
        controller.onProgressChanged(bar, progress, true);
        controller.onStopTrackingTouch(bar);
        idle();
        assertEquals(progress, bar.getProgress());
        assertEquals(shown, time.getText().toString());
    }

    /** The window's close button stops the file: the engine's stop ends the room's media and the window goes. */
    private static void closes(View button, String board) {
        button.performClick();
        idle();
        assertFalse(WBSession.audioPlaying || WBSession.videoPlaying);
        assertFalse(MultiWhiteboardManager.getInstance().whiteboards.containsKey(board));
    }

    /** The teacher plays the list's audio file, pauses and resumes it, seeks a quarter in (of the engine's minute) and closes it. */
    @Test
    public void audioFromTheFileListPlaysPausesSeeksAndCloses() throws Exception {
        CustomMp3View player = play("31", "song.mp3", CustomMp3View.class);
        idleUntil(() -> "song.mp3".equals(player.mTvName.getText().toString()));
        assertTrue(WBSession.audioPlaying);
        player.mPlay.performClick();
        idle();
        assertTrue(player.isPause);
        player.mPlay.performClick();
        idle();
        assertFalse(player.isPause);
        seek(player, player.mSeekBar, 25, player.mTvTime, "00:15 / 01:00 ");
        closes(player.mClose, "docModule_31");
    }

    /** The video controller's bar, once the engine has told the start: dragged halfway, the position shows there; close stops the file. */
    @Test
    public void aVideoFromTheFileListSeeksAndCloses() throws Exception {
        CHVideoController controller = play("33", "film.mp4", CustomMp4View.class).mMp4View.mVideoControl;
        idleUntil(() -> controller.mUrl != null);
        seek(controller, controller.mSeekBar, 50, controller.mTvTime, "00:30/ 01:00");
        closes(controller.mIvClose, "docModule_33");
    }

    /** Before class a student sees the room's warm-up video; a tap shows its controls; the class begins and it goes. */
    @Test
    public void aLiveRoomPlaysItsWarmUpVideoUntilClassBegins() throws Exception {
        PermissionCheckActivity device = classroom.deviceCheck("888889", 2, "");
        device.findViewById(R.id.tv_join).performClick();
        // the system starts the room's screen through the main loop, which brings the room's files first
        idleUntil(() -> !GardaVexWhiteBoardKit.getInstance().getShareDocList().isEmpty());
        LiveActivity room = (LiveActivity) classroom.open(device);
        DocPageFragment page = room.docPageFragment;
        idleUntil(() -> page.warmVideoFragment != null && page.warmVideoFragment.isResumed());
        assertEquals("https://api.classroom.example:443/docs/32/page-1.mp4", page.warmVideoFragment.playView.mMediaFile);
        page.warmVideoFragment.playView.performClick();
        assertEquals(View.VISIBLE, page.warmVideoFragment.controller.mIvFullscreen.getVisibility());

        RtcEngine.mImpl.mProxy.onPubMsg("ClassBegin", "ClassBegin", "t1", "__all", "{}", "", "", System.currentTimeMillis() / 1000, 0, "", false);
        idle();
        assertNull(page.warmVideoFragment);
        assertEquals(View.GONE, page.videoContainer.getVisibility());
    }

    /** The pseudo-live room's recorded file, as the room plays it from its library, shows in the main video until it stops. */
    @Test
    public void thePseudoLiveRoomPlaysItsRecordedFileInTheMainVideo() throws Exception {
        PseudoLiveActivity room = (PseudoLiveActivity) classroom.enter("777777", 2, "");
        String url = "https://api.classroom.example:443/docs/9/page-1.mp4";
        String attributes = "{\"isVideo\":true,\"fileid\":\"9\",\"url\":\"" + url + "\",\"duration\":60000}";
        RtcEngine.mImpl.mProxy.onAVFileFromLibraryStatus("t1", 0, url, 0, attributes);
        idleUntil(() -> url.equals(room.mainVideo.getStreamId()));
        assertEquals(View.GONE, room.mainVideo.mIvPlaceHolder.getVisibility());
        RtcEngine.mImpl.mProxy.onAVFileFromLibraryStatus("t1", 0, url, 4, attributes);
        idle();
        assertEquals(View.VISIBLE, room.mainVideo.mIvPlaceHolder.getVisibility());
    }
}
