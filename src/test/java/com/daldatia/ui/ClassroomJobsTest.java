/*
 * Drives the app with Robolectric from its login screen into the room screens, and checks what
 * each classroom job shows and which service paths it calls. setUp wraps the shared HTTP client so
 * that every request path lands in asked, and settle, idle and idleUntil run the main looper until
 * replies and posted work are done. A test goes open or login, answers the password dialog when
 * one appears, then passes through deviceCheck and classroom.enter into the room. There it clicks
 * views, or calls the engine's listener through announce, publishes and other mProxy callbacks.
 * back destroys the room screen and brings the login controller, kept in app for the whole test,
 * to the front again.
 */
package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltemex.LoginReady;
import com.daldatia.R;
import com.daldatia.adapter.HandAdapter;
import com.daldatia.bean.MessageBean;
import com.daldatia.dialog.CHExitClassDialog;
import com.daldatia.dialog.CHInputPwdDialog;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.fragment.MessagePageFragment;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.HandPopupWindow;
import com.daldatia.popupwindow.HandTipPopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.view.barview.CHChatView;
import com.daldatia.view.barview.CHRosterView;
import com.daldatia.view.video.CHVideoView;
import com.daldatia.view.widget.CHWidget;
import com.gardavex.AutoUpdateUtil;
import com.gardavex.LoginActivity;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.viewUi.CustomWhiteView;

import gardavex.rtc.RtcEngine;
import gardavex.signal.room.RoomInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;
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
import org.robolectric.shadows.ShadowToast;

import skin.support.utils.SkinPreference;

/**
 * The classroom jobs as the program reaches them from its start: the room-number login (or a
 * link), the room's check, the device check, the room's screen, and the other people in the
 * room, whom the engine stand-in announces with their messages as the real engine would. The
 * login screen is never destroyed: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomJobsTest {

    /**
     * Helper that does the shared set-up and tear-down, holds the room screen's controller in
     * screen, and provides enter, documentsArrive and fileRow.
     */
    private final ClassroomTest classroom = new ClassroomTest();
    /** The paths the app asked the room service for, in order. */
    private final List<String> asked = new ArrayList<>();
    /**
     * Controller of the login screen, null until open runs; login, deviceCheck and back all work
     * on this one instance, so a second login in the same test reuses the fields already filled
     * in.
     */
    private ActivityController<LoginActivity> app;

    @Before
    public void setUp() throws Exception {
        // The helper's set-up runs first, and only then is the client it leaves in place wrapped.
        classroom.setUp();
        // newBuilder keeps the current client's settings and shares its dispatcher, so settle
        // watches the same call queue the app uses.
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        OkHttpUtil.getInstance().client = client.newBuilder().addInterceptor(chain -> {
            // encodedPath holds the path without host or query, e.g. "/ClientAPI/roomstart". It is
            // recorded before proceed, so a request that then fails still shows up in asked.
            asked.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build();
    }

    @After
    public void tearDown() {
        classroom.tearDown();
        // Both singletons are reset so the next test starts its login from scratch.
        AutoUpdateUtil.getInstance().reset();
        LoginReady.getInstance().clearInstance();
    }

    /** Idles the main looper until no request is out and nothing more is posted. */
    private static void settle() {
        Dispatcher http = OkHttpUtil.getInstance().getClient().dispatcher();
        // Both conditions are tested together: a reply that arrives after the looper went idle,
        // and posts more work, is still waited for.
        idleUntil(() -> http.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The app as the launcher opens it, or as the system hands it a link (in a task of its own). */
    private LoginActivity open(String link) {
        // With no link, the launcher's intent for the package opens the app. With a link, a VIEW
        // intent with NEW_TASK is sent, the way the system would deliver it.
        Intent intent = link == null ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardavex")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup runs create, start, post-create, resume and visible, so the screen is fully up
        // before settle waits for its first requests.
        app = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        settle();
        return app.get();
    }

    /** The room-number login, with the role and its password where the room asks for them; the device check opens over it. */
    private ActivityController<PermissionCheckActivity> login(String room, int role, String password) {
        // A test that already opened the app from a link, or came back to the login screen, keeps
        // that screen instead of opening a second one.
        LoginActivity login = app == null ? open(null) : app.get();
        ((EditText) login.findViewById(R.id.accout)).setText(room);
        ((EditText) login.findViewById(R.id.name)).setText(role == 0 ? "Teacher" : "Me");
        // The click starts the room's check over the network; settle waits for its reply and for
        // whatever dialog or screen follows.
        login.findViewById(R.id.login).performClick();
        settle();
        // Only rooms that ask for a password show this dialog. Role 0 ticks the teacher choice and
        // any other role the student choice. For example, login("654321", 2, "") ends up, if
        // asked, with the student choice and an empty password.
        if (ShadowDialog.getLatestDialog() instanceof CHInputPwdDialog) {
            CHInputPwdDialog asks = (CHInputPwdDialog) ShadowDialog.getLatestDialog();
            (role == 0 ? asks.teacherRadio : asks.studentRadio).setChecked(true);
            asks.passwordInput.setText(password);
            asks.confirmButton.performClick();
            settle();
        }
        // Both paths, with or without the dialog, end in the device check.
        return deviceCheck();
    }

    private ActivityController<PermissionCheckActivity> deviceCheck() {
        // The login screen does not open the check screen itself; its started intent is read here,
        // so the check screen gets the exact extras the login put in.
        Intent check = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        // The login screen is only paused and stopped, never destroyed, because its onDestroy ends
        // the process.
        app.pause().stop();
        return Robolectric.buildActivity(PermissionCheckActivity.class, check).setup();
    }

    /**
     * The unchecked cast is resolved where the result is assigned, so asking for the wrong room
     * type fails there with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T enter(String room, int role, String password) throws Exception {
        return (T) classroom.enter(login(room, role, password).get());
    }

    /** The room's screen has closed: the login screen, under it, comes back. */
    private void back() {
        // The room screen is taken all the way down, and the helper's reference is cleared so it
        // keeps no destroyed controller.
        classroom.screen.pause().stop().destroy();
        classroom.screen = null;
        // restart, start and resume is the order Android uses when a stopped activity comes back
        // to the front.
        app.restart().start().resume();
    }

    @Test
    public void deviceCheckShowsTheCameraMicrophoneAndSpeakerKeepsTheMirrorAndJoins() throws Exception {
        // Role 2 with an empty password logs in as a student in room 654321.
        ActivityController<PermissionCheckActivity> check = login("654321", 2, "");
        PermissionCheckActivity device = check.get();
        assertEquals(View.VISIBLE, device.localVideoView.getVisibility());
        assertTrue(device.localVideoView.mInitialized); // the camera's preview is on
        // The callback on the engine's listener is the volume the own microphone reports, here at
        // its highest value of 255; the meter's progress is read after idle lets the update run.
        RtcEngine.mImpl.mProxy.onAudioVolumeIndication("", 255, true); // the own microphone
        idle();
        assertEquals(35, device.micCheckView.mProgress);

        device.speakImage.performClick();
        assertTrue(device.mediaPlayer.isPlaying());
        // Letting 300 ms pass on the main looper plays the short clip to its end, which clears
        // isSpeakPlaying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the clip plays out
        assertFalse(device.isSpeakPlaying);

        device.horizontalCheckBox.performClick();
        // the mirror goes to the camera and is kept for the room's own-video editing
        assertTrue(RoomInfo.getInstance().isAudioEnabled());
        assertFalse(RoomInfo.getInstance().isVideoEnabled());

        // Entering the room hands the check screen over; destroying the check right after shows
        // that a later volume report of 0 no longer reaches its meter.
        OneToManyActivity room = (OneToManyActivity) classroom.enter(device);
        check.pause().stop().destroy();
        RtcEngine.mImpl.mProxy.onAudioVolumeIndication("", 0, false);
        idle();
        assertEquals(35, device.micCheckView.mProgress); // the closed check hears no more

        // Leaving takes two steps, the exit control and then the dialog's confirm; only after idle
        // is the room finishing.
        room.roomController.mExitView.performClick(); // the student leaves
        ((CHExitClassDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        assertTrue(room.isFinishing());
        back();
        // The login screen underneath must survive the room's close.
        assertFalse(app.get().isFinishing());
    }

    @Test
    public void theTeacherBeginsAndEndsTheClass() throws Exception {
        // Password teach456 with role 0 logs in as the teacher of room 654321.
        OneToManyActivity room = enter("654321", 0, "teach456");
        // The first click begins the class and turns the same control into its end button, as the
        // label check shows.
        room.classBeginView.performClick();
        idle();
        assertTrue(RoomSession.classBegun);
        assertEquals(room.getString(R.string.class_end), room.classBeginView.mTvclass.getText().toString());
        // Letting three seconds pass drives the class timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // three seconds on; the server's two stamps that the clock starts from may lie a second apart
        assertTrue(Arrays.asList("03", "04").contains(room.actionBar.mTimerView.mTvSecond.getText().toString()));

        // A second click while class is on asks for confirmation before the class ends.
        room.classBeginView.performClick();
        ((CHNoticeDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // Ending reaches the service asynchronously, so the test waits for the roomover path
        // before it checks the begin call that came earlier.
        idleUntil(() -> asked.contains("/ClientAPI/roomover"));
        assertTrue(asked.contains("/ClientAPI/roomstart"));
        assertFalse(RoomSession.classBegun);
        assertTrue(room.isFinishing()); // the room is left
        back();
        assertFalse(app.get().isFinishing());
    }

    /** Once class has begun, the teacher's page turns go to the room and come back: the picture's and the PDF's pages show. */
    @Test
    public void documentsFromTheFileListTurnToTheirNextPageAndBack() throws Exception {
        // Room 123456 with teach123 opens the one-to-one room as its teacher.
        OneToOneActivity room = enter("123456", 0, "teach123");
        classroom.documentsArrive(room);
        room.classBeginView.performClick();
        // Row 1 of the file list holds the picture; its parent's first child is the blackboard
        // row.
        View welcome = ClassroomTest.fileRow(room.roomController, 1, "Welcome.png");
        View blackboard = ((ViewGroup) welcome.getParent()).getChildAt(0);
        assertEquals(View.INVISIBLE, blackboard.findViewById(R.id.fl_delete).getVisibility()); // not to be deleted
        welcome.findViewById(R.id.fl_action_type).performClick();
        CustomWhiteView board = (CustomWhiteView) MultiWhiteboardManager.getInstance().whiteboards.get("default");
        CustomMultiView view = (CustomMultiView) board.getWhiteBoard().whiteboard;
        // The page shown is read from the file the board's bitmap was decoded from; turning right
        // and then left moves from page 1 to 2 and back, as the file names show.
        idleUntil(() -> picture(view).endsWith("/1-1page.png"));
        board.mPagesView.iv_right.performClick();
        idleUntil(() -> picture(view).endsWith("/1-2page.png"));
        board.mPagesView.iv_left.performClick();
        idleUntil(() -> picture(view).endsWith("/1-1page.png"));

        ClassroomTest.fileRow(room.roomController, 2, "Shapes.pdf").findViewById(R.id.fl_action_type).performClick();
        // For the PDF, the page size the board keeps tells the pages apart: 400 by 300 on the
        // first page, 300 by 400 on the next.
        idleUntil(() -> view.mPDFwidth == 400 && view.mPDFheight == 300); // page 1's size, as pdfium reads it
        board.mPagesView.iv_right.performClick();
        idleUntil(() -> view.mPDFwidth == 300 && view.mPDFheight == 400);
        assertFalse(room.popVideoView.isShown()); // no screen shared nor board enlarged: the bar's clock stays uncovered
    }

    /** The file the board's picture was decoded from, "" for none. */
    private static String picture(CustomMultiView view) {
        // Returning "" instead of null lets the endsWith checks in idleUntil stay false, without
        // failing, until a bitmap exists.
        return view.mBitmap == null ? "" : shadowOf(view.mBitmap).getCreatedFromPath();
    }

    @Test
    public void anEvictedStudentLeavesAndMayNotRejoinForThreeMinutes() throws Exception {
        OneToManyActivity room = enter("654321", 2, "");
        // The engine's listener is told the local user was evicted; the room shows a toast and
        // finishes.
        RtcEngine.mImpl.mProxy.onLocalUserEvicted(1);
        idle();
        assertEquals(room.getString(R.string.chairman_kick_out), ShadowToast.getTextOfLatestToast());
        assertTrue(room.isFinishing());
        back();
        LoginActivity login = app.get();
        // The room number and name are still in the login screen's fields, so one click retries
        // the same room.
        login.findViewById(R.id.login).performClick(); // the same room and name again
        settle();
        ((CHInputPwdDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        settle();
        assertEquals(room.getString(R.string.kick_out_time), ShadowToast.getTextOfLatestToast());
        // No check screen is started: the second entry is refused before the device check.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The music room's theme, beside the room in checkroom's answer: its skin comes before the join goes on, its colours fill the room, background and board; leaving, the skin goes, and on file it is not fetched again. */
    @Test
    public void aThemedRoomShowsItsColoursUntilLeft() throws Exception {
        // Room 654322 carries the theme in the room check's answer; its skin is already applied
        // when the room opens.
        OneToManyActivity room = enter("654322", 2, "");
        assertEquals("music.skin", SkinPreference.getInstance().getSkinName());
        assertEquals(Color.parseColor("#1E5B57"), ((ColorDrawable) room.topRoom.getBackground()).getColor());
        assertEquals(Color.parseColor("#F6E7C8"), ((ColorDrawable) room.rootView.getBackground()).getColor());
        assertEquals(Color.parseColor("#E6F2EF"), MultiWhiteboardManager.getInstance().whiteBoardColor);
        back();
        // Leaving the room clears the skin name back to "".
        assertEquals("", SkinPreference.getInstance().getSkinName());
        enter("654322", 2, "");
        assertEquals("music.skin", SkinPreference.getInstance().getSkinName());
        // Entering a second time uses the skin already on file, so its path was asked for only
        // once across both entries.
        assertEquals(1, Collections.frequency(asked, "/skins/music.skin"));
    }

    /** Another user in the room, as the engine announces them: a camera, the microphone, on the podium or not, there before us or not. */
    static void announce(String uid, int role, String name, int publishstate, boolean before) {
        // The user's JSON is built by plain concatenation, so uid and name must not hold quotes.
        // The single camera is keyed "cam", which is why room tiles are looked up as uid + ":cam".
        // publishstate 1 puts the user on the podium and before marks a user who was there before
        // us.
        RtcEngine.mImpl.mProxy.onUserJoined(uid, "{\"id\":\"" + uid + "\",\"role\":" + role + ",\"nickname\":\"" + name
                + "\",\"publishstate\":" + publishstate + ",\"candraw\":false,\"cameras\":{\"cam\":{\"mute\":0,\"vfail\":0}},"
                + "\"mic\":{\"afail\":0,\"mute\":0}}", before, "");
        idle();
    }

    /** What the other user publishes to everyone, through the engine's listener. */
    static void publishes(String uid, String name, String data) {
        // The message name fills both of the first two arguments, goes to "__all", and carries the
        // current time in seconds.
        RtcEngine.mImpl.mProxy.onPubMsg(name, name, uid, "__all", data, "", "", System.currentTimeMillis() / 1000, 0, "", false);
        idle();
    }

    private static View popup() {
        // The latest popup window's content; callers read it right after the click that opened the
        // popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The device's gallery, which holds one picture: the picking app and its media store. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because install sets it while Robolectric creates the provider instance that
         * reads it.
         */
        static File picture;

        static void install(Activity activity) throws IOException {
            picture = new File(activity.getCacheDir(), "photo.png");
            // A picture from the app's own assets is copied into the cache, so the picked file
            // really exists and can be uploaded.
            try (InputStream in = activity.getAssets().open("gardavex_face/em_1.png")) {
                Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
            // Without a matching activity the app's pick intent would not resolve; this entry
            // makes ACTION_PICK on external images start.
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "gallery";
            app.activityInfo.name = "Gallery";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app);
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its uri, columns or selection, returns one row whose DATA
            // column is the current picture's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string is parsed so that read and write opens both work on the same file.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) { // a new picture, in the file the app names
            // From now on, queries and opens point to the file the app named, and the returned uri
            // ends in "2".
            picture = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            return Uri.withAppendedPath(uri, "2");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chatSendsTextWithFacesAndPicturesUntilChatIsBannedForAll() throws Exception {
        OneToManyActivity room = enter("654321", 2, "");
        CHChatView chat = room.chatView;
        // Clicking the input opens a popup that holds the text field, the faces grid and the send
        // and picture buttons.
        chat.mChatInput.performClick();
        View input = popup();
        EditText text = input.findViewById(R.id.chat_pop_input);
        GridView faces = input.findViewById(R.id.chart_face_gv);
        // An empty send adds no message, as the count of 1 further down confirms.
        input.findViewById(R.id.chat_pop_send).performClick(); // nothing typed, nothing sent
        text.setText("hello ");
        text.setSelection(text.length());
        // Clicking the third face inserts its code "[em_3]" at the cursor, which the selection
        // above placed at the end.
        faces.getAdapter().getView(2, null, faces).performClick();
        assertEquals("hello [em_3]", text.getText().toString());
        input.findViewById(R.id.chat_pop_send).performClick();
        idle();
        // The sent text is listed once, when it comes back, not a second time for the local send.
        assertEquals(1, chat.mAdapter.getCount()); // once, as it came back
        TextView shown = chat.mAdapter.getView(0, null, chat.mChatListView).findViewById(R.id.tv_msg_self_content);
        // The face code renders as an image span in the shown message.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length); // the face

        Gallery.install(room);
        input.findViewById(R.id.chat_pop_picture).performClick();
        // The pick activity's result is answered with media item 1, which the Gallery provider
        // resolves to its picture.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picture is uploaded before it is sent, so the test waits for the second message
        // instead of idling once.
        idleUntil(() -> chat.mAdapter.getCount() == 2); // uploaded to the room's documents, then sent
        // Message 1 is the own picture, whose link ends in "-1.png".
        assertTrue(((MessageBean.MessageItemForImagesSelf) RoomSession.recentMessages.get(1)).getUrl().endsWith("-1.png"));

        // A teacher already in the room who publishes the ban on speaking for all.
        announce("t1", 0, "Teacher", 1, true);
        publishes("t1", "LiveAllNoChatSpeaking", "{\"isAllBanSpeak\":true}");
        // The ban closes the open input popup, disables the input and posts a tip as the third
        // chat row.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // the input closes
        assertFalse(chat.mChatInput.isEnabled());
        assertEquals(room.getString(R.string.disable_chat_hint), chat.mChatInput.getHint().toString());
        TextView tip = chat.mAdapter.getView(2, null, chat.mChatListView).findViewById(R.id.tv_msg_tips);
        assertTrue(tip.getText().toString().endsWith(room.getString(R.string.chat_prompt_yes)));
    }

    @Test
    public void aLiveStudentFromALinkAnswersTheTeacherPrivately() throws Exception {
        // The link carries the room, the nickname and role 2, so no login click is needed and the
        // device check follows at once.
        open("enterlivev3://join?host=api.classroom.example&port=443&serial=888888&nickname=Me&userrole=2");
        LiveActivity room = (LiveActivity) classroom.enter(deviceCheck().get());
        announce("t1", 0, "Teacher", 1, true);
        // A public text message from the teacher: toUserID is empty, and the time in the JSON is
        // what its title shows.
        RtcEngine.mImpl.mProxy.onChatMessageArrival("t1", "Questions?", "{\"time\":\"10:00\",\"msgtype\":\"text\",\"toUserID\":\"\","
                + "\"sender\":{\"id\":\"t1\",\"role\":0,\"nickname\":\"Teacher\"}}");
        idle();
        MessagePageFragment page = room.messagePageFragment;
        TextView teacher = page.messageAdapter.getView(0, null, page.messageList).findViewById(R.id.tv_msg_other_title);
        // The title joins the sender's name and the message time with " · ".
        assertEquals("Teacher · 10:00", teacher.getText().toString());
        // Clicking the sender's title makes the teacher the only recipient of the next message.
        teacher.performClick(); // to the teacher alone
        page.inputEdit.performClick();
        EditText text = popup().findViewById(R.id.msg_ed_input);
        text.setText("One");
        // The keyboard's send action sends the text without a send button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        TextView mine = page.messageAdapter.getView(1, null, page.messageList).findViewById(R.id.tv_msg_self_title);
        assertTrue(mine.getText().toString().endsWith(room.getString(R.string.msg_I_tell) + "\"Teacher\"" + room.getString(R.string.msg_say)));
    }

    /** The teacher's tool for the tile's user, from the tools the tile opens. */
    static void tool(CHVideoView tile, int type) {
        // Clicking a tile opens its tools popup, whose children include CHWidget items.
        tile.performClick();
        ViewGroup tools = (ViewGroup) popup();
        for (int i = 0; i < tools.getChildCount(); i++) {
            // Each child whose type matches is clicked; when none matches the call clicks nothing
            // and only idles.
            if (tools.getChildAt(i) instanceof CHWidget && ((CHWidget) tools.getChildAt(i)).getType() == type) {
                tools.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private static int shown(ImageView image) {
        // The resource the image's drawable was created from, so icons are compared by their
        // resource ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTeacherSeesStudentsComeAndGoAndTurnsTheirDevicesDrawingAndPodiumOnAndOff() throws Exception {
        OneToManyActivity room = enter("654321", 0, "teach456");
        MultiWhiteboardManager boards = MultiWhiteboardManager.getInstance();
        // The default board has to exist before the class begins, since later checks read its
        // drawing state.
        idleUntil(() -> boards.whiteboards.containsKey("default")); // the board is up before class begins
        room.classBeginView.performClick();
        // Ann is not on the podium and arrives after us; Bo is on the podium and was there before,
        // so only Bo gets a tile.
        announce("u2", 2, "Ann", 0, false);
        announce("u3", 2, "Bo", 1, true); // on the podium before the teacher came
        room.roomController.mRosterView.performClick();
        CHRosterView roster = RosterPopupWindow.getInstance().rosterView;
        assertEquals(2, roster.mAdapter.getItemCount());
        assertTrue(room.videoViews.containsKey("u3:cam"));
        // Bo leaving removes both his roster row and his tile.
        RtcEngine.mImpl.mProxy.onUserLeft("u3", 0);
        idle();
        assertEquals(1, roster.mAdapter.getItemCount());
        assertFalse(room.videoViews.containsKey("u3:cam"));

        // The test builds and binds a row holder itself, and rebinds it after each change to read
        // row 0's current state.
        RecyclerView.ViewHolder ann = roster.mAdapter.onCreateViewHolder(roster.mRecyclerViewRoster, 0);
        roster.mAdapter.onBindViewHolder(ann, 0);
        ann.itemView.findViewById(R.id.fl_publish).performClick(); // up on the podium
        idle();
        roster.mAdapter.onBindViewHolder(ann, 0);
        assertEquals(R.mipmap.icon_publish, shown(ann.itemView.findViewById(R.id.iv_publish)));
        CHVideoView tile = room.videoViews.get("u2:cam");
        // Each tool is a toggle, so applying it twice brings the state back.
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_AUDIO);
        assertFalse(tile.mMicView.openMic);
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_AUDIO);
        assertTrue(tile.mMicView.openMic);
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_VIDEO);
        assertEquals(R.mipmap.icon_video_status_close, shown(tile.mIvPlaceHolder));
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_VIDEO);
        assertEquals(View.GONE, tile.mIvPlaceHolder.getVisibility());
        // The test waits until the teacher can draw, then shows that granting and taking the
        // student's drawing leaves the teacher's drawing as it was.
        idleUntil(() -> boards.whiteboards.get("default").mCanDraw); // the teacher draws
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_DRAW);
        assertEquals(View.VISIBLE, tile.mIvPen.getVisibility());
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_DRAW);
        assertEquals(View.GONE, tile.mIvPen.getVisibility());
        assertTrue(boards.whiteboards.get("default").mCanDraw); // and still does
        // Taking Ann off the podium removes her tile and turns her roster icon back to
        // unpublished.
        tool(tile, CHWidget.TYPE_WIDGET_SWITCH_STAGE);
        assertFalse(room.videoViews.containsKey("u2:cam"));
        roster.mAdapter.onBindViewHolder(ann, 0);
        assertEquals(R.mipmap.icon_unpublish, shown(ann.itemView.findViewById(R.id.iv_publish)));

        // An assistant (role 1) is listed first, so row 0 becomes the assistant's, whose kick
        // control is off, and Ann moves to row 1.
        announce("a1", 1, "Al", 0, false); // an assistant, listed first, whose row can't be managed
        roster.mAdapter.onBindViewHolder(ann, 0);
        assertFalse(ann.itemView.findViewById(R.id.fl_kick).isEnabled());
        roster.mAdapter.onBindViewHolder(ann, 1); // the row reused for Ann
        assertTrue(ann.itemView.findViewById(R.id.fl_kick).isEnabled());
    }

    @Test
    public void theRosterTurnsToASecondPageOnlyPastSixStudents() throws Exception {
        OneToManyActivity room = enter("654321", 0, "teach456");
        // Six students fill exactly one roster page.
        for (int i = 1; i <= 6; i++) announce("u" + i, 2, "S" + i, 0, false);
        room.roomController.mRosterView.performClick();
        CHRosterView roster = RosterPopupWindow.getInstance().rosterView;
        assertEquals("1 / 1", roster.mTvNum.getText().toString());
        assertFalse(roster.mIvRight.isEnabled());
        // A seventh student adds a second page and enables the next-page arrow.
        announce("u7", 2, "S7", 0, false);
        assertTrue(roster.mIvRight.isEnabled());
    }

    @Test
    public void aStudentRaisesAHandOnceTheTeacherHasOpenedHandRaising() throws Exception {
        OneToManyActivity room = enter("654321", 2, "");
        announce("t1", 0, "Teacher", 1, true);
        // Beginning the class alone does not show the hand control; only the teacher's
        // RaiseHandStart shows it.
        publishes("t1", "ClassBegin", "{}");
        assertEquals(View.GONE, room.handView.getVisibility());
        publishes("t1", "RaiseHandStart", "{}");
        assertEquals(View.VISIBLE, room.handView.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A press at (5,5) raises the hand: the own user's raisehand property is set and the tip
        // shows.
        room.handView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        assertEquals(true, RoomInterface.getInstance().getMySelf().properties.get("raisehand"));
        assertEquals(room.getString(R.string.hand_raised), HandTipPopupWindow.getInstance().textView.getText().toString());
        // Releasing 100 ms after the press starts the countdown, which shows on the control at the
        // hand's height.
        room.handView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(room.handView.mIvHand.getBottom(), room.handView.mTime.getBottom()); // the 3-2-1 count on the control
    }

    @Test
    public void theTeacherSeesARaisedHandInTheHandListAndAnswersIt() throws Exception {
        OneToManyActivity room = enter("654321", 0, "teach456");
        // Beginning the class also opens hand raising, which shows the count.
        room.classBeginView.performClick(); // hand raising opens with the class
        idle();
        TextView count = room.handView.mTvNum; // "0/n" dimmed, in the control's middle
        assertEquals(0.3f, count.getAlpha(), 0);
        // Left plus right equals the width only when the count is centred, e.g. width 100 with
        // left 40 and right 60.
        assertEquals(room.handView.getWidth(), count.getLeft() + count.getRight());
        announce("u2", 2, "Ann", 0, false);
        // Ann's own raisehand property, as the engine reports it.
        RtcEngine.mImpl.mProxy.onSetProperty("u2", "u2", "{\"raisehand\":true}");
        // the server's sorted hands, to the round that the class opened
        RtcEngine.mImpl.mProxy.onPubMsg("Server_" + room.handRaiseType, "Server_Sort_Result", "__Server", "",
                "", "", "", System.currentTimeMillis() / 1000, 0, "{\"sortResult\":[{\"u2\":\"Ann\"}]}", false);
        idle();
        // With one raised hand out of one student, the count reads "1/1" and is no longer dimmed.
        assertEquals("1/1", count.getText().toString());
        assertEquals(1f, count.getAlpha(), 0);
        // Clicking the control opens the hand list, whose row 0 is Ann.
        room.handView.performClick();
        HandAdapter hands = HandPopupWindow.getInstance().adapter;
        RecyclerView.ViewHolder ann = hands.onCreateViewHolder(HandPopupWindow.getInstance().recyclerView, 0);
        hands.onBindViewHolder(ann, 0);
        assertEquals("Ann", ((TextView) ann.itemView.findViewById(R.id.tv_hand_name)).getText().toString());
        // Putting Ann on the podium from the hand list gives her a tile.
        ann.itemView.findViewById(R.id.iv_hand_stage).performClick(); // up on the podium
        idle();
        assertTrue(room.videoViews.containsKey("u2:cam"));
    }
}
