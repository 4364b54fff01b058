package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.WinningAdapter;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.view.toolview.CHTimeRoomView;
import com.daldatia.view.widget.CHIconWidget;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.manage.ClassSizeInfo;

import gardavex.rtc.RtcEngine;
import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The teacher's tools as a teacher opens them from the tool box in the one-to-many classroom, a
 * student's side of them, and the live room's tools as a student meets them; the other users and
 * the server's aggregates come through the engine's listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a device does, for the pop-ups' layouts
public class TeachingToolsTest {

    private final ClassroomTest classroom = new ClassroomTest();
    private Activity room;

    @Before
    public void setUp() throws Exception {
        classroom.setUp();
    }

    /** The teacher enters the room; a student is there. */
    private void enter(String serial, String password) throws Exception {
        room = classroom.enter(serial, 0, password);
        RtcEngine.mImpl.mProxy.onUserJoined("u2", "{\"id\":\"u2\",\"role\":2,\"nickname\":\"Ann\",\"publishstate\":0}", false, serial);
        idle();
    }

    @After
    public void tearDown() {
        classroom.tearDown();
    }

    /** Clicks the tool box's icon with this text. */
    private void openTool(int text) {
        (room instanceof OneToManyActivity ? ((OneToManyActivity) room).roomController : ((OneToOneActivity) room).roomController).mToolsView.performClick();
        CHToolboxPopupWindow box = CHToolboxPopupWindow.getInstance();
        assertTrue(box.popupWindow.isShowing());
        for (int i = 0; i < box.toolboxView.mWidgetList.size(); i++) {
            if (room.getString(text).equals(box.toolboxView.mWidgetList.get(i).mTextView.getText().toString())) {
                box.toolboxView.mWidgetList.get(i).performClick();
            }
        }
        idle();
    }

    /** The server's answer to a message (its aggregate in the extra data), played through the engine's listener. */
    private static void serverSays(String name, String id, String extra) {
        RtcEngine.mImpl.mProxy.onPubMsg(id, name, "__Server", RoomInterface.getInstance().getMySelf().peerId, "", "", "", System.currentTimeMillis() / 1000, 0, extra, false);
        idle();
    }

    /** The teacher ticks the right option and starts; the server counts a student's answer; end and close. */
    @Test
    public void answerCard() throws Exception {
        enter("654321", "teach456");
        openTool(R.string.answer_panel);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View card = popup.getContentView();
        assertTrue(card.findViewById(R.id.ys_answer_option_layout).isShown());
        GridView options = card.findViewById(R.id.ys_answer_option);
        ((CheckBox) options.getAdapter().getView(0, null, options).findViewById(R.id.cb)).setChecked(true);
        TextView button = card.findViewById(R.id.ys_answer_btn);
        button.performClick();
        assertEquals(room.getString(R.string.answer_end), button.getText().toString());

        // the engine stand-in returns the card's own count requests empty: the server's count is
        // played until no such echo follows it
        ViewGroup bars = card.findViewById(R.id.ys_answer_statistics_container);
        idleUntil(() -> {
            serverSays("AnswerGetResult", "AnswerGetResult", "{\"answerCount\":1,\"values\":{\"A\":1}}");
            return optionCount(bars, 0).equals("1" + room.getString(R.string.answer_people));
        });
        assertEquals("0" + room.getString(R.string.answer_people), optionCount(bars, 1));
        card.findViewById(R.id.ys_answer_detail).performClick();
        assertTrue(card.findViewById(R.id.ys_answer_detail_container).isShown());

        button.performClick();
        assertEquals(room.getString(R.string.answer_restart), button.getText().toString());
        card.findViewById(R.id.ys_anwser_close).performClick();
        assertFalse(popup.isShowing());
    }

    private static String optionCount(ViewGroup bars, int option) {
        return ((TextView) bars.getChildAt(option).findViewById(R.id.ys_answer_si_num)).getText().toString();
    }

    /** In the one-to-one room: the teacher opens the dice, rolls, everyone sees the face; the student's throw shows her name clear of close; close. */
    @Test
    public void dice() throws Exception {
        room = classroom.enter("123456", 0, "teach123");
        RtcEngine.mImpl.mProxy.onUserJoined("u2", "{\"id\":\"u2\",\"role\":2,\"nickname\":\"Maria Annabelle Richardson\",\"publishstate\":0}", false, "123456");
        openTool(R.string.pop_dice);
        idle();
        DicePopupWindow dice = DicePopupWindow.getInstance();
        assertTrue(dice.popupWindow.isShowing());
        dice.diceView.mDice.performClick();
        idleUntil(() -> "S".equals(dice.nicknameView.getText().toString()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int face = shadowOf(dice.diceView.mDice.getDrawable()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.mipmap.icon_roll_1, R.mipmap.icon_roll_2, R.mipmap.icon_roll_3, R.mipmap.icon_roll_4,
                R.mipmap.icon_roll_5, R.mipmap.icon_roll_6).contains(face));
        ClassroomJobsTest.publishes("u2", "Dice", "{\"state\":1,\"iRand\":2,\"nickname\":\"Maria Annabelle Richardson\"}");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Maria Annabelle Richardson", dice.nicknameView.getText().toString());
        assertTrue(dice.nicknameView.getRight() <= dice.closeButton.getLeft());
        assertEquals(room.getResources().getDimensionPixelSize(R.dimen.dp_200), dice.contentView.getWidth()); // room for the name
        dice.closeButton.performClick();
        assertFalse(dice.popupWindow.isShowing());
    }

    /**
     * The teacher sets the time with the arrows and OK: 00:00 is refused; 00:03 starts, the count
     * runs a second, pauses, resets to the set time, runs out to the end view; its close button,
     * on screen, closes it, and Mute all, on before, stays on.
     */
    @Test
    public void timer() throws Exception {
        enter("654321", "teach456");
        ((OneToManyActivity) room).classBeginView.performClick();
        idle();
        CHIconWidget muteAll = ((OneToManyActivity) room).roomController.mSilenceView;
        muteAll.performClick();
        idleUntil(() -> RoomSession.allNoAudio);
        assertTrue(muteAll.isSelect());
        openTool(R.string.timer);
        assertTrue(TimerRoomPopupWindow.getInstance().popupWindow.isShowing());
        CHTimeRoomView timer = TimerRoomPopupWindow.getInstance().timeRoomView;
        for (int i = 0; i < 5; i++) {
            timer.mCbBotMinutes.performClick();
        }
        assertTrue(timer.mTvSure.isShown());
        assertFalse(timer.mCbStopOrStart.isShown());
        timer.mTvSure.performClick();
        idle();
        assertFalse(timer.isTiming);
        assertTrue(timer.mCbTopSeconds.isShown()); // still setting
        for (int i = 0; i < 3; i++) {
            timer.mCbTopSeconds.performClick();
        }
        timer.mTvSure.performClick();
        idleUntil(() -> timer.isTiming);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:02", timer.mTvTimeMiuntes.getText() + ":" + timer.mTvTimeSeconds.getText());
        timer.mCbStopOrStart.performClick();
        idleUntil(() -> !timer.isTiming);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("02", timer.mTvTimeSeconds.getText().toString());
        timer.mCbReset.performClick();
        idleUntil(() -> "03".equals(timer.mTvTimeSeconds.getText().toString()));
        timer.mCbStopOrStart.performClick();
        idleUntil(() -> timer.isTiming);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("00:00", timer.mTvTimeMiuntes.getText() + ":" + timer.mTvTimeSeconds.getText());
        assertEquals(View.VISIBLE, timer.mTimerEnd.getVisibility());
        PopupWindow popup = TimerRoomPopupWindow.getInstance().popupWindow;
        int[] close = new int[2];
        timer.mIvClose.getLocationOnScreen(close);
        assertTrue(close[0] + timer.mIvClose.getWidth() <= room.getWindow().getDecorView().getWidth());
        timer.mIvClose.performClick();
        idleUntil(() -> !popup.isShowing());
        assertTrue(muteAll.isSelect());
    }

    /** In the one-to-one room the teacher closes a timer while the responder is open: the responder stays. */
    @Test
    public void closingATimerLeavesTheResponderOpen() throws Exception {
        enter("123456", "teach123");
        openTool(R.string.pop_responder);
        openTool(R.string.timer);
        PopupWindow timer = TimerRoomPopupWindow.getInstance().popupWindow;
        TimerRoomPopupWindow.getInstance().timeRoomView.mIvClose.performClick();
        idleUntil(() -> !timer.isShowing());
        assertTrue(ResponderPopupWindow.getInstance().popupWindow.isShowing());
    }

    /**
     * The teacher starts the responder with the podium box ticked while all microphones are off;
     * the server sorts who pressed first; when the arc has run its 10 s the teacher sees the first,
     * who goes up on the podium with the microphone off; one already up keeps it on.
     */
    @Test
    public void responder() throws Exception {
        enter("654321", "teach456");
        ((OneToManyActivity) room).classBeginView.performClick();
        ClassroomJobsTest.announce("u3", 2, "Bo", 1, true);
        idleUntil(() -> ((OneToManyActivity) room).videoViews.containsKey("u3:cam"));
        ClassroomJobsTest.publishes("t1", "LiveAllNoAudio", "{}");
        openTool(R.string.pop_responder);
        ResponderPopupWindow responder = ResponderPopupWindow.getInstance();
        assertTrue(responder.popupWindow.isShowing());
        int sheet = room.getResources().getDimensionPixelSize(R.dimen.dp_300); // the layout's size, not the whole room
        assertEquals(sheet + "x" + sheet, responder.rootView.getWidth() + "x" + responder.rootView.getHeight());
        assertEquals(room.getResources().getDimensionPixelSize(R.dimen.dp_208), responder.arcView.getHeight());
        assertTrue(responder.closeButton.getBottom() <= responder.arcView.getTop()
                && responder.arcView.getBottom() <= responder.startLayout.getTop()); // nothing on the arc
        ShadowChoreographer.setPaused(true); // else Robolectric runs the arc's animation to its end within one idle()
        assertEquals("Ann", contest(responder, "u2", "Ann"));
        RoomUser ann = RoomInterface.getInstance().getUser("u2");
        assertEquals(1, ann.publishstate);
        assertEquals(1, ann.mic.mute);
        responder.restartButton.performClick();
        assertEquals("Bo", contest(responder, "u3", "Bo"));
        assertEquals(0, RoomInterface.getInstance().getUser("u3").mic.mute);
    }

    /** A round with the podium box ticked that the user presses first in; the name the teacher sees. */
    private String contest(ResponderPopupWindow responder, String first, String name) {
        responder.speakCheckBox.setChecked(true);
        responder.startButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // what is posted runs after the next frame
        serverSays("Server_Sort_Result", "Server_Contest", "{\"sortResult\":[{\"" + first + "\":\"" + name + "\"}]}");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(room.getString(R.string.contesting) + "\n1 / 2", responder.centerText.getText().toString());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the round's 10 s run out
        assertEquals("1 / 2", responder.numText.getText().toString());
        return responder.resultText.getText().toString();
    }

    /** A student: the teacher opens the responder, it counts down from 3, the student presses, the teacher's result names the first. */
    @Test
    public void responderForAStudent() throws Exception {
        room = classroom.enter("654321", 2, "");
        RtcEngine.mImpl.mProxy.onUserJoined("t1", "{\"id\":\"t1\",\"role\":0,\"nickname\":\"T\",\"publishstate\":0}", false, "654321");
        ClassroomJobsTest.publishes("t1", "ShowContest_v1", "");
        ClassroomJobsTest.publishes("t1", "Contest_v1", "{\"maxSort\":300,\"subInterval\":1000}");
        ResponderPopupWindow responder = ResponderPopupWindow.getInstance();
        assertTrue(responder.popupWindow.isShowing());
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return responder.centerText.isEnabled();
        });
        assertEquals(room.getString(R.string.contest_get), responder.centerText.getText().toString());
        // the spot the window manager gives it (centred, moved by update()'s offsets) lies in the video area
        View window = responder.rootView.getRootView(), screen = room.getWindow().getDecorView();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect spot = new Rect();
        Gravity.apply(at.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), at.x, at.y, spot);
        ClassSizeInfo size = ClassSizeInfo.getInstance();
        Rect video = new Rect(0, 0, size.getVideoWidth(), size.getVideoHeight());
        video.offset((screen.getWidth() - video.width()) / 2, (screen.getHeight() - video.height()) / 2);
        assertTrue(spot + " in " + video, video.contains(spot));
        responder.centerText.performClick();
        assertEquals(room.getString(R.string.contest_wait), responder.centerText.getText().toString());
        ClassroomJobsTest.publishes("t1", "ContestResult_v1", "{\"nickName\":\"S\"}");
        assertEquals("S\n" + room.getString(R.string.contest_success), responder.centerText.getText().toString());
    }

    /**
     * In the live room a roll call replayed on joining counts only what is left of its minute and
     * closes at its end; at a new one, over the tabs' pages with its countdown whole above its OK,
     * the student checks in at the room service.
     */
    @Test
    public void rollCall() throws Exception {
        room = classroom.enter("888888", 2, "");
        List<String> asked = new ArrayList<>();
        OkHttpUtil http = OkHttpUtil.getInstance();
        http.client = http.client.newBuilder().addInterceptor(chain -> {
            Response answer = chain.proceed(chain.request());
            asked.add(chain.request().url().encodedPath() + " " + answer.peekBody(100).string());
            return answer;
        }).build();
        long now = RoomOperation.getElapsedSeconds();
        RtcEngine.mImpl.mProxy.onPubMsg("LiveCallRoll", "LiveCallRoll", "t1", "__all", "{\"callRollId\":\"r1\",\"stateType\":0}", "", "", now - 50, 0, "", true);
        idle();
        TimerPopupWindow roll = TimerPopupWindow.getInstance();
        assertEquals("09", roll.timerView.mTvSecond.getText().toString());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertFalse(roll.isShowing());
        ClassroomJobsTest.publishes("t1", "LiveCallRoll", "{\"callRollId\":\"r2\",\"stateType\":0}");
        assertEquals("59", roll.timerView.mTvSecond.getText().toString());
        View sheet = roll.popupWindow.getContentView();
        int[] at = new int[2], digits = new int[2], ok = new int[2];
        sheet.getLocationOnScreen(at);
        roll.timerView.getLocationOnScreen(digits); // where the countdown is drawn, scaled or not
        roll.signText.getLocationOnScreen(ok);
        View pages = ((LiveActivity) room).viewPager;
        assertEquals(pages.getWidth() + "x" + pages.getHeight(), sheet.getWidth() + "x" + sheet.getHeight()); // it covers the tabs' pages
        assertTrue(digits[1] >= at[1] && digits[1] + roll.timerView.getHeight() * roll.timerView.getScaleY() <= ok[1]);
        roll.signText.performClick();
        assertFalse(roll.isShowing());
        idleUntil(() -> !asked.isEmpty());
        assertEquals("/ara-room-api/room/user_check_in {\"result\":0}", asked.get(0));
    }

    /** In the live room the teacher's draw opens, then the winners are listed; the student's own win goes to the room's notices. */
    @Test
    public void luckyDraw() throws Exception {
        room = classroom.enter("888888", 2, "");
        ClassroomJobsTest.publishes("t1", "LiveLuckDraw", "{\"luckyState\":\"pub\"}");
        LuckDrawPopupWindow draw = LuckDrawPopupWindow.getInstance();
        assertTrue(draw.frame_lucky_draw.isShown());
        int notices = LiveRoomManage.noticeItems.size();
        ClassroomJobsTest.publishes("t1", "LiveLuckDrawResult", "{\"winners\":{\"winners\":[{\"buddyname\":\"Ann\",\"buddyid\":\"u2\"},"
                + "{\"buddyname\":\"S\",\"buddyid\":\"s1\"}]}}");
        assertTrue(draw.frame_winning.isShown());
        assertEquals(Arrays.asList("Ann", "S"), ((WinningAdapter) draw.lv_winning.getAdapter()).names);
        assertEquals(notices + 1, LiveRoomManage.noticeItems.size());
    }

    /** In the live room the teacher's vote opens; the student ticks two answers and votes; the results show each answer's count and the right one. */
    @Test
    public void vote() throws Exception {
        LiveActivity live = (LiveActivity) (room = classroom.enter("888888", 2, ""));
        ClassroomJobsTest.publishes("t1", "VoteStart", "{\"voteId\":\"v1\",\"pattern\":\"multi\",\"sendVoteUserName\":\"T\",\"subject\":\"Pets\","
                + "\"options\":[{\"content\":\"Cat\"},{\"content\":\"Dog\"}]}");
        VoteView vote = live.voteView;
        assertTrue(vote.isShown());
        ((CheckBox) vote.mLlContainer.getChildAt(0)).setChecked(true);
        ((CheckBox) vote.mLlContainer.getChildAt(2)).setChecked(true);
        vote.mBtnVote.performClick();
        assertFalse(vote.isShown());
        ClassroomJobsTest.publishes("t1", "PublicVoteResult", "{\"voteId\":\"v1\",\"pattern\":\"multi\",\"sendVoteUserName\":\"T\",\"subject\":\"Pets\","
                + "\"options\":[{\"content\":\"Cat\",\"count\":3,\"isRight\":true},{\"content\":\"Dog\",\"count\":1}]}");
        View cat = live.voteView.mLlContainer.getChildAt(0);
        assertEquals(3, ((ProgressBar) cat.findViewById(R.id.pb_vote_result_progressbar)).getProgress());
        assertEquals(4, ((ProgressBar) cat.findViewById(R.id.pb_vote_result_progressbar)).getMax());
        TextView right = live.voteView.findViewById(R.id.tv_vote_right_anwser);
        assertEquals(room.getString(R.string.vote_right_answer) + " Cat", right.getText().toString());
    }
}
