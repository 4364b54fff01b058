/*
 * Drives the whiteboard kit end to end under Robolectric: each test starts from a fresh room that
 * holds an uploaded three-page PDF and a zipped H5 page, joins it through RtcEngine, and then acts
 * on a board held in an activity. Two proxies record what comes back into the shared heard list
 * and last map. One wraps the kit's observer and listeners; the other wraps the engine's listener
 * and logs only published and deleted messages. Work that ends on the main looper or on HTTP
 * threads is awaited with idleUntil. Setup must upload before start so that the room's file list
 * includes the uploads.
 */
package com.gardavex.whiteboardsdk.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.listener.OnPreloadListener;
import com.gardavex.whiteboardsdk.model.GlobalConfig;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.net.DownloadUtil;
import com.gardavex.whiteboardsdk.net.FileDownLoad;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.room.PreloadManage;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.RtcEngineListener2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalSetting;

/**
 * The kit as the app drives it: init, start with an observer, the room joined through the engine
 * stand-in, the room's files from the stand-in server (through the setting that points the app's
 * hosts at it), and a board in an activity. Besides the room's image, the room holds a PDF of
 * three pages and H5 courseware (a zip), uploaded as the teacher's console would.
 */
@RunWith(RobolectricTestRunner.class)
public class GardaVexWhiteBoardKitTest {

    /**
     * Serial used for the uploads, for start and for the engine channel, so the uploaded files and
     * the joined room match.
     */
    private static final String ROOM = "123456";
    /** What the observer, the listeners and the engine's own listener heard, in order. */
    private final List<String> heard = new ArrayList<>();
    /** The arguments of each listener method's last call. */
    private final Map<String, Object[]> last = new HashMap<>();
    /**
     * Added to the engine in join() and removed first in leaveRoom; unlike the record() proxies,
     * it answers hashCode and equals itself.
     */
    private final RtcEngineListener2 wire = (RtcEngineListener2) Proxy.newProxyInstance(
            RtcEngineListener2.class.getClassLoader(), new Class<?>[]{RtcEngineListener2.class},
            (proxy, method, args) -> {
                // Only message traffic is kept, as "onPubMsg <name> <id>": the tests look for
                // entries such as "onPubMsg SharpsChange " plus a shape's action id, so args[1] is
                // the message name and args[0] the id.
                if (method.getName().matches("onPubMsg|onDelMsg")) {
                    heard.add(method.getName() + " " + args[1] + " " + args[0]);
                }
                // kept in a HashSet by the engine
                return method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
            });
    /**
     * The kit is a shared instance: joinRoom calls init and start on it for each test, and
     * leaveRoom calls release.
     */
    private final GardaVexWhiteBoardKit kit = GardaVexWhiteBoardKit.getInstance();
    /**
     * File ids the upload service returned, set anew in each setup.
     */
    private String pdfId;
    private String h5Id;

    @Before
    public void joinRoom() throws Exception {
        // Started first, since the uploads just below already go out through it.
        LocalSetting.start();
        // Uploading before start means the room's file list, fetched on joining, already names
        // both files.
        pdfId = upload("Lesson.pdf", pdf());
        h5Id = upload("Quiz.zip", zip());
        // the engine keeps the last room's saved messages: start from a room of its own
        RtcEngine.joinChannel("wb-" + System.nanoTime(), "me", "", "{}", true, true);
        RtcEngine.leaveChannel();
        // With a supplier that is always true, idleUntil drains the main looper once and returns,
        // so the work posted by the leave runs before init.
        idleUntil(() -> true);
        kit.init(RuntimeEnvironment.getApplication());
        // Preload on: with nothing to preload and no preload listener, the room's messages still flow.
        kit.setConfig(new GlobalConfig().setEnabled(true));
        // From here on, every observer call lands in heard and last; the board id becomes the user
        // id "me" that join() passes to joinChannel.
        kit.start(ROOM, record(GardaVexWhiteBoardObserver.class));
        join();
    }

    /** The app's signalling joins the room; the engine then names the document host and the room's files load. */
    private void join() {
        // The engine listener goes in before joinChannel, so messages the room hands over on
        // joining are heard too.
        RtcEngine.addListener2(wire);
        RtcEngine.joinChannel(ROOM, "me", "", "{}", true, true);
        // The tests take the observer's onRoomClosed as the mark that the room's file list has
        // arrived: startJoinsTheRoomAndFetchesItsFiles finds it first in heard, and fetchRoomFile
        // is awaited the same way.
        idleUntil(() -> heard.contains("onRoomClosed"));
    }

    @After
    public void leaveRoom() {
        try {
            // The listener is removed, the channel left and the kit released, and the looper drain
            // lets their posted work run before the HTTP client is torn down.
            RtcEngine.removeListener2(wire);
            RtcEngine.leaveChannel();
            kit.release();
            idleUntil(() -> true);
            OkHttpClient client = OkHttpUtil.getInstance().getClient();
            // Stops the dispatcher's threads and closes pooled connections so that nothing from
            // this test's client stays open.
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
            OkHttpUtil.instance = null;
        } finally {
            // In finally, so the local setting is stopped even when a teardown step throws.
            LocalSetting.stop();
        }
    }

    /**
     * Polls for up to ten seconds of wall time: each pass drains the main looper, then checks done
     * and the deadline, then pauses 20 ms; sleep() returns true only so it can sit last in the
     * condition. The final assert fails the test on timeout.
     */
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

    /** A listener that writes each call into heard and last. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // Calls without arguments log just the method name; others log the name and first
        // argument, e.g. "onPreloadProgress 100". Each call overwrites last for that name, and
        // null is returned, which suits methods with no result or an object result.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName() + (args == null ? "" : " " + args[0]));
            last.put(method.getName(), args);
            return null;
        });
    }

    private static String upload(String name, byte[] file) throws Exception {
        // Posts the multipart form the upload service reads: the room's serial plus the file under
        // "filedata"; the reply's fileid is the id getShareDoc answers to.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("serial", ROOM)
                .addFormDataPart("filedata", name, RequestBody.create(null, file)).build();
        Request request = new Request.Builder().url("http://127.0.0.1/ClientAPI/uploaddocument").post(form).build();
        try (Response response = OkHttpUtil.getInstance().getClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("fileid");
        }
    }

    /** Three pages of 300 by 200 points. */
    private static byte[] pdf() throws Exception {
        // Each page is 300 by 200 points, which showsImagePdfAndWebDocuments reads back as
        // mPDFwidth and mPDFheight.
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                pdf.addPage(new PDPage(new PDRectangle(300, 200)));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>quiz</p>".getBytes("UTF-8"));
        }
        // Read only after the try has closed the zip stream, since closing writes the archive's
        // central directory; bytes taken inside the try would lack it.
        return out.toByteArray();
    }

    /** The default board in an activity, turning pages for the room. */
    private WhiteBoard board() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteBoardView view = new WhiteBoardView(activity);
        activity.setContentView(view);
        // Drawing is allowed and page turns are sent to the room; obtainBoard with an empty id
        // gives the default board.
        view.setCanDraw(true);
        view.setSyncPageDoc(true);
        WhiteBoard board = kit.obtainBoard(activity, view, "");
        idleUntil(() -> true);
        return board;
    }

    @Test
    public void startJoinsTheRoomAndFetchesItsFiles() {
        // Exactly two observer calls follow setup: the file list, then the room message naming
        // this user. The engine listener logged nothing, since nothing was published yet.
        assertEquals(Arrays.asList("onRoomClosed", "onRoomMessage me"), heard);
        // File id "1" is the room's own image, listed alongside the two uploads.
        assertEquals("Welcome.png", kit.getShareDoc("1").getFileName());
        assertEquals(3, kit.getShareDoc(pdfId).getPageNum());
        assertEquals("me", GardaVexRoomManage.getInstance().getBoardId());
    }

    @Test
    public void showsImagePdfAndWebDocuments() {
        WhiteBoard board = board();
        CustomMultiView view = (CustomMultiView) board.whiteboard;

        // Each load swaps the visible layer: the image view for id "1", the PDF view for the
        // upload, and the web view for the zip. Each wait is on what that load sets.
        board.loadDocumentById("1", true);
        idleUntil(() -> view.mBitmap != null);
        assertEquals(View.VISIBLE, view.mIvPad.getVisibility());
        assertNotNull(view.mIvPad.getDrawable());

        board.loadDocumentById(pdfId, true);
        idleUntil(() -> view.mPDFView.pdfDocument != null);
        assertEquals(View.VISIBLE, view.mPDFView.getVisibility());
        assertEquals(View.GONE, view.mIvPad.getVisibility());
        assertEquals(1, view.mPDFView.pageCount); // each page comes as a PDF of its own
        assertEquals(300, view.mPDFwidth);
        assertEquals(200, view.mPDFheight);

        // H5 courseware: the web layer, and the ShowPage goes to the player page once it has loaded
        board.loadDocumentById(h5Id, true);
        idleUntil(() -> view.mWebView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.mPDFView.getVisibility());
        // The bridge call the page's script makes; the ShowPage is sent only after it, so the web
        // view's last loaded URL is checked after a drain.
        view.mJsWhitePadInterface.onPageFinished("{}"); // what the page's script calls
        idleUntil(() -> true);
        String js = shadowOf(view.mWebView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:JsSocket.pubMsg(\"ShowPage\",{"));
        assertTrue(js, js.contains("\"fileid\":\"" + h5Id + "\""));
    }

    @Test
    public void turnsPagesBothWaysAndZooms() {
        WhiteBoard board = board();
        CustomMultiView view = (CustomMultiView) board.whiteboard;
        // Page callbacks land in last, which showsPage reads.
        board.setPageStatusListener(record(OnPageStatusListener.class));
        board.loadDocumentById(pdfId, true);
        // Page 1 of 3 has back disabled and forward enabled; page 3 has the reverse.
        showsPage(view, 1, false, true);
        board.turnPageRight();
        showsPage(view, 2, true, true);
        board.turnPageRight();
        showsPage(view, 3, true, false);
        board.turnPageRight(); // past the last page: nothing
        assertEquals(3, view.mShareDoc.getCurrentPage());
        board.turnPageLeft();
        showsPage(view, 2, true, true);

        // Zoom moves in steps of 0.5 from 1: in gives 1.5, in again gives 2, and out goes back to
        // 1.5.
        board.scaleView(true);
        assertEquals(1.5f, last.get("onScale")[0]);
        board.scaleView(true);
        board.scaleView(false);
        assertEquals(1.5f, last.get("onScale")[0]);
        // The reset reaches the PDF view's scale through the main looper, hence the wait for
        // scaleX 1. The next zoom in reads 1.5 again, so the zoom level was reset as well.
        board.resetSize();
        idleUntil(() -> view.mPDFView.getScaleX() == 1f);
        board.scaleView(true);
        assertEquals(1.5f, last.get("onScale")[0]);
    }

    /** The page downloaded and opened, and the page bar showing it. */
    private void showsPage(CustomMultiView view, int page, boolean back, boolean forward) {
        // pdfConfig gains the key fileId-page, e.g. pdfId-2, once that page's own PDF is opened;
        // only then are the page callbacks checked.
        idleUntil(() -> view.pdfConfig.containsKey(pdfId + "-" + page));
        assertArrayEquals(new Object[]{page, 3}, last.get("onPageNumber"));
        assertEquals(back, last.get("onLeftEnabled")[0]);
        assertEquals(forward, last.get("onRightEnabled")[0]);
    }

    @Test
    public void uploadsAndDeletesADocument() throws Exception {
        WhiteBoard board = board();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3}); // any bytes: the room service keeps them as the page
        }
        // The file goes to the room service and comes back as a shared doc; assertSame shows that
        // the kit keeps the very object it handed to onDocShared.
        kit.openFile(photo, board.activity);
        idleUntil(() -> last.containsKey("onDocShared"));
        ShareDoc doc = (ShareDoc) last.get("onDocShared")[0];
        assertEquals("photo.png", doc.getFileName());
        assertSame(doc, kit.getShareDoc(doc.getFileId()));

        // The delete is reported through the observer's onUserLeft with the file id, and the kit
        // no longer holds the doc by then.
        kit.deleteShareDoc(doc.getFileId());
        idleUntil(() -> heard.contains("onUserLeft " + doc.getFileId()));
        assertNull(kit.getShareDoc(doc.getFileId()));
        heard.clear(); // the room service lists it no more
        // Clearing heard first lets the wait below see a new onRoomClosed rather than the one from
        // joining. The refetched list must leave the deleted doc out and keep the PDF.
        GardaVexRoomManage.getInstance().fetchRoomFile(ROOM);
        idleUntil(() -> heard.contains("onRoomClosed"));
        assertNull(kit.getShareDoc(doc.getFileId()));
        assertNotNull(kit.getShareDoc(pdfId));
    }

    @Test
    public void preloadsTheRoomsPagesBeforeItsMessages() {
        // what others were shown: the PDF on the main board, the H5 courseware on a second one
        SignalingUtils.sendPageSignalTo("default", showPage(pdfId, "default"), "__allExceptSender");
        SignalingUtils.sendPageSignalTo("extra", showPage(h5Id, "extra"), "__allExceptSender");
        // Leaving, releasing and starting again makes the rejoin receive the saved ShowPage
        // messages, this time with a preload listener set.
        RtcEngine.leaveChannel();
        kit.release();
        idleUntil(() -> true);
        heard.clear();

        kit.start(ROOM, record(GardaVexWhiteBoardObserver.class));
        kit.setPreloadListener(record(OnPreloadListener.class));
        join();
        // The observer, the preload listener and the engine listener all write to heard, so their
        // order is checkable: start, 100 percent progress and done must all come before the first
        // ShowPage reaches the engine listener.
        idleUntil(() -> heard.contains("onPubMsg DocumentFilePage_ShowPage"));
        int done = heard.indexOf("onPreloadDone");
        assertTrue(heard.toString(), heard.indexOf("onPreloadStart") < heard.indexOf("onPreloadProgress 100"));
        assertTrue(heard.toString(), heard.indexOf("onPreloadProgress 100") < done);
        assertTrue(heard.toString(), done < heard.indexOf("onPubMsg DocumentFilePage_ShowPage"));
        // Each PDF page is cached as a file under the key fileId-page; the H5 entry is a URI whose
        // path names a file unpacked from the zip.
        Map<String, String> cache = PreloadManage.getInstance().getPageUrls();
        for (int page = 1; page <= 3; page++) {
            assertTrue(new File(cache.get(pdfId + "-" + page)).isFile());
        }
        assertTrue(cache.get(h5Id), new File(Uri.parse(cache.get(h5Id)).getPath()).isFile()); // unpacked
    }

    private String showPage(String fileId, String boardId) {
        // Cloned so that setting the board id for the signal leaves the doc the kit holds
        // unchanged.
        ShareDoc doc = kit.getShareDoc(fileId).clone();
        doc.setSourceInstanceId(boardId);
        return Packager.toFullJson(doc).toString();
    }

    @Test
    public void drawingGoesOutAndComesBackOnTheBoard() {
        WhiteBoard board = board();
        // After this call, strokes carry the string given here as their nickname, as checked
        // below.
        kit.deleteRoomFile("Ms Wang");
        idleUntil(() -> true);
        PaintPad pad = ((CustomMultiView) board.whiteboard).mPaintPadView.mPaint;
        // The color is set once and applies to the tools chosen after it; the line drawn later is
        // checked to be red.
        board.setToolsColor(Color.RED);

        board.setToolsType(ToolsType.markerPen);
        // Each finished stroke is added to the pad and published as SharpsChange under its action
        // id.
        TL_PadAction stroke = draw(pad, 10, 10, 40, 30);
        assertEquals(ToolsType.markerPen, stroke.toolType);
        assertEquals("Ms Wang", stroke.nickname);
        assertTrue(heard.contains("onPubMsg SharpsChange " + stroke.actionId));

        // Undo publishes a delete for the same action id and leaves the pad empty again.
        board.undo();
        idleUntil(() -> heard.contains("onDelMsg SharpsChange " + stroke.actionId));
        assertEquals(0, pad.mFilesData.size());

        board.setToolsType(ToolsType.rectangle_hollow);
        // Rectangle, line and text make three shapes; draw and last count from the pad's size, so
        // the text is the third.
        assertEquals(ToolsType.rectangle_hollow, draw(pad, 10, 10, 50, 40).toolType);
        board.setToolsType(ToolsType.line);
        TL_PadAction line = draw(pad, 60, 10, 90, 40);
        assertEquals(ToolsType.line, line.toolType);
        assertEquals(Color.RED, line.color);
        board.setToolsType(ToolsType.text);
        // The text tool takes its position from a touch down; setCompleteText then supplies the
        // words.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
        board.setCompleteText("hello");
        TL_PadAction text = last(pad, 3);
        assertEquals("hello", text.text);
        assertEquals("me", text.fromId);

        // Clearing leaves one clearAll entry that wraps the three shapes as its sub-actions.
        board.clearWhiteboard();
        idleUntil(() -> true);
        assertEquals(1, pad.mFilesData.size());
        assertEquals("clearAll", pad.mFilesData.get(0).eventType);
        assertEquals(3, pad.mFilesData.get(0).subActions.size());
    }

    /** One finger from (x1, y1) to (x2, y2); returns the shape the pad holds once it came back. */
    private TL_PadAction draw(PaintPad pad, float x1, float y1, float x2, float y2) {
        // Sends down, four moves at quarter steps, then up. From (10, 10) to (40, 30) the moves
        // fall at (17.5, 15), (25, 20), (32.5, 25) and (40, 30), with event times 0 to 5.
        int count = pad.mFilesData.size();
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x2, y2, 0));
        // The new shape is the pad's entry at the old size plus one.
        return last(pad, count + 1);
    }

    private TL_PadAction last(PaintPad pad, int count) {
        // Waits until the pad holds count shapes, then until that last shape's SharpsChange is
        // published. get(0) throws if the shape has no control point.
        idleUntil(() -> pad.mFilesData.size() == count);
        TL_PadAction action = pad.mFilesData.get(count - 1);
        idleUntil(() -> heard.contains("onPubMsg SharpsChange " + action.actionId));
        assertNotNull(action.controlPoints.get(0));
        return action;
    }

    @Test
    public void pagesAndZoomStayWithinTheirBounds() throws Exception {
        WhiteBoard board = board();
        CustomMultiView view = (CustomMultiView) board.whiteboard;
        board.turnPageLeft(); // nothing before page 1
        assertEquals(1, view.mShareDoc.getCurrentPage());
        board.turnPageRight(); // the blank board grows a page, and may grow again
        assertEquals(2, view.mShareDoc.getPageNum());
        // calPageData still reports a next page on page 2 of 2, since the blank board can keep
        // growing.
        assertTrue(new JSONObject(view.calPageData()).getJSONObject("page").getBoolean("nextPage"));

        // From 1 in steps of 0.5, five zooms in pass 1.5, 2, 2.5 and 3, and the fifth stays at 3;
        // five zooms out come back down and stop at 1.
        for (int i = 0; i < 5; i++) {
            board.scaleView(true);
        }
        assertEquals(3f, view.mTranslation.getScale(), 0f);
        for (int i = 0; i < 5; i++) {
            board.scaleView(false);
        }
        assertEquals(1f, view.mTranslation.getScale(), 0f);
    }

    @Test
    public void pageUrlIsTheHostsSwfpathWithThePage() {
        List<String> asked = new ArrayList<>();
        // The real downloader is replaced by one that only records the URL asked for and the
        // target file's name.
        FileDownLoad download = new FileDownLoad(null, null);
        download.downloader = new DownloadUtil() {
            @Override
            public void download(String url, File file, String tag, ShareDoc doc, Context context,
                                 OnDownloadListener listener) {
                asked.add(url + " " + file.getName());
            }
        };
        // Appends a second host to the kit's list: retry index 0 uses the host already first in
        // it, and retry 1 uses this one.
        GardaVexWhiteManage.getInstance().getPageUrls().add("doccdn-ks.example");
        ShareDoc doc = new ShareDoc();
        doc.setFileId("7");
        doc.setSwfPath("/cos/2024/slides.jpg");
        doc.setCurrentPage(4);
        // Page 4 goes into the swfPath before the extension as -4, after the host and a slash, so
        // the path's leading slash doubles it. The local name is fileId-page followed by the base
        // name, "7-4slides.jpg".
        download.downloadCourseware(RuntimeEnvironment.getApplication(), doc, 0);
        // Once a PDF path is set it is used instead, giving slides-4.pdf.
        doc.setCosPdfPath("/cos/2024/slides.pdf");
        download.downloadCourseware(RuntimeEnvironment.getApplication(), doc, 1); // the next host on a retry
        download.downloadCourseware(RuntimeEnvironment.getApplication(), doc, 2); // no host left
        assertEquals(Arrays.asList("https://doccdn-ws.example//cos/2024/slides-4.jpg 7-4slides.jpg",
                "https://doccdn-ks.example//cos/2024/slides-4.pdf 7-4slides.pdf"), asked);
    }

    @Test
    public void roomFileWithoutATypeIsListed() {
        // The first entry has no type field and is listed with type 0; the second keeps its "1".
        Packager.loadShareDocs("[{\"fileid\":\"8\",\"filename\":\"a.png\"},"
                + "{\"fileid\":\"9\",\"filename\":\"b.png\",\"type\":\"1\"}]");
        assertEquals(0, kit.getShareDoc("8").getType());
        assertEquals(1, kit.getShareDoc("9").getType());
    }
}
