/*
 * Robolectric tests that drive the classroom screens through one shared `ClassroomTest` fixture.
 * Each test enters a room with a serial, a role number and a password, then plays other users
 * through the engine's listener with `announce`, `publishes`, `onSetProperty` and
 * `onChatMessageArrival`. It runs the main looper with `idle` or `idleUntil` and checks the views
 * the room built. `setUp` and `tearDown` hand off to the fixture, so each test starts from a fresh
 * fixture and leaves it torn down.
 */
package com.daldatia.ui;

import static com.daldatia.ui.ClassroomJobsTest.announce;
import static com.daldatia.ui.ClassroomJobsTest.publishes;
import static com.daldatia.ui.ClassroomJobsTest.tool;
import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.fragment.MessagePageFragment;
import com.daldatia.fragment.QuestionPageFragment;
import com.daldatia.view.barrage.BarrageView;
import com.daldatia.view.beautify.BeautifyView;
import com.daldatia.view.video.CHVideoView;
import com.daldatia.view.widget.CHWidget;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.utils.Tools;

import gardavex.rtc.RtcEngine;
import gardavex.signal.room.RoomInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Gifts, flowers, the barrage, questions and the beauty panel as the program reaches them; the
 * other users come through the engine's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveToolsTest {

    /**
     * JUnit makes a new instance for each test method, so this fixture and whatever it holds are
     * never shared between tests.
     */
    private final ClassroomTest classroom = new ClassroomTest();

    @Before
    public void setUp() throws Exception {
        classroom.setUp();
    }

    @After
    public void tearDown() {
        classroom.tearDown();
    }

    @Test
    public void theTeacherGivesAStudentATrophyFromHerTile() throws Exception {
        // The cast holds only while this serial opens the one-to-many room.
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 0, "teach456");
        // The class-begin click waits until the room interface reports its own user.
        idleUntil(() -> RoomInterface.getInstance().getMySelf() != null);
        room.classBeginView.performClick();
        announce("u2", 2, "Ann", 1, true);
        // The room keys its video tiles by user id and source, here the user's camera.
        CHVideoView tile = room.videoViews.get("u2:cam");
        // The counter reads x0 before any gift, so the later x1 comes from this one gift.
        assertEquals("x0", tile.getTvGift().getText().toString());
        tool(tile, CHWidget.TYPE_WIDGET_SINGLE_GIFT);
        // sent to the room service, then counted on the student through the engine
        idleUntil(() -> "x1".equals(tile.getTvGift().getText().toString()));
    }

    @Test
    public void aStudentSeesTheTrophiesAlreadyGivenAndOneMore() throws Exception {
        // trophies two teachers' own apps gave this student before she came, counted together
        for (String teacher : new String[]{"t1", "t2"}) {
            // Each pass posts a gift synchronously through the app's own OkHttp client before the
            // student enters, once from t1 and once from t2. `close()` releases the response, so
            // two gifts are on record and the tile should read x2.
            OkHttpUtil.getInstance().getClient().newCall(new Request.Builder().url("https://api.classroom.example/ClientAPI/sendgift")
                    .post(new FormBody.Builder().add("serial", "654321").add("sendid", teacher).add("sendname", "T")
                            .add("receivearr[s1]", "S").build()).build()).execute().close();
        }
        OneToManyActivity room = (OneToManyActivity) classroom.enter("654321", 2, "");
        CHVideoView own = room.videoViews.get("s1:default_source_id");
        idleUntil(() -> "x2".equals(own.getTvGift().getText().toString()));
        announce("t1", 0, "T", 1, true);
        // A gift number of 3 set on s1 through the engine's property callback must show as x3 once
        // the looper runs.
        RtcEngine.mImpl.mProxy.onSetProperty("s1", "t1", "{\"giftnumber\":3}");
        idle();
        assertEquals("x3", own.getTvGift().getText().toString());
    }

    @Test
    public void aLiveStudentSendsTheTeacherAFlower() throws Exception {
        LiveActivity room = (LiveActivity) classroom.enter("888888", 2, "");
        announce("t1", 0, "T", 1, true);
        MessagePageFragment page = room.messagePageFragment;
        page.flowerImage.performClick();
        idle();
        // The flower stays disabled right after sending; after ten seconds of main-looper time it
        // must be enabled again.
        assertFalse(page.flowerImage.isEnabled());
        // Row 0 of the message list is the gift notice, built without a recycled view.
        TextView gift = page.messageAdapter.getView(0, null, page.messageList).findViewById(R.id.tv_msg_gift_tip);
        assertTrue(gift.getText().toString().endsWith("S" + room.getString(R.string.msg_send_to_lecturer)));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(page.flowerImage.isEnabled());
    }

    @Test
    public void theTeachersBarrageCarriesTheRoomsMessagesOnFreeLinesUntilClosed() throws Exception {
        LiveActivity room = (LiveActivity) classroom.enter("888888", 2, "");
        announce("t1", 0, "T", 1, true);
        // The teacher's Barrage message is what makes the barrage view appear.
        publishes("t1", "Barrage", "{}");
        BarrageView barrage = room.controller.mBarrageView;
        assertTrue(barrage.isShown());
        List<TextView> shown = new ArrayList<>();
        // Each text view the barrage adds is recorded and removals are ignored, so `shown` keeps
        // every message that ever crossed even after it leaves.
        barrage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                shown.add((TextView) child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        say("One");
        say("Two");
        idle();
        assertEquals("Two", shown.get(1).getText().toString());
        // Different top margins mean the two messages ran on separate lines.
        assertNotEquals(((ViewGroup.MarginLayoutParams) shown.get(0).getLayoutParams()).topMargin,
                ((ViewGroup.MarginLayoutParams) shown.get(1).getLayoutParams()).topMargin);
        assertEquals(0, barrage.getChildCount()); // across and gone
        room.controller.mBarrage.performClick(); // the student closes it
        say("Three");
        idle();
        assertFalse(barrage.isShown());
        // After the close the third message adds no view, so only One and Two were ever shown.
        assertEquals(2, shown.size());
    }

    /** The teacher's message to everyone. */
    private static void say(String text) {
        // An empty `toUserID` with sender t1 makes this a message to the whole room.
        RtcEngine.mImpl.mProxy.onChatMessageArrival("t1", text, "{\"time\":\"10:00\",\"msgtype\":\"text\",\"toUserID\":\"\","
                + "\"sender\":{\"id\":\"t1\",\"role\":0,\"nickname\":\"T\"}}");
    }

    @Test
    public void aQuestionAndItsReplyShowEachFieldInItsPlace() throws Exception {
        LiveActivity room = (LiveActivity) classroom.enter("888888", 2, "");
        announce("t1", 0, "T", 1, true);
        // The time is taken in seconds just before the question is published, to match the reply's
        // hour-and-minute text.
        long ts = System.currentTimeMillis() / 1000;
        publishes("t1", "LiveQuestions", "{\"id\":\"q1\",\"msg\":\"Why?\",\"hasPassed\":true,\"sender\":{\"nickname\":\"Ann\"}}");
        publishes("t1", "LiveQuestions", "{\"id\":\"q1\",\"msg\":\"Because.\",\"sender\":{\"nickname\":\"T\"}}");
        QuestionPageFragment page = room.questionPageFragment;
        // View type 3 builds the reply row; binding position 1 puts the reply after the question
        // at position 0, which shares its id q1.
        RecyclerView.ViewHolder reply = page.questionAdapter.onCreateViewHolder(page.questionRecycler, 3);
        page.questionAdapter.onBindViewHolder(reply, 1);
        assertEquals("T · " + Tools.formatHourMinute(ts), ((TextView) reply.itemView.findViewById(R.id.tv_question_reply_time)).getText().toString());
        assertEquals("Because.", ((TextView) reply.itemView.findViewById(R.id.tv_question_reply_content)).getText().toString());
        assertEquals("T", ((QuestionBean.ReplyItem) page.questionAdapter.items.get(1)).getReplierName());
        assertEquals(room.getString(R.string.question) + ":Why?", ((TextView) reply.itemView.findViewById(R.id.tv_question_reply_1)).getText().toString());
    }

    @Test
    public void theBeautyPanelKeepsItsSettings() throws Exception {
        // The device-check screen opens before the room, and it holds the beauty panel.
        PermissionCheckActivity device = classroom.deviceCheck("654321", 2, "");
        assertTrue(device.beautifyImage.isShown());
        device.beautifyImage.performClick();
        BeautifyView beauty = device.beautifyView;
        // The switch turns beautifying on, which the kept `enable` flag confirms below.
        beauty.mSwitch.performClick();
        idle();
        SeekBar whitening = beauty.mParamsViewsList.get(0).mSbValue;
        // The thumb is pressed at x 150, moved to x 40 and released there, all at y 5, so dragging
        // left lowers the whitening level.
        for (int[] at : new int[][]{{MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            whitening.onTouchEvent(MotionEvent.obtain(0, 0, at[0], at[1], 5, 0));
        }
        int level = whitening.getProgress();
        assertTrue(level < 70); // from the default
        assertEquals(level + "%", beauty.mParamsViewsList.get(0).mTvValue.getText().toString());
        // The panel keeps its state in the `BeautifyValue` preferences, under `enable` and
        // `whitening`.
        SharedPreferences kept = device.getSharedPreferences("BeautifyValue", Context.MODE_PRIVATE);
        assertTrue(kept.getBoolean("enable", false));
        assertEquals(level, kept.getInt("whitening", 0));
        device.findViewById(R.id.tv_join).performClick(); // back from the panel, then in
        classroom.enter(device);
    }
}
