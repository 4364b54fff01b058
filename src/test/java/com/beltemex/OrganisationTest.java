/*
 * Drives the app's activities under Robolectric from the login screen onward, only through taps
 * and typed text. Network answers come back on OkHttp threads, so each step that waits on the
 * server goes through await, which runs the main looper until a condition holds. The next and
 * nextIntent helpers follow each started intent and bring up its activity. setUp and tearDown pair
 * LocalSetting.start with stop and reset the app's singletons, so each test begins from a freshly
 * launched login screen.
 */
package com.beltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltemex.activity.ChangePwdActivity;
import com.beltemex.activity.ClassDetailsActivity;
import com.beltemex.activity.ClassListActivity;
import com.beltemex.activity.VideoActivity;
import com.beltemex.activity.WangxiaoActivity;
import com.beltemex.fragment.ClassFragment;
import com.beltemex.fragment.PersonFragment;
import com.beltemex.utils.AppManager;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHInputPwdDialog;
import com.daldatia.dialog.CHWangxiaoDialog;
import com.daldatia.ui.PermissionCheckActivity;
import com.gardavex.LoginActivity;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;

import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalSetting;

/**
 * The organisation login and its class list as a user runs them from the launcher: the switch to
 * organisation login, then the calendar, a day's lessons, a classroom, replays and the person
 * page, against the stand-in server (stubs/server/data.json: domain "demo").
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

    /**
     * The login screen is kept for the whole test. The forms are typed into it, and the Config
     * readers take it as their context.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // the cipher that the organisation login asks for, "RSA/NONE/PKCS1Padding", as Android has it
        Security.addProvider(new BouncyCastleProvider());
        // Started here and stopped in tearDown, so each test has its own run.
        LocalSetting.start();
        // The activity is started the way the launcher starts it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Never destroyed: LoginActivity.onDestroy ends the process.
        login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // Switches the login screen to its organisation form, the one with the domain field that
        // submit fills in.
        login.findViewById(R.id.wx_switch).performClick();
    }

    @After
    public void tearDown() {
        LocalSetting.stop();
        // Shuts down the client's dispatcher threads and pooled connections, so calls from this
        // test cannot finish during the next one.
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        // Clears both singletons so the next test does not reuse this test's client or app state.
        OkHttpUtil.instance = null;
        AppManager.instance = null;
    }

    @Test
    public void logsInWithDomainAccountAndPassword() throws Exception {
        // These toasts are asserted at once, without await, because the refusal comes before any
        // request is made.
        submit("", "teacher1", "teach_pw1");
        assertToast(R.string.login_company_empty); // refused at once, before any request
        submit("demo", "teacher1", "");
        assertToast(R.string.login_pwd_empty);
        submit("demo", "teacher1", "wrong_pw");
        // The wrong password is refused only by the server, so the test waits for the toast.
        await("the wrong password's message", () -> toast(R.string.pwd_error));
        // An account this long makes the login data two RSA blocks.
        logIn("evening.courses.head.teacher.of.the.second.grade", "evening_pw1");
        // These values come from the login answer and are read back through Config.
        assertEquals(102, Config.getUid(login));
        assertEquals(2, Config.getUserType(login));
        assertEquals("Mr Zhao", Config.getUsername(login));
        // the password is not kept on the device
        assertFalse(login.getSharedPreferences("RoomNuberAndNick", 0).getAll().containsValue("evening_pw1"));
    }

    @Test
    public void calendarCountsTheLessonsTurnsMonthsAndOpensADay() throws Exception {
        ClassFragment calendar = (ClassFragment) logIn("teacher1", "teach_pw1").classFragment;
        Calendar today = Calendar.getInstance();
        // The text is compared exactly as rendered, "1 lessons" included.
        await("today's count", () -> "1 lessons".equals(count(calendar, today.get(Calendar.DAY_OF_MONTH))));
        turn(calendar, calendar.rightArrow, 1);
        // The spinner's label must match the spinner's own formatting of next month.
        assertEquals(calendar.spinner.getTime(month(1).getTime()), calendar.spinner.tv_value.getText().toString());
        calendar.spinner.tv_value.performClick();
        ListView months = calendar.spinner.mSpinerPopWindow.mListView;
        assertEquals(Color.parseColor("#82ABEC"), monthColor(months, 1)); // the month shown
        // Another month in the list is shown grey.
        assertEquals(Color.parseColor("#828282"), monthColor(months, 0));
        // Position 1 was the month shown, at offset 1, so list positions match offsets: position 3
        // selects three months ahead.
        months.performItemClick(null, 3, 3);
        awaitMonth(calendar, 3);
        assertEquals(3, calendar.monthOffset);
        // Three presses of the left arrow step back through offsets 2, 1 and 0, waiting for each
        // month to load.
        for (int offset = 2; offset >= 0; offset--) {
            turn(calendar, calendar.leftArrow, offset);
        }
        ClassListActivity list = openDay(calendar, 0);
        View row = row(list, "Fractions");
        assertEquals("Teacher: Ms Wang", text(row, R.id.class_item_teacher));
        assertEquals("Course: Maths", text(row, R.id.class_item_class));
        assertEquals("In class", text(row, R.id.class_item_state));
        assertEquals("Enter", text(row, R.id.class_item_enter));
    }

    @Test
    public void entersALessonsClassroomAsForARoomNumber() throws Exception {
        // Today's lesson is entered, and the room is joined as if by room number.
        ClassListActivity list = openDay(home("teacher1", "teach_pw1"), 0);
        row(list, "Fractions").findViewById(R.id.class_item_enter).performClick();
        nextIntent(PermissionCheckActivity.class);
        assertEquals("123456", RoomVariable.serial);
        // A role of 0 is expected for this teacher account.
        assertEquals(0, RoomVariable.userRole);
    }

    @Test
    public void aRoomWithoutRoomPasswordAsksTheTeacherForOne() throws Exception {
        // The lesson two days ahead asks for the room password in a dialog.
        ClassListActivity list = openDay(home("teacher1", "teach_pw1"), 2);
        row(list, "Decimals").findViewById(R.id.class_item_enter).performClick();
        await("the password dialog", () -> ShadowDialog.getLatestDialog() instanceof CHInputPwdDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CHInputPwdDialog dialog = (CHInputPwdDialog) ShadowDialog.getLatestDialog();
        dialog.passwordInput.setText("teach456");
        dialog.confirmButton.performClick();
        nextIntent(PermissionCheckActivity.class);
        // The serial of the room just entered.
        assertEquals("654321", RoomVariable.serial);
    }

    @Test
    public void aStudentIsToldToWaitForTheTeacherOrThatTheSystemIsBusy() throws Exception {
        // The same day seen as a student: one lesson answers "wait for the teacher", another
        // "busy".
        ClassListActivity list = openDay(home("student1", "stud_pw1"), 2);
        row(list, "Decimals").findViewById(R.id.class_item_enter).performClick();
        await("wait for the teacher", () -> toast(R.string.wait_teacher));
        row(list, "Magnets").findViewById(R.id.class_item_enter).performClick();
        await("busy", () -> toast(R.string.sys_busy));
    }

    @Test
    public void aFinishedLessonListsItsReplaysAndOnePlays() throws Exception {
        // An offset of -1 is yesterday. openDay turns back a month if yesterday fell in the
        // previous one.
        ClassListActivity list = openDay(home("student1", "stud_pw1"), -1);
        View row = row(list, "Chapter 1");
        assertEquals("Finished", text(row, R.id.class_item_state));
        row.findViewById(R.id.class_item_enter).performClick(); // "Replay"
        ClassDetailsActivity details = next(ClassDetailsActivity.class);
        View video = row(details, "Chapter 1_1");
        // The duration and size are checked as the replay row formats them.
        assertEquals("Duration: 45'0''", text(video, R.id.ys_repaly_time));
        assertEquals("Size: 10.00M", text(video, R.id.ys_repaly_size));
        video.findViewById(R.id.ys_repaly_play).performClick();
        // The controller is kept so the test can drive the player's lifecycle.
        ActivityController<VideoActivity> shown = Robolectric.buildActivity(VideoActivity.class, nextIntent(VideoActivity.class)).setup();
        VideoActivity player = shown.get();
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals("https://classroom.example/replay/502-1.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
        assertEquals("Chapter 1_1", text(player.videoControllerView, R.id.ys_video_name));
        shown.pause().stop().restart().start().resume(); // away and back: the progress clock runs again
        // The progress timer must exist again after the restart.
        assertNotNull(player.videoControllerView.mTimer);
        assertTrue(view.isPlaying());
    }

    @Test
    public void personPageChangesThePasswordAndLogsOut() throws Exception {
        WangxiaoActivity home = logIn("teacher1", "teach_pw1");
        PersonFragment person = person(home);
        assertEquals("Ms Wang", person.nameText.getText().toString());
        // The user's picture from the server (96 x 48), not the square placeholder
        await("the picture", () -> person.avatar.getDrawable() != null
                && person.avatar.getDrawable().getIntrinsicWidth() == 2 * person.avatar.getDrawable().getIntrinsicHeight());
        person.changePwdText.performClick();
        ChangePwdActivity change = next(ChangePwdActivity.class);
        // "abc" is refused by length before any request.
        newPassword(change, "abc", "abc");
        assertToast(R.string.pwd_length); // at once, before any request
        // Two different passwords produce the new_pwd_empty toast.
        newPassword(change, "new_pw_1", "new_pw_2");
        assertToast(R.string.new_pwd_empty);
        newPassword(change, "new_pw_1", "new_pw_1");
        await("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof CHWangxiaoDialog);
        CHWangxiaoDialog done = (CHWangxiaoDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.change_pwd_success), done.titleView.getText().toString());
        // Confirming closes both the home screen and the change screen.
        done.confirmButton.performClick();
        assertTrue(home.isFinishing() && change.isFinishing()); // back to the login screen

        // The login screen was never finished, so it is filled in again directly.
        submit("demo", "teacher1", "teach_pw1");
        await("the old password refused", () -> toast(R.string.pwd_error));
        home = logIn("teacher1", "new_pw_1");
        person(home).exitText.performClick();
        final WangxiaoActivity loggedIn = home;
        await("logged out", loggedIn::isFinishing);
        // Logging out leaves an empty token and keeps the login screen open.
        assertEquals("", Config.getToken(login));
        assertFalse(login.isFinishing());
    }

    // ---- as the user does it -----------------------------------------------------------------

    private void submit(String domain, String account, String password) {
        // By id: wx_org takes the domain, accout the account and name the password.
        type(login, R.id.wx_org, domain);
        type(login, R.id.accout, account);
        type(login, R.id.name, password);
        login.findViewById(R.id.login).performClick();
    }

    private WangxiaoActivity logIn(String account, String password) throws Exception {
        submit("demo", account, password);
        // Succeeds only once the app has started WangxiaoActivity.
        return next(WangxiaoActivity.class);
    }

    private ClassFragment home(String account, String password) throws Exception {
        return (ClassFragment) logIn(account, password).classFragment;
    }

    private static PersonFragment person(WangxiaoActivity home) {
        home.rbPerson.performClick();
        // Runs the main looper so the tab's fragment is in place before personFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (PersonFragment) home.personFragment;
    }

    private static void newPassword(ChangePwdActivity change, String password, String again) {
        type(change, R.id.ed_person_newpwd, password);
        type(change, R.id.ed_person_newpwd2, again);
        change.btnSubmit.performClick();
    }

    /** Turns to the month of the day offset days from today, taps that day and waits for its lessons. */
    private ClassListActivity openDay(ClassFragment calendar, int offset) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        // Whole months from this month to the target day. With Calendar.MONTH counting from 0,
        // going from December (11) to January (0) gives 1 * 12 + 0 - 11 = 1, one press of the
        // right arrow.
        int months = (day.get(Calendar.YEAR) - month(0).get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - month(0).get(Calendar.MONTH);
        // The calendar's data must be loaded before any arrow is pressed.
        await("the calendar", () -> !calendar.calenderBeans.isEmpty());
        if (months != 0) {
            turn(calendar, months > 0 ? calendar.rightArrow : calendar.leftArrow, months);
        }
        int n = day.get(Calendar.DAY_OF_MONTH);
        // A count must be showing, so the chosen day needs at least one lesson.
        await("the day's count", () -> count(calendar, n) != null);
        cell(calendar, n).findViewById(R.id.tv_text_day).performClick();
        ClassListActivity list = next(ClassListActivity.class);
        // The chosen day reaches the list screen as a yyyy-MM-dd string in the "data" extra.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), list.getIntent().getStringExtra("data"));
        return list;
    }

    private static Calendar month(int offset) {
        // Only its YEAR and MONTH fields are read by callers.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        return c;
    }

    /** Presses an arrow and waits for the month offset months from this one, loaded. */
    private static void turn(ClassFragment calendar, View arrow, int offset) throws Exception {
        arrow.performClick();
        awaitMonth(calendar, offset);
    }

    /** Waits until the grid shows the month offset months from this one and no request is out. */
    private static void awaitMonth(ClassFragment calendar, int offset) throws Exception {
        // The month number, from 1 to 12, compared as text with the cell's getMonth.
        String month = String.valueOf(month(offset).get(Calendar.MONTH) + 1);
        // The 15th cell is always in the month shown (at most 6 days of the month before).
        await("month " + month, () -> OkHttpUtil.getInstance().getClient().dispatcher().runningCallsCount() == 0
                && calendar.calendarView.cells.size() > 14 && month.equals(calendar.calendarView.cells.get(14).getMonth()));
        // Runs anything the load left posted, so the grid's views are up to date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View cell(ClassFragment calendar, int day) {
        GridView grid = calendar.calendarView.mGridView;
        // Returns the first child, in grid order, whose day text matches, or null when none does.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (String.valueOf(day).equals(text(grid.getChildAt(i), R.id.tv_text_day))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The lesson count shown under a day of the month shown, null when none. */
    private static String count(ClassFragment calendar, int day) {
        View cell = cell(calendar, day);
        TextView count = cell == null ? null : (TextView) cell.findViewById(R.id.tv_text_class);
        // Null when the cell is not found, has no count view, or the count is hidden.
        return count == null || count.getVisibility() != View.VISIBLE ? null : count.getText().toString();
    }

    private static int monthColor(ListView months, int position) {
        // Builds a fresh row through the adapter and reads its text colour, without needing the
        // row to be on screen.
        return ((TextView) months.getAdapter().getView(position, null, months)).getCurrentTextColor();
    }

    /** Waits for the list row (a lesson, a replay) whose title is title. */
    private static View row(Activity screen, String title) throws Exception {
        // Lesson lists and replay lists share this id. Only attached children are searched, so the
        // row must already be laid out.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        View[] found = new View[1];
        await(title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // text returns null when a row lacks the id, so one check covers both kinds of
                // row.
                if (title.equals(text(row, R.id.class_item_title)) || title.equals(text(row, R.id.ys_repaly_title))) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // ---- the screens ----------------------------------------------------------------------------

    /** Waits for the screen the app starts next and brings it up. */
    private static <T extends Activity> T next(Class<T> type) throws Exception {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    private static Intent nextIntent(Class<?> type) throws Exception {
        Intent[] started = new Intent[1];
        await(type.getSimpleName(), () -> {
            // Each call takes the next started intent off the queue. Intents with no component are
            // skipped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // The first started intent that has a component must be for the expected class.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Runs the main looper, its clock moving, until done holds (at most 10 s). */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        // The condition is checked before any wait, so a condition that already holds returns at
        // once. Each round moves the looper's clock 20 ms, then sleeps 10 ms of real time so
        // OkHttp threads can finish. The 10 s limit is measured in real time.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * setText fires the box's text watchers, as typing would.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean toast(int id) {
        // Only the most recent toast is compared.
        return string(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private static void assertToast(int id) {
        assertEquals(string(id), ShadowToast.getTextOfLatestToast());
    }
}
