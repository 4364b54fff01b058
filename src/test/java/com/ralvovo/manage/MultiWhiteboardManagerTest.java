/*
 * Exercises MultiWhiteboardManager as teacher t1, who enters in setUp. The first test opens a
 * document window, maximises, restores and minimises it. It then re-enters to see the window
 * restored from the room's saved messages, closes it, and checks that it stays gone. The second
 * test clicks CHDrawView's tool buttons and popups and reads the PaintPad fields they set: action
 * mode, colour and width. It ends by committing a text through the input popup. Clicks go through
 * click, which idles the looper afterwards.
 */
package com.ralvovo.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.quabetra.Config;
import com.ralvovo.Classroom;
import com.ralvovo.R;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.viewUi.BaseMultiWhiteboard;
import com.ralvovo.viewUi.CustomWhiteView;
import com.ralvovo.viewUi.paintview.CHDrawView;
import com.ralvovo.viewUi.paintview.ColorSelectorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The whiteboard windows and the paint tool bar of a one-to-many room with several windows (flag
 * 150), for its teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiWhiteboardManagerTest {

    /**
     * A fresh room for each test, closed in tearDown.
     */
    private Classroom classroom;

    private static MultiWhiteboardManager manager() {
        return MultiWhiteboardManager.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        classroom = new Classroom();
        classroom.enter("654321", "t1", 0, "teach456");
    }

    @After
    public void tearDown() {
        classroom.close();
    }

    /** Opens the room's document in its own window, as the file list does under flag 150. */
    private BaseMultiWhiteboard openDocument(String fileId) {
        // The order matters: addDoc registers the shared document, openWhiteboard creates the
        // window, and openDocInWhiteboard loads the file into it. For fileId "2" the window id is
        // "docModule_2".
        manager().addDoc(GardaVexWhiteBoardKit.getInstance().getShareDoc(fileId));
        String id = "docModule_" + fileId;
        manager().openWhiteboard(id, DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, fileId);
        // Passes whether class has begun, so callers publish ClassBegin first.
        manager().openDocInWhiteboard(id, fileId, WBSession.classStarted);
        Classroom.idle();
        return manager().getWhiteboards().get(id);
    }

    @Test
    public void windowsOpenMaximiseMinimiseCloseAndComeBack() throws Exception {
        // The "default" board exists as soon as the room is entered and is the container's first
        // child.
        BaseMultiWhiteboard base = manager().getWhiteboards().get("default");
        assertTrue(base instanceof CustomWhiteView);
        assertEquals(base, classroom.container.getChildAt(0));
        classroom.pubMsg("ClassBegin", "{}");
        assertTrue(WBSession.classStarted);

        BaseMultiWhiteboard window = openDocument("2");
        // A new window is added last, on top of the others.
        assertEquals(window, classroom.container.getChildAt(classroom.container.getChildCount() - 1));
        assertFalse(window.isMaxWindow());
        window.findViewById(R.id.iv_wb_max).performClick();
        assertTrue(window.isMaxWindow());
        // The reset button undoes maximising.
        window.findViewById(R.id.page_iv_reset_max_window).performClick();
        assertFalse(window.isMaxWindow());
        // Minimising hides the window as GONE rather than removing it.
        window.findViewById(R.id.iv_wb_min).performClick();
        assertEquals(View.GONE, window.getVisibility());

        // the window's state went out with the room's saved messages and comes back on entering again
        classroom.leave();
        classroom.enter("654321", "t1", 0, "teach456");
        // Re-entering rebuilds the window with its file id and its minimised state.
        BaseMultiWhiteboard back = manager().getWhiteboards().get("docModule_2");
        assertEquals(View.GONE, back.getVisibility());
        assertEquals("2", back.getBaseFileID());

        // Shows the minimised window again.
        manager().toggleVisibility();
        assertEquals(View.VISIBLE, back.getVisibility());
        back.findViewById(R.id.iv_wb_close).performClick();
        // Closing removes the window from both the container and the order list.
        assertEquals(-1, classroom.container.indexOfChild(back));
        assertFalse(manager().getOrderedIds().contains("docModule_2"));
        classroom.leave();
        classroom.enter("654321", "t1", 0, "teach456");
        // After a close, the saved messages no longer bring the window back.
        assertFalse(manager().getWhiteboards().containsKey("docModule_2"));
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        Classroom.idle();
    }

    /** Drags a popup's seek bar to progress and lets it go. */
    private void release(View popup, int progress) {
        SeekBar seekBar = popup.findViewById(R.id.seek_bar);
        // setProgress alone does not end tracking, so the stop-tracking callback is fired through
        // the shadow. The popups apply their value there.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void toolsReachTheBoardAndTheTextToolCommitsItsText() {
        CHDrawView bar = classroom.drawView;
        CustomWhiteView board = (CustomWhiteView) manager().getWhiteboards().get("default");
        PaintPad pad = ((CustomMultiView) board.getWhiteBoard().whiteboard).mPaintPadView.mPaint;
        // the board is locked once the room's history is in; class begins and the teacher may draw
        classroom.pubMsg("ClassBegin", "{}");
        // Without this the locked board would ignore the tools.
        manager().setAllCanDraw(true);

        // The pen button selects the marker pen first, and the popup's frame then switches to
        // nitePen.
        click(bar, R.id.cb_draw_pen);
        assertEquals(ToolsType.markerPen, pad.m_nActionMode);
        View pen = bar.mtoolsPenPopupWindow.popupWindow.getContentView();
        click(pen, R.id.iv_frame_nitePen);
        assertEquals(ToolsType.nitePen, pad.m_nActionMode);
        ColorSelectorView palette = bar.mtoolsPenPopupWindow.color_select;
        // the second swatch of the first row
        palette.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, palette.mCellSize * 1.5f, palette.mCellSize / 2f, 0));
        assertEquals(Color.parseColor(Config.COLORS[1]), pad.m_nPenColor);
        release(pen, 30);
        // Pen progress maps one to one, so progress 30 gives width 30.
        assertEquals(30, pad.m_nPenWidth);

        // The form button starts on the hollow rectangle, and the popup switches to the solid
        // circle.
        click(bar, R.id.cb_draw_form);
        assertEquals(ToolsType.rectangle_hollow, pad.m_nActionMode);
        click(bar.mtoolsFormPopupWindow.popupWindow.getContentView(), R.id.iv_frame_solie_circle);
        assertEquals(ToolsType.circle_solid, pad.m_nActionMode);

        click(bar, R.id.cb_draw_eraser);
        assertEquals(ToolsType.eraser, pad.m_nActionMode);
        // Choosing the eraser sets its own width of 10.
        assertEquals(10, pad.m_nPenWidth);
        release(bar.mtoolsEraserPopupWindow.popupWindow.getContentView(), 3);
        // The eraser bar does not map one to one: progress 3 yields width 8.
        assertEquals(8, pad.m_nPenWidth);

        click(bar, R.id.cb_draw_font);
        assertEquals(ToolsType.text, pad.m_nActionMode);
        // The text tool sets a width of 24.
        assertEquals(24, pad.m_nPenWidth);
        // a tap on the board opens the text input; typing previews, closing it commits the text
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 40, 40, 0));
        assertTrue(board.inputWindowPop.popupWindow.isShowing());
        board.inputWindowPop.editText.setText("hello");
        // Counts shapes before the commit, so the new text must be the next entry.
        int shapes = pad.mFilesData.size();
        ((ViewGroup) board.inputWindowPop.editText.getParent()).getChildAt(1).performClick();
        // The commit runs asynchronously, so the looper is idled until exactly one shape has been
        // added.
        Classroom.idleUntil(() -> pad.mFilesData.size() == shapes + 1);
        assertEquals("hello", pad.mFilesData.get(shapes).text);
    }
}
