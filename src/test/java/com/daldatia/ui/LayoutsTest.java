package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.daldatia.R;
import com.daldatia.dialog.CHExitClassDialog;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.video.CHVideoView;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.viewUi.BlackboardView;
import com.ralvovo.viewUi.CHBlackboardUploadPop;

import gardavex.rtc.RtcEngine;
import gardavex.signal.room.RoomInterface;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The small blackboard from the teacher's side and the classrooms' layouts: tiles dragged over
 * the whiteboard and split over it, the one-to-one room's split screen and swap, and the live
 * room's teacher video in full screen. Other users and another teacher's client speak through
 * the engine's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private final ClassroomTest classroom = new ClassroomTest();

    @Before
    public void setUp() throws Exception {
        classroom.setUp();
    }

    @After
    public void tearDown() {
        classroom.tearDown();
    }

    /** The teacher in the one-to-many room with its documents; Ann is on the podium with her camera. */
    private OneToManyActivity teacherWithAnn() throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 0, "teach456");
        ClassroomJobsTest.announce("u2", 2, "Ann", 1, true);
        return room;
    }

    /** What another teacher's client publishes to the room, or deletes from it (data null). */
    private static void fromRoom(String name, String data) {
        if (data == null) {
            RtcEngine.mImpl.mProxy.onDelMsg(name, name, "t2", "__all", "", "", 0, 0, "");
            idle();
        } else {
            ClassroomJobsTest.publishes("t2", name, data);
        }
    }

    /** A long press frees the tile; the finger then drags it by (dx, dy) and lets go. */
    private static void drag(View tile, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        idle();
    }

    private static void pickLayout(RoomControllerView bar, int item) {
        bar.mLayoutView.performClick();
        CHChangeLayoutPopupWindow.getInstance().layout.getChildAt(item).performClick();
        idle();
    }

    @Test
    public void teacherCollectsTheSmallBlackboardsLooksAtAStudentsAndClosesThem() throws Exception {
        OneToManyActivity room = teacherWithAnn();
        // another teacher's client prepares and hands out: the board opens here with the handing out
        fromRoom("smallBlackBoardState", "{\"state\":1}");
        assertNull(BlackboardManager.getInstance().whiteboard);
        fromRoom("smallBlackBoardState", "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1}");
        BlackboardView board = (BlackboardView) BlackboardManager.getInstance().whiteboard;
        assertSame(room.whiteboardContainer, board.getParent());
        assertEquals("Collect", board.mTvController.getText().toString());
        board.mTvController.performClick();
        idle();
        assertEquals(BlackboardState.RECYCLE, BlackboardManager.getInstance().getState());
        assertEquals("Hand out", board.mTvController.getText().toString());

        // Ann's picture as her client published it, then the teacher looks at her board
        RtcEngine.mImpl.mProxy.onPubMsg("setSmallBlackBoardImage_u2", "setSmallBlackBoardImage", "u2", "__allExceptSender",
                "{\"instanceId\":\"small-black-board\",\"peerId\":\"u2\",\"imageUrl\":\"/docs/2/page-1.png\"}", "", "", 0, 0, "", false);
        board.mTvUser.performClick();
        board.mUserListPop.userContainer.getChildAt(0).performClick();
        idle();
        assertEquals("Ann", board.mTvUser.getText().toString());
        idleUntil(() -> picture(board) != null);

        board.mIvClose.performClick();
        board.mExitDialog.ensureButton.performClick();
        idle();
        assertNull(BlackboardManager.getInstance().whiteboard);
        assertEquals(BlackboardState.NONE, BlackboardManager.getInstance().getState());
    }

    /** The picture the board shows, none if it shows none. */
    private static Bitmap picture(BlackboardView board) {
        return board.mIvContent.getDrawable() == null ? null : ((BitmapDrawable) board.mIvContent.getDrawable()).getBitmap();
    }

    /** A student's handed-out board: a picture picked for it goes up to the room's documents and shows there; delete clears it. */
    @Test
    public void studentUploadsAPictureToHerSmallBlackboardAndDeletesIt() throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 2, "");
        fromRoom("smallBlackBoardState", "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1}");
        BlackboardView board = (BlackboardView) BlackboardManager.getInstance().whiteboard;
        ClassroomJobsTest.Gallery.install(room);
        board.mIvUpload.performClick();
        CHBlackboardUploadPop.getInstance().getContentView().findViewById(R.id.tv_album).performClick();
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idleUntil(() -> picture(board) != null);
        assertTrue(board.mUrls.get("s1").matches("/docs/\\d+/page-1\\.png")); // published for the teacher: a page of the room's documents
        board.mIvDel.performClick();
        board.mDelPicDialog.ensureButton.performClick();
        idle();
        assertNull(picture(board));
    }

    @Test
    public void tileDraggedOntoTheBoardStaysThereUntilDraggedBack() throws Exception {
        OneToManyActivity room = teacherWithAnn();
        CHVideoView tile = room.videoViews.get("u2:cam");
        int left = tile.getLeft(), top = tile.getTop();
        drag(tile, 20, 85);
        assertTrue(tile.isMoved());
        assertTrue(tile.getTop() > room.whiteboardContainer.getTop());
        assertEquals(left + 20, tile.getLeft());
        drag(tile, -20, -85);
        assertFalse(tile.isMoved());
        assertEquals(left, tile.getLeft());
        assertEquals(top, tile.getTop());
    }

    /** The place a dragged tile publishes is where the room's saved message puts it again. */
    @Test
    public void publishedTilePlaceIsWhereTheRoomPutsItBack() throws Exception {
        OneToManyActivity room = teacherWithAnn();
        drag(room.videoViews.get("u2:cam"), 20, 85);
        CHVideoView dropped = room.videoViews.get("u2:cam");
        // the connection drops and the engine joins again: the room's saved messages come back
        RtcEngine.mImpl.mProxy.onConnectionLost();
        idle();
        RoomInterface.getInstance().joinChannel();
        idle();
        ClassroomJobsTest.announce("u2", 2, "Ann", 1, true);
        CHVideoView placed = room.videoViews.get("u2:cam");
        assertTrue(placed.isMoved());
        assertEquals(dropped.getLeft(), placed.getLeft());
        assertEquals(dropped.getTop(), placed.getTop());
        assertEquals(dropped.getHeight(), placed.getHeight());
    }

    @Test
    public void tileSplitOverTheBoardFillsItUntilTheSplitIsDeleted() throws Exception {
        OneToManyActivity room = teacherWithAnn();
        CHVideoView tile = room.videoViews.get("u2:cam");
        int top = tile.getTop();
        fromRoom("doubleClickVideo", "{\"doubleId\":\"u2\",\"streamId\":\"u2:video:cam\"}");
        View board = room.whiteboardContainer;
        assertEquals(board.getLeft() + "," + board.getTop() + " " + board.getWidth() + "x" + board.getHeight(),
                tile.getLeft() + "," + tile.getTop() + " " + tile.getWidth() + "x" + tile.getHeight());
        fromRoom("doubleClickVideo", null);
        assertFalse(tile.isSplitScreen());
        assertEquals(top, tile.getTop());
    }

    @Test
    public void oneToOneTeacherSplitsTheScreenAndTheRoomSwapsTheStudentWithTheBoard() throws Exception {
        OneToOneActivity room = (OneToOneActivity) classroom.enter("123456", 0, "teach123");
        ClassroomJobsTest.announce("u2", 2, "Ann", 1, true);
        pickLayout(room.roomController, 1);
        idleUntil(() -> room.layoutMode == 1);
        assertEquals(View.GONE, room.whiteboardContainer.getVisibility());
        assertEquals(room.teacherView.getWidth(), room.studentView.getWidth());
        assertTrue(room.teacherView.getRight() <= room.studentView.getLeft());
        pickLayout(room.roomController, 0);
        idleUntil(() -> room.layoutMode == 0);
        assertEquals(View.VISIBLE, room.whiteboardContainer.getVisibility());

        fromRoom("doubleClickVideo", "{\"doubleId\":\"u2\"}");
        assertSame(room.whiteboardContainer, room.studentView.getParent());
        fromRoom("doubleClickVideo", null);
        assertSame(room.studentsLayout, room.studentView.getParent());
    }

    /** A finger's tap in the middle of the view, through the window: what lies on top there takes it. */
    private static void tap(Activity room, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = room.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** While the teacher shares her screen the room's bar and the pop videos lie over the share: Exit and the pop videos' buttons take taps. */
    @Test
    public void screenShareLeavesTheBarAndPopVideosUsable() throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 2, "");
        ClassroomJobsTest.announce("t1", 0, "T", 1, true);
        ClassroomJobsTest.publishes("t1", "ClassBegin", "{}");
        RtcEngine.mImpl.mProxy.onRemoteVideoStateChanged("t1", 6, "t1:screen", 1, 0, "");
        idle();
        assertTrue(room.videoContainer.isShown());
        tap(room, room.popVideoView.mControllerView.mImg3); // all videos
        assertEquals(2, room.popVideoView.mSelectType);
        tap(room, room.roomController.mExitView);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CHExitClassDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A board that the teacher opens, sent without its place and size, shows at the board's full height. */
    @Test
    public void aBoardSentWithoutItsPlaceShowsWhole() throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 2, "");
        classroom.documentsArrive(room);
        fromRoom("ClassBegin", "{}");
        fromRoom("CreateMoreWB", "{\"instanceId\":\"docModule_2\",\"type\":\"init\",\"fileInfo\":{\"fileid\":\"2\",\"filetype\":\"png\"}}");
        assertTrue(MultiWhiteboardManager.getInstance().whiteboards.get("docModule_2").mWindowHeight > 0);
    }

    /** The teacher minimises a document's window; the window folder brings it back. */
    @Test
    public void minimisedWindowComesBackFromTheFolder() throws Exception {
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 0, "teach456");
        classroom.documentsArrive(room);
        room.classBeginView.performClick();
        ClassroomTest.fileRow(room.roomController, 0, "Reading.png").findViewById(R.id.fl_action_type).performClick();
        idleUntil(() -> MultiWhiteboardManager.getInstance().whiteboards.containsKey("docModule_2"));
        View window = MultiWhiteboardManager.getInstance().whiteboards.get("docModule_2");
        window.findViewById(com.ralvovo.R.id.iv_wb_min).performClick();
        assertEquals(View.GONE, window.getVisibility());
        tap(room, room.findViewById(R.id.ys_window_folder));
        assertTrue(window.isShown());
    }

    /** The teacher's video in full screen; a call roll there leaves it and shows once the screen has turned. */
    @Test
    public void liveTeacherVideoGoesFullScreenAndBack() throws Exception {
        LiveActivity room = (LiveActivity) classroom.enter("888888", 2, "");
        room.controller.mQuanping.performClick();
        assertEquals(View.GONE, room.docArea.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        room.findViewById(R.id.iv_home_return).performClick();
        assertEquals(View.VISIBLE, room.docArea.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());

        room.controller.mQuanping.performClick();
        fromRoom("LiveCallRoll", "{\"callRollId\":\"c1\",\"stateType\":0}");
        assertFalse(room.controller.isFullScreen());
        assertFalse(TimerPopupWindow.getInstance().isShowing());
        Configuration portrait = new Configuration(room.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        classroom.screen.configurationChange(portrait);
        idle();
        assertTrue(TimerPopupWindow.getInstance().isShowing());
    }
}
