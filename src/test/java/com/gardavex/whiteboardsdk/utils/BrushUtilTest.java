/*
 * Checks that shapes survive the trip from a pad action to message JSON and back. roundTrip fills
 * every field the pad sets, serialises the action with toCommonBean, reparses the text, and
 * compares tool, id parts, sender and points. The tests then check the fields that each tool
 * keeps.
 */
package com.gardavex.whiteboardsdk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PointF;

import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shape as the paint pad writes it, sent with toCommonBean and read back by parseShapeAction. */
@RunWith(RobolectricTestRunner.class)
public class BrushUtilTest {

    /**
     * The action id from which parseShapeAction recovers the shape id "s1", the part room id "12"
     * and the page "3", as roundTrip asserts.
     */
    private static final String ID = "s1###_SharpsChange_12_3";

    private static TL_PadAction roundTrip(ToolsType tool, int color, boolean filled, float... xy) throws Exception {
        TL_PadAction drawn = new TL_PadAction();
        drawn.actionId = ID;
        drawn.toolType = tool;
        drawn.color = color;
        drawn.filled = filled;
        drawn.lineWidth = 6;
        drawn.fromId = "me";
        drawn.whiteboardId = "default";
        drawn.seq = 7L;
        // The quotes in the text check that JSON escaping survives the round trip.
        drawn.text = "hi \"you\"";
        drawn.forcedWidth = 300;
        for (int i = 0; i < xy.length; i += 2) {
            drawn.controlPoints.add(new PointF(xy[i], xy[i + 1]));
        }
        // Going through toString and a new JSONObject means only what the message text carries is
        // read back.
        TL_PadAction read = BrushUtil.parseShapeAction(new JSONObject(BrushUtil.toCommonBean(drawn, false).toString()), ID, false);
        assertEquals(tool, read.toolType);
        assertEquals("s1", read.shapeId);
        assertEquals("12", read.partRoomId);
        assertEquals("3", read.page);
        assertEquals("me", read.fromId);
        assertEquals(xy.length / 2, read.controlPoints.size());
        for (int i = 0; i < xy.length; i += 2) {
            // Points are compared within 0.001, allowing for float values such as 3.5 passing
            // through JSON.
            assertEquals(xy[i], read.controlPoints.get(i / 2).x, 0.001);
            assertEquals(xy[i + 1], read.controlPoints.get(i / 2).y, 0.001);
        }
        return read;
    }

    @Test
    public void strokesKeepTheirToolColorWidthAndPoints() throws Exception {
        TL_PadAction pen = roundTrip(ToolsType.markerPen, Color.RED, true, 1, 2, 3.5f, 4, 5, 6);
        assertEquals(Color.RED, pen.color);
        assertEquals(6, pen.lineWidth);
        // A color with alpha 80 comes back unchanged from the highlighter.
        int highlight = Color.parseColor(ColorUtils.argbToHex(80, 0x5A, 0xC9, 0xFA));
        assertEquals(highlight, roundTrip(ToolsType.nitePen, highlight, false, 1, 2, 3, 4, 5, 6).color);
        // An eraser comes back black whatever color it was drawn with.
        assertEquals(Color.BLACK, roundTrip(ToolsType.eraser, Color.RED, true, 1, 2, 3, 4, 5, 6).color);
    }

    @Test
    public void shapesLinesAndTextKeepWhatMakesThem() throws Exception {
        roundTrip(ToolsType.line, Color.BLUE, true, 10, 20, 30, 40);
        roundTrip(ToolsType.arrowLine, Color.BLUE, true, 10, 20, 30, 40);
        // Hollow and solid shapes keep their filled flag; lines need no check beyond the shared
        // ones.
        assertEquals(false, roundTrip(ToolsType.rectangle_hollow, Color.BLUE, false, 10, 20, 30, 40).filled);
        assertEquals(true, roundTrip(ToolsType.circle_solid, Color.BLUE, true, 10, 20, 30, 40).filled);
        // With a single point, text keeps its words, forced width, size and color.
        TL_PadAction text = roundTrip(ToolsType.text, Color.GREEN, true, 10, 20);
        assertEquals("hi \"you\"", text.text);
        assertEquals(300, text.forcedWidth);
        assertEquals(6, text.lineWidth);
        assertEquals(Color.GREEN, text.color);
    }
}
