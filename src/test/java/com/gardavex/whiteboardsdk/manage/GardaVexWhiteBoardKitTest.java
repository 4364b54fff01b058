package com.gardavex.whiteboardsdk.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.room.GardaVexUrl;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.RtcEngineListener2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The kit as the app drives it: init, start with an observer, the room joined through the engine
 * stand-in, the room's files from the stand-in server, and a board in an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GardaVexWhiteBoardKitTest {

    private final StandInServer server = new StandInServer();
    /** What the observer and the engine's own listener heard, in order. */
    private final List<String> heard = new ArrayList<>();
    private final RtcEngineListener2 wire = (RtcEngineListener2) Proxy.newProxyInstance(
            RtcEngineListener2.class.getClassLoader(), new Class<?>[]{RtcEngineListener2.class},
            (proxy, method, args) -> {
                if (method.getName().matches("onPubMsg|onDelMsg")) {
                    heard.add(method.getName() + " " + args[1] + " " + args[0]);
                }
                // kept in a HashSet by the engine
                return method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
            });
    private final GardaVexWhiteBoardKit kit = GardaVexWhiteBoardKit.getInstance();

    @Before
    public void joinRoom() throws Exception {
        int port = server.start("stubs/server/data.json", 0);
        GardaVexUrl.apiHost = "127.0.0.1";
        GardaVexUrl.getInstance().port = port;
        GardaVexUrl.getInstance().protocol = "http://";
        kit.init(RuntimeEnvironment.getApplication());
        kit.start("123456", (GardaVexWhiteBoardObserver) Proxy.newProxyInstance(
                GardaVexWhiteBoardObserver.class.getClassLoader(), new Class<?>[]{GardaVexWhiteBoardObserver.class},
                (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : " " + args[0]))));
        RtcEngine.addListener2(wire);
        // the app's signalling joins the room; the room service then names the document hosts
        RtcEngine.joinChannel("wb-" + System.nanoTime(), "me", "", "{}", true, true);
        idleUntil(() -> true);
        GardaVexWhiteManage.getInstance().onDocAddr("[\"127.0.0.1:" + port + "\"]", "123456");
        idleUntil(() -> heard.contains("onRoomClosed"));
    }

    @After
    public void leaveRoom() {
        RtcEngine.removeListener2(wire);
        RtcEngine.leaveChannel();
        kit.release();
        idleUntil(() -> true);
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end && sleep());
        assertTrue(done.getAsBoolean());
    }

    private static boolean sleep() {
        SystemClock.sleep(20);
        return true;
    }

    @Test
    public void startJoinsTheRoomAndFetchesItsFiles() {
        assertEquals(Arrays.asList("onRoomClosed", "onRoomMessage me"), heard);
        assertEquals("Welcome.png", kit.getShareDoc("1").getFileName());
        assertEquals("me", GardaVexRoomManage.getInstance().getBoardId());
    }

    @Test
    public void drawingGoesOutAndComesBackOnTheBoard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteBoardView view = new WhiteBoardView(activity);
        activity.setContentView(view);
        view.setCanDraw(true);
        WhiteBoard board = kit.obtainBoard(activity, view, "");
        kit.deleteRoomFile("Ms Wang");
        idleUntil(() -> true);
        PaintPad pad = ((CustomMultiView) board.whiteboard).mPaintPadView.mPaint;
        board.setToolsColor(Color.RED);

        board.setToolsType(ToolsType.markerPen);
        TL_PadAction stroke = draw(pad, 10, 10, 40, 30);
        assertEquals(ToolsType.markerPen, stroke.toolType);
        assertEquals("Ms Wang", stroke.nickname);
        assertTrue(heard.contains("onPubMsg SharpsChange " + stroke.actionId));

        board.undo();
        idleUntil(() -> heard.contains("onDelMsg SharpsChange " + stroke.actionId));
        assertEquals(0, pad.mFilesData.size());

        board.setToolsType(ToolsType.rectangle_hollow);
        assertEquals(ToolsType.rectangle_hollow, draw(pad, 10, 10, 50, 40).toolType);
        board.setToolsType(ToolsType.line);
        TL_PadAction line = draw(pad, 60, 10, 90, 40);
        assertEquals(ToolsType.line, line.toolType);
        assertEquals(Color.RED, line.color);
        board.setToolsType(ToolsType.text);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
        board.setCompleteText("hello");
        TL_PadAction text = last(pad, 3);
        assertEquals("hello", text.text);
        assertEquals("me", text.fromId);

        board.clearWhiteboard();
        idleUntil(() -> true);
        assertEquals(1, pad.mFilesData.size());
        assertEquals("clearAll", pad.mFilesData.get(0).eventType);
        assertEquals(3, pad.mFilesData.get(0).subActions.size());
    }

    /** One finger from (x1, y1) to (x2, y2); returns the shape the pad holds once it came back. */
    private TL_PadAction draw(PaintPad pad, float x1, float y1, float x2, float y2) {
        int count = pad.mFilesData.size();
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x2, y2, 0));
        return last(pad, count + 1);
    }

    private TL_PadAction last(PaintPad pad, int count) {
        idleUntil(() -> pad.mFilesData.size() == count);
        TL_PadAction action = pad.mFilesData.get(count - 1);
        idleUntil(() -> heard.contains("onPubMsg SharpsChange " + action.actionId));
        assertNotNull(action.controlPoints.get(0));
        return action;
    }
}
