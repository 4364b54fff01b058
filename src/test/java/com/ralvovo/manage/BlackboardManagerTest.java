/*
 * Drives the small blackboard in a Robolectric room. The teacher's published state messages reach
 * BlackboardManager through the observer that enter registers. The test then checks the manager's
 * state and the board's texts and visibilities. Next, the room is entered again as a student, and
 * the teacher's messages arrive through the engine relay via joined and fromTeacher. Each relay
 * call, tap and click is followed by Classroom.idle, so posted work runs before the assertions
 * read the views.
 */
package com.ralvovo.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.utils.Tools;
import com.ralvovo.Classroom;
import com.ralvovo.R;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.viewUi.BlackboardView;

import gardavex.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small blackboard of a one-to-many room, for its teacher and for a student. */
@RunWith(RobolectricTestRunner.class)
public class BlackboardManagerTest {

    /**
     * A fresh room for each test, closed in tearDown.
     */
    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        classroom = new Classroom();
    }

    @After
    public void tearDown() {
        classroom.close();
    }

    /** Enters and passes the room's small-blackboard messages on, as OneToManyActivity does. */
    private void enter(String userId, int role, String password) throws Exception {
        // "654321" is the room serial, and joined and fromTeacher relay into the same one.
        classroom.enter("654321", userId, role, password);
        // Routes by the message name in args[1], parses the JSON body in args[4], and passes
        // args[5] and args[6] through as the boolean and string that handleStateMessage takes. Any
        // other message is ignored.
        NoticeManager.getInstance().addObserver((NoticeManager.NotificationCenterDelegate) (id, args) -> {
            if ("smallBlackBoardState".equals(args[1])) {
                BlackboardManager.getInstance().handleStateMessage(Tools.toJsonObject(args[4]), (String) args[6], (boolean) args[5]);
            } else if ("showUserSmallBlackBoard".equals(args[1])) {
                BlackboardManager.getInstance().switchUserByPeer(Tools.toJsonObject(args[4]));
            }
        }, 101);
    }

    /** Another user of the room, announced by the room's relay. */
    private static void joined(String peerId, int role) {
        // For peerId "s2" and role 2 this builds
        // {"id":"s2","role":2,"nickname":"S2","publishstate":1}. The upper-cased nickname is what
        // tv_bb_user shows after the student is picked.
        RtcEngine.mImpl.mProxy.onUserJoined(peerId, "{\"id\":\"" + peerId + "\",\"role\":" + role + ",\"nickname\":\""
                + peerId.toUpperCase() + "\",\"publishstate\":1}", false, "654321");
        Classroom.idle();
    }

    /** The teacher's state message as the room relays it to a student. */
    private static void fromTeacher(String data) {
        // The message name appears twice and "t1" is the sender, sent to "__all", so the
        // observer's args[1] check matches it.
        RtcEngine.mImpl.mProxy.onPubMsg("smallBlackBoardState", "smallBlackBoardState", "t1", "__all", data,
                "", "", 0, 0, "", false);
        Classroom.idle();
    }

    private static BlackboardView board() {
        return (BlackboardView) BlackboardManager.getInstance().whiteboard;
    }

    /** A finger on the view's centre, through the board's own touch handling. */
    private static void tap(View view) {
        // Adds each ancestor's left and top to the view's centre until the board is reached,
        // giving board coordinates. For a 100-wide view at left 20 inside a child at left 300, x =
        // 50 + 20 + 300 = 370. The view must sit inside the board, or the walk leaves the board's
        // tree.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != board(); v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // A down at time 0 and an up at 10 on the same point form a click that passes through the
        // board's own dispatch.
        board().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Classroom.idle();
    }

    private static String text(int id) {
        return ((TextView) board().findViewById(id)).getText().toString();
    }

    private static int shown(int id) {
        return board().findViewById(id).getVisibility();
    }

    @Test
    public void prepareDispenseAndRecycleForTeacherAndStudent() throws Exception {
        enter("t1", 0, "teach456");
        joined("s2", 2);
        classroom.pubMsg("smallBlackBoardState", "{\"state\":1}");
        // State 1 moves to PREPARE but does not create the board yet.
        assertEquals(BlackboardState.PREPARE, BlackboardManager.getInstance().getState());
        assertNull(board());
        // State 2 with position and scale creates the board and adds it as the container's last,
        // topmost child.
        classroom.pubMsg("smallBlackBoardState", "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1}");
        assertEquals(BlackboardState.DISPENSE, BlackboardManager.getInstance().getState());
        assertEquals(board(), classroom.container.getChildAt(classroom.container.getChildCount() - 1));
        assertEquals("Handed out", text(R.id.tv_bb_moment));
        assertEquals(View.VISIBLE, shown(R.id.iv_bb_upload));
        // The teacher sees both the upload button and the bottom controller.
        assertEquals(View.VISIBLE, shown(R.id.tv_bb_bottom_controller));

        // the teacher's tap reaches the bottom bar and collects
        tap(board().findViewById(R.id.tv_bb_bottom_controller));
        assertEquals(BlackboardState.RECYCLE, BlackboardManager.getInstance().getState());
        assertEquals("Reviewing", text(R.id.tv_bb_moment));
        assertEquals("Collected", text(R.id.tv_bb_bottom_state));
        assertEquals("Hand out", text(R.id.tv_bb_bottom_controller));
        assertEquals(View.GONE, shown(R.id.iv_bb_upload));

        // in review the teacher picks a student from the list and everyone sees that student's board
        tap(board().findViewById(R.id.tv_bb_user));
        // Only s2 has joined, so the list holds a single row.
        ViewGroup users = board().mUserListPop.userContainer;
        assertEquals(1, users.getChildCount());
        users.getChildAt(0).performClick();
        // performClick bypasses tap, so posted work is run here.
        Classroom.idle();
        assertEquals("S2", text(R.id.tv_bb_user));

        classroom.leave();
        // A student enters with role 2 and an empty password.
        enter("s2", 2, "");
        joined("t1", 0);
        fromTeacher("{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1}");
        assertEquals("Handed out", text(R.id.tv_bb_moment));
        assertEquals(View.VISIBLE, shown(R.id.iv_bb_upload));
        // Unlike the teacher, the student gets no bottom controller.
        assertEquals(View.GONE, shown(R.id.tv_bb_bottom_controller));
        // State 3 puts the student's board into review, and upload is hidden as it was for the
        // teacher.
        fromTeacher("{\"state\":3}");
        assertEquals("Reviewing", text(R.id.tv_bb_moment));
        assertEquals("Collected", text(R.id.tv_bb_bottom_state));
        assertEquals(View.GONE, shown(R.id.iv_bb_upload));
    }
}
