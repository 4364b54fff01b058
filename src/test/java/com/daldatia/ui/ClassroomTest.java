package com.daldatia.ui;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.fragment.DocPageFragment;
import com.daldatia.manage.RoomClient;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.view.barview.RoomControllerView;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.quabetra.theme.SDCardLoader;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.CHVideoController;
import com.ralvovo.viewUi.CustomMp4View;
import com.ralvovo.viewUi.CustomWhiteView;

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
import org.robolectric.shadows.ShadowDialog;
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
        // the engine keeps the last room's saved messages: start from a room of its own
        RtcEngine.joinChannel("test-" + System.nanoTime(), "nobody", "", "{}", true, true);
        RtcEngine.leaveChannel();
        // a user who let the app have what it asks for at start
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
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
        try { // a late answer would post into the next test's looper
            client.dispatcher().executorService().awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        client.connectionPool().evictAll();
        OkHttpUtil.instance = null;
        LocalSetting.stop();
    }

    /** RoomClient.join as LoginActivity calls it (the app's own host and port); waits for its answer. */
    private int join(String serial, int role) {
        return join(serial, role, "");
    }

    private int join(String serial, int role, String password) {
        joinCode = null;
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
        return enter(deviceCheck(serial, role, password));
    }

    /** Joins in the role with its password; the device check opens. */
    PermissionCheckActivity deviceCheck(String serial, int role, String password) {
        assertEquals(0, join(serial, role, password));
        Intent check = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
    }

    /** Passes the device check and opens the room's screen. */
    Activity enter(PermissionCheckActivity device) throws Exception {
        assertNotNull(device.localVideoView);
        device.findViewById(R.id.tv_join).performClick();
        return open(device);
    }

    /** Starts the room's screen that the device check's Join asked for. */
    Activity open(PermissionCheckActivity device) throws Exception {
        Intent room = shadowOf(device).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(room.getComponent().getClassName()).asSubclass(Activity.class), room).setup();
        assertTrue(device.isFinishing());
        return screen.get();
    }

    /** The join named the document host: the board opens on the room's documents. */
    void documentsArrive(Activity room) {
        idleUntil(() -> MultiWhiteboardManager.getInstance().whiteboards.containsKey("default"));
        ViewGroup board = room.findViewById(R.id.whiteboard);
        assertSame(board, MultiWhiteboardManager.getInstance().whiteboards.get("default").getParent());
    }

    @Test
    public void oneToOneRoom() throws Exception {
        Activity room = enter("123456");
        assertEquals(OneToOneActivity.class, room.getClass());
        assertEquals("s1", ((OneToOneActivity) room).studentView.getPeerId()); // the own user's tile
        documentsArrive(room);
        ClassroomJobsTest.announce("t1", 0, "T", 1, true);
        RtcEngine.mImpl.mProxy.onSetProperty("t1", "t1", "{\"candraw\":true}"); // the teacher takes the pen
        idle();
        assertFalse(MultiWhiteboardManager.getInstance().whiteboards.get("default").mCanDraw); // not the student
        // the manifest keeps the room in landscape, for which its bar and 16:9 area are laid out
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getPackageManager().getActivityInfo(room.getComponentName(), 0).screenOrientation);
    }

    @Test
    public void oneToManyRoom() throws Exception {
        Activity room = enter("654321");
        assertEquals(OneToManyActivity.class, room.getClass());
        assertTrue(((OneToManyActivity) room).videoViews.containsKey("s1:default_source_id")); // the own camera's tile
        documentsArrive(room);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getPackageManager().getActivityInfo(room.getComponentName(), 0).screenOrientation);
    }

    @Test
    public void liveRoom() throws Exception {
        LiveActivity room = (LiveActivity) enter("888888");
        assertDocPage(room.docPageFragment);
        assertFalse(room.loading.isShown()); // the own user has joined
    }

    @Test
    public void pseudoLiveRoom() throws Exception {
        PseudoLiveActivity room = (PseudoLiveActivity) enter("777777");
        assertDocPage(room.docFragment);
        assertFalse(room.loading.isShown());
    }

    @Test
    public void fileListOpensAndDeletesTheRoomsDocuments() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321", 0, "teach456");
        documentsArrive(room);
        View row = fileRow(room.roomController, 0, "Reading.png");
        row.findViewById(R.id.fl_action_type).performClick();
        idleUntil(() -> MultiWhiteboardManager.getInstance().whiteboards.containsKey("docModule_2"));
        row.findViewById(R.id.fl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ensure).performClick();
        idleUntil(() -> GardaVexWhiteBoardKit.getInstance().getShareDoc("2") == null);
    }

    /** Opens the room's file list from its button; the row at index shows the file's name. */
    static View fileRow(RoomControllerView bar, int index, String name) {
        bar.mFileView.performClick();
        idle();
        RecyclerView list = FilePopupWindow.getInstance().fileView.mRecyclerViewFile;
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        View row = list.getChildAt(index);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return row;
    }

    @Test
    public void teacherDrawsOnTheBoardOnceClassBegins() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321", 0, "teach456");
        documentsArrive(room);
        room.classBeginView.performClick();
        // the class begins through the engine and the teacher gives herself the drawing right
        idleUntil(() -> Tools.toBoolean(RoomInterface.getInstance().getMySelf().properties.get("candraw")));
        assertEquals(View.VISIBLE, room.drawView.getVisibility());
        room.drawView.findViewById(R.id.cb_draw_pen).performClick();
        PaintPad pad = drawLine();
        assertEquals(ToolsType.markerPen, pad.mFilesData.get(0).toolType);
    }

    /** A finger draws a line on the room's default board; the board's pad, which holds it. */
    private static PaintPad drawLine() {
        CustomWhiteView board = (CustomWhiteView) MultiWhiteboardManager.getInstance().whiteboards.get("default");
        PaintPad pad = ((CustomMultiView) board.getWhiteBoard().whiteboard).mPaintPadView.mPaint;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 30, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 40, 30, 0));
        idleUntil(() -> pad.mFilesData.size() == 1);
        return pad;
    }

    /** A student sees no drawing tools until the teacher lets her draw; then her pen draws in her colour at the tool bar's width. */
    @Test
    public void studentGrantedDrawingDrawsAVisibleLine() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321");
        documentsArrive(room);
        ClassroomJobsTest.announce("t1", 0, "T", 1, true);
        ClassroomJobsTest.publishes("t1", "ClassBegin", "{}");
        assertFalse(room.drawView.isShown());
        RtcEngine.mImpl.mProxy.onSetProperty("s1", "t1", "{\"candraw\":true}"); // the teacher's grant
        idle();
        assertTrue(room.drawView.isShown());
        PaintPad pad = drawLine();
        String colour = (String) RoomInterface.getInstance().getMySelf().properties.get("primaryColor");
        assertEquals(Color.parseColor(colour), pad.mFilesData.get(0).color);
        assertEquals(room.drawView.mtoolsPenPopupWindow.strokeWidth, pad.m_nPenWidth);
    }

    @Test
    public void layoutSwitchTurnsToTheVideoLayoutAndBack() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321", 0, "teach456");
        documentsArrive(room);
        room.roomController.mLayoutView.performClick();
        CHChangeLayoutPopupWindow.getInstance().layout.getChildAt(1).performClick();
        idleUntil(() -> room.layoutMode == 3);
        assertEquals(View.GONE, room.whiteboardContainer.getVisibility());
        room.roomController.mLayoutView.performClick();
        CHChangeLayoutPopupWindow.getInstance().layout.getChildAt(0).performClick();
        idleUntil(() -> room.layoutMode == 0);
        assertEquals(View.VISIBLE, room.whiteboardContainer.getVisibility());
    }

    @Test
    public void whiteboardGoesFullScreenAndBack() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321", 0, "teach456");
        documentsArrive(room);
        View full = ((CustomWhiteView) MultiWhiteboardManager.getInstance().whiteboards.get("default")).mPagesView.iv_full;
        full.performClick();
        idle();
        assertTrue(room.whiteboardFullScreen);
        assertEquals(View.GONE, room.actionBar.getVisibility());
        full.performClick();
        idle();
        assertEquals(View.VISIBLE, room.actionBar.getVisibility());
    }

    @Test
    public void videoFromTheFileListPlaysInAWindowUntilItStops() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321", 0, "teach456");
        documentsArrive(room);
        // another teacher's clip, as the room announces it
        ShareDoc clip = new ShareDoc();
        clip.setFileId("9");
        clip.setFileName("clip.mp4");
        clip.setFileType("mp4");
        clip.setSwfPath("/d/clip.mp4");
        clip.setMedia(true);
        clip.setPageNum(1);
        RtcEngine.mImpl.mProxy.onPubMsg("DocumentChange", "DocumentChange", "t1", "__all", Packager.toFullJson(clip).toString(), "", "", 0, 0, "", false);
        idleUntil(() -> GardaVexWhiteBoardKit.getInstance().getShareDoc("9") != null);
        View row = fileRow(room.roomController, 1, "clip.mp4");
        row.findViewById(R.id.fl_action_type).performClick();
        idle();
        // the engine starts the file and tells the room
        idleUntil(() -> MultiWhiteboardManager.getInstance().whiteboards.get("docModule_9") instanceof CustomMp4View);
        CHVideoController controller = ((CustomMp4View) MultiWhiteboardManager.getInstance().whiteboards.get("docModule_9")).mMp4View.mVideoControl;
        controller.mPlay.performClick();
        idle();
        assertTrue(controller.isPause);
        // the file ends
        String extra = "{\"isVideo\":true,\"fileid\":\"9\",\"filename\":\"clip.mp4\",\"url\":\"/d/clip-1.mp4\"}";
        RtcEngine.mImpl.mProxy.onAVFileFromLibraryStatus("s1", 0, "/d/clip-1.mp4", 4, extra);
        idle();
        assertFalse(WBSession.videoPlaying);
        assertFalse(MultiWhiteboardManager.getInstance().whiteboards.containsKey("docModule_9"));
    }

    @Test
    public void studentGetsTheSmallBlackboardUntilTheTeacherClosesIt() throws Exception {
        OneToManyActivity room = (OneToManyActivity) enter("654321");
        documentsArrive(room);
        RtcEngine.mImpl.mProxy.onUserJoined("t1", "{\"id\":\"t1\",\"role\":0,\"nickname\":\"T\",\"publishstate\":1}", false, "654321");
        fromTeacher("{\"state\":1}");
        fromTeacher("{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1}");
        assertEquals(BlackboardState.DISPENSE, BlackboardManager.getInstance().getState());
        assertSame(room.whiteboardContainer, BlackboardManager.getInstance().whiteboard.getParent());
        assertEquals(View.VISIBLE, room.drawView.getVisibility());
        fromTeacher("{\"state\":3}");
        assertEquals(BlackboardState.RECYCLE, BlackboardManager.getInstance().getState());
        RtcEngine.mImpl.mProxy.onDelMsg("smallBlackBoardState", "smallBlackBoardState", "t1", "__all", "", "", 0, 0, "");
        idle();
        assertNull(BlackboardManager.getInstance().whiteboard);
        assertEquals(1, room.whiteboardContainer.getChildCount());
    }

    /** The teacher's small-blackboard state as the room relays it. */
    private static void fromTeacher(String data) {
        ClassroomJobsTest.publishes("t1", "smallBlackBoardState", data);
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
        assertEquals(100, join("654321", 2));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
