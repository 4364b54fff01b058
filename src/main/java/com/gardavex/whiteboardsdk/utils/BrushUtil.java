/*
 * Converts whiteboard shape messages between JSON payloads and TL_PadAction entries, and keeps a
 * two-level board map (room id, then page) whose values are per-page action lists ordered by seq.
 * Incoming data enters through parseShapeAction or parseMoveAction and is stored with addAction,
 * applyClearAllAction, applyClearAllByIds or addMoveEvent, while toCommonBean turns a local action
 * back into a WB_Common save message. Every lookup takes the room and page from the action id
 * split on "_": four parts for plain shapes, five for ids starting with clear, delsels or moves.
 * Entries taken off a page are parked in a parallel delete board with the same nesting, and
 * revertMoveAction takes an entry back from it. Several mutators re-sort the touched page by seq
 * and then ask the WhiteBoard to showPage and refreshPaint.
 */
package com.gardavex.whiteboardsdk.utils;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.model.WB_Common;
import com.gardavex.whiteboardsdk.model.WB_LineOrArrowsBean;
import com.gardavex.whiteboardsdk.model.WB_LinePathBean;
import com.gardavex.whiteboardsdk.model.WB_RectangleBean;
import com.gardavex.whiteboardsdk.model.WB_TextBean;
import com.gardavex.whiteboardsdk.model.Wb_commonTwo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers. The static synchronized methods all lock the BrushUtil class object,
 * so their board edits cannot interleave with each other; the helpers without the modifier take no
 * lock.
 */
public class BrushUtil {
    /**
     * 手绘转换
     */
    public static synchronized TL_PadAction parseShapeAction(JSONObject mAllAction, String action_id, boolean isDrawToNoteBook) {
        TL_PadAction action = new TL_PadAction();
        final String move_shapeId = Tools.optNullableString(mAllAction, "shapeId");
        final String move_whiteboardID = Tools.optNullableString(mAllAction, "whiteboardID");
        //当前操作人姓名
        String move_nickname = Tools.optNullableString(mAllAction, "nickname");
        final String move_fromID = Tools.optNullableString(mAllAction, "fromID");
        // optLong yields 0 when "seq" is missing. That puts such an action first once the page is
        // sorted.
        final long seq = mAllAction.optLong("seq");

        final String eventType = Tools.optNullableString(mAllAction, "eventType");
        final String actionName = Tools.optNullableString(mAllAction, "actionName");
        final String clearActionId = Tools.optNullableString(mAllAction, "clearActionId");
        final boolean isBaseData = mAllAction.optBoolean("isBaseData");
        final String virtualWbId = Tools.optNullableString(mAllAction, "virtualWbId");
        // Only ids containing "###" are shape ids; anything else falls through to the null return
        // at the end.
        if (action_id.contains("###")) {
            // For a plain shape id that splits into [a, b, R, P], R is the room key and P the page
            // key, the same positions parseActionKeys uses for four-part ids. A room id that
            // itself contains "_" changes the part count and the message is dropped.
            String[] move_res = action_id.split("_");
            if (move_res.length != 4) {
                return null;
            }
            final String move_partRoomId = move_res[2];
            final String move_page = move_res[3];
            //解析data字段，字段内仍是json串
            String move_shapeDataString = Tools.optNullableString(mAllAction, "data");
            JSONObject move_shapeData = null;
            try {
                move_shapeData = new JSONObject(move_shapeDataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (move_shapeData == null) {
                return null;
            }
            String move_className = Tools.optNullableString(move_shapeData, "className");
            action.actionId = action_id;
            action.seq = seq;
            action.partRoomId = move_partRoomId;
            action.page = move_page;
            action.shapeId = move_shapeId;
            action.nickname = move_nickname;
            action.fromId = move_fromID;
            action.drawToNoteBook = isDrawToNoteBook;
            action.whiteboardId = move_whiteboardID;//白板id
            action.eventType = eventType;
            action.actionName = actionName;
            // The clearActionId goes into content. Clear undo and move matching compare content,
            // so this field acts as a link key as well as payload.
            action.content = clearActionId;
            action.isBaseData = isBaseData;
            action.virtualWbId = virtualWbId;//虚拟白板id
            // If className comes back null, the String switch throws NullPointerException.
            switch (move_className) {
                case "Line": {
                    //line类型
                    JSONObject lineData = move_shapeData.optJSONObject("data");
                    float x1 = (float) lineData.optDouble("x1");
                    float y1 = (float) lineData.optDouble("y1");
                    float x2 = (float) lineData.optDouble("x2");
                    float y2 = (float) lineData.optDouble("y2");
                    // strokeWidth may arrive as a string or a number. The string form goes through
                    // Integer.parseInt, so "2" works and "2.5" throws. The numeric form goes
                    // through optInt, so 2.5 truncates to 2 and a missing value gives 0.
                    Object strokeWidth = lineData.opt("strokeWidth");
                    int strokeWidthInt = 1;
                    if (strokeWidth instanceof String) {
                        strokeWidthInt = Integer.parseInt(Tools.optNullableString(lineData, "strokeWidth"));
                    } else {
                        strokeWidthInt = (int) lineData.optInt("strokeWidth");
                    }
                    String color = Tools.optNullableString(lineData, "color");
                    String capStyle = Tools.optNullableString(lineData, "capStyle");
                    String dash = Tools.optNullableString(lineData, "dash");
                    // Exactly two cap entries are required. Only the second one decides the tool:
                    // "arrow" gives arrowLine and anything else gives line. toCommonBean writes
                    // ["", "arrow"] or ["", ""] to match.
                    JSONArray endCapShapes = (JSONArray) lineData.opt("endCapShapes");
                    action.lineWidth = strokeWidthInt;
                    if (endCapShapes.length() != 2) {
                        return null;
                    }
                    Object object = endCapShapes.opt(1);
                    if (object != null && object.equals("arrow")) {
                        action.toolType = ToolsType.arrowLine;
                    } else {
                        action.toolType = ToolsType.line;
                    }
                    // A missing or empty color falls back to red before Color.parseColor.
                    // parseColor throws IllegalArgumentException for strings it does not
                    // recognise.
                    color = TextUtils.isEmpty(color) ? "#FF0000" : color;
                    action.color = Color.parseColor(color);
                    // Start is added before end. toCommonBean reads them back as control points 0
                    // and 1.
                    PointF pf1 = new PointF();
                    PointF pf2 = new PointF();
                    pf1.x = x1;
                    pf1.y = y1;
                    pf2.x = x2;
                    pf2.y = y2;
                    action.controlPoints.add(pf1);
                    action.controlPoints.add(pf2);
                    break;
                }
                case "LinePath":
                case "ErasedLinePath": {
                    //画笔或橡皮擦
                    JSONObject LinePathData = move_shapeData.optJSONObject("data");
                    // pointSize gets the same string-or-number handling as strokeWidth above.
                    Object pointSize = LinePathData.opt("pointSize");
                    int pointSizeInt = 1;
                    if (pointSize instanceof String) {
                        pointSizeInt = Integer.parseInt(LinePathData.optString("pointSize"));
                    } else {
                        pointSizeInt = (int) LinePathData.optInt("pointSize");
                    }
                    action.lineWidth = pointSizeInt;
                    if (move_className.equals("LinePath")) {
                        String pointColor = LinePathData.optString("pointColor");
                        // A hex color is used as is, and filled = true marks the stroke as a
                        // markerPen below. For strokes the filled flag selects the pen type rather
                        // than a fill.
                        if (pointColor.contains("#")) {
                            action.color = Color.parseColor(pointColor);
                            action.filled = true;
                        } else if (pointColor.startsWith("rgba")) {
                            action.filled = false;
                            int startIndex = pointColor.indexOf("(");
                            int endIndex = pointColor.indexOf(")");
                            String rgbaValues = pointColor.substring(startIndex + 1, endIndex);
                            if (rgbaValues.length() > 0) {
                                String[] rgba = rgbaValues.split(",");
                                if (rgba.length == 4) {
                                    int r = Integer.parseInt(rgba[0]);
                                    int g = Integer.parseInt(rgba[1]);
                                    int b = Integer.parseInt(rgba[2]);
                                    // The rebuilt color passes 80 as the first argument to
                                    // argbToHex together with the parsed r, g and b. The alpha
                                    // from the message is not carried over.
                                    String hexcolorStr = ColorUtils.argbToHex(80, r, g, b);
                                    action.color = Color.parseColor(hexcolorStr);
                                }
                            }
                        } else {
                            // Any other color format becomes red. filled is not set on this
                            // branch, so the pen chosen below depends on the field's initial value
                            // in TL_PadAction.
                            action.color = Color.RED;
                        }

                    } else {
                        // Erased paths are always given black, whatever color the message carries.
                        action.color = Color.parseColor("#000000");
                    }
                    if (move_className.equals("LinePath")) {
                        if (action.filled) {
                            action.toolType = ToolsType.markerPen;
                        } else {
                            action.toolType = ToolsType.nitePen;
                        }
                    } else {
                        action.toolType = ToolsType.eraser;
                    }
                    JSONArray pointCoordinatePairs = null;
                    try {
                        // pointCoordinatePairs is also JSON text rather than an array. If it fails
                        // to parse, the action keeps no control points, and toCommonBean later
                        // returns null for it.
                        pointCoordinatePairs = new JSONArray(LinePathData.optString("pointCoordinatePairs"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pointCoordinatePairs != null) {
                        for (int j = 0; j < pointCoordinatePairs.length(); j++) {
                            // Each element is an [x, y] pair. optDouble yields NaN for a missing
                            // coordinate.
                            JSONArray jsonArray = pointCoordinatePairs.optJSONArray(j);
                            PointF point = new PointF();
                            double dx = jsonArray.optDouble(0);
                            point.x = (float) dx;
                            double dy = jsonArray.optDouble(1);
                            point.y = (float) dy;
                            action.controlPoints.add(point);
                        }
                    }
                    break;
                }
                case "Rectangle":
                case "Ellipse": {
                    //需要判断是否有填充色以及画笔的颜色
                    JSONObject eraBeans = move_shapeData.optJSONObject("data");
                    Object strokeWidth = eraBeans.opt("strokeWidth");
                    int strokeWidthInt = 1;
                    if (strokeWidth instanceof String) {
                        strokeWidthInt = Integer.parseInt(eraBeans.optString("strokeWidth"));
                    } else {
                        strokeWidthInt = (int) eraBeans.optInt("strokeWidth");
                    }
                    action.lineWidth = strokeWidthInt;
                    String strokeColor = eraBeans.optString("strokeColor");
                    strokeColor = (TextUtils.isEmpty(strokeColor)) ? "#FF0000" : strokeColor;
                    action.color = Color.parseColor(strokeColor);
                    String fillColor = eraBeans.optString("fillColor");
                    // Only the literal "transparent" counts as hollow. A missing fillColor comes
                    // back from optString as "", so it gives a solid shape.
                    action.filled = !fillColor.equals("transparent");
                    if (move_className.equals("Rectangle")) {
                        if (action.filled) {
                            action.toolType = ToolsType.rectangle_solid;
                        } else {
                            action.toolType = ToolsType.rectangle_hollow;
                        }
                    } else {
                        if (action.filled) {
                            action.toolType = ToolsType.circle_solid;
                        } else {
                            action.toolType = ToolsType.circle_hollow;
                        }
                    }

                    // The second point holds width and height, not a corner. For x=10, y=20,
                    // width=100, height=50 the points are (10,20) and (100,50). toCommonBean
                    // writes them back the same way.
                    PointF point1 = new PointF();
                    PointF point2 = new PointF();
                    double dx = eraBeans.optDouble("x");
                    point1.x = (float) dx;
                    double dy = eraBeans.optDouble("y");
                    point1.y = (float) dy;
                    dx = eraBeans.optDouble("width");
                    point2.x = (float) dx;
                    dy = eraBeans.optDouble("height");
                    point2.y = (float) dy;

                    action.controlPoints.add(point1);
                    action.controlPoints.add(point2);
                    break;
                }
                case "Text": {
                    JSONObject eraBeans = move_shapeData.optJSONObject("data");
                    String font = eraBeans.optString("font");
                    String pxForString = null;
                    // The font is expected as four space-separated tokens with the size third. For
                    // "normal normal 24px family", strings[2] is "24px", which becomes 24 after
                    // the suffix is cut.
                    String[] strings = font.split(" ");
                    if (strings.length == 4) {
                        pxForString = strings[2];
                        // An empty size token, which two spaces in a row can produce, falls back
                        // to "18px".
                        if (!pxForString.isEmpty()) {

                            pxForString = strings[2];
                        } else {
                            pxForString = "18px";
                        }
                        // The number is cut at the first 'p', so "24px" becomes "24". A size with
                        // another unit such as "24pt" keeps its suffix, and Integer.parseInt below
                        // then throws.
                        if (pxForString.endsWith("px")) {
                            pxForString = pxForString.substring(0, pxForString.indexOf("p"));
                        }

                    }
                    // This 18 is replaced at the optInt call further down, which yields 0 when
                    // "forcedWidth" is absent.
                    int forcedWidth = 18;
                    // Fonts that do not split into exactly four tokens get the default size of 18.
                    if (pxForString == null) {
                        int defaultFontSize = 18;
                        pxForString = defaultFontSize + "";
                    }
                    // For text, lineWidth stores the font size in pixels. toCommonBean writes it
                    // back into the font string.
                    action.lineWidth = Integer.parseInt(pxForString);
                    action.toolType = ToolsType.text;
                    String color = eraBeans.optString("color");
                    int haha = Color.parseColor(TextUtils.isEmpty(color) ? "#FF0000" : color);
                    action.color = haha;
                    action.filled = true;
                    String text = eraBeans.optString("text");
                    action.text = text;
                    PointF point1 = new PointF();
                    double dx = eraBeans.optDouble("x");
                    point1.x = (float) dx;
                    double dy = eraBeans.optDouble("y");
                    point1.y = (float) dy;
                    forcedWidth = eraBeans.optInt("forcedWidth");
                    action.forcedWidth = forcedWidth;
                    // Text has a single anchor point. toCommonBean reads it as control point 0.
                    action.controlPoints.add(point1);
                    break;
                }
            }
            return action;
        }
        return null;
    }

    /**
     * Finds the newest top-level entry whose actionId equals shape_id and sets its seq. The list
     * is not re-sorted afterwards. It returns false when the id does not parse, the room or page
     * is absent, the list is empty or nothing matches. Entries stored inside a clearAll's
     * subActions are not searched; setActionSeqDeep covers those.
     */
    public static synchronized boolean setActionSeq(String shape_id, long seq, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> shapeList) {
        String[] shapeArray = parseActionKeys(shape_id);
        if (shapeArray != null) {
            String partRoomId = shapeArray[0];
            String page = shapeArray[1];
            if (!shapeList.isEmpty()) {
                if (shapeList.containsKey(partRoomId)) {
                    HashMap<String, ArrayList<TL_PadAction>> hashMap = shapeList.get(partRoomId);
                    if (hashMap != null && hashMap.containsKey(page)) {
                        List<TL_PadAction> shapes = hashMap.get(page);
                        if (shapes != null && shapes.size() != 0) {
                            for (int i = shapes.size() - 1; i >= 0; i--) {
                                TL_PadAction shape = shapes.get(i);
                                if (shape.actionId.equals(shape_id)) {
                                    shape.seq = seq;
                                    return true;
                                }
                            }

                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Empties one page's action list in place by clear(), so the same list object stays in the map
     * and anyone holding it sees it empty. Nothing goes to a delete board and the view is not
     * told. Ids without "###", or with the wrong number of parts, are ignored. Parsing follows the
     * same rules as parseActionKeys.
     */
    public static synchronized void clearActionList(String action_id, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard) {

        if (!TextUtils.isEmpty(action_id) && action_id.contains("###")) {
            String partRoomId;
            String page_new;
            // Clear, delsels and moves ids carry one extra leading part, so room and page move to
            // indexes 3 and 4.
            if (action_id.startsWith("clear") || action_id.startsWith("delsels") || action_id.startsWith("moves")) {
                //清除的action
                String[] res = action_id.split("_");
                if (res.length != 5) {
                    return;
                }
                partRoomId = res[3];
                page_new = res[4];
            } else {
                //普通图形的
                String[] res = action_id.split("_");
                if (res.length != 4) {
                    return;
                }
                partRoomId = res[2];
                page_new = res[3];
            }
            if (partRoomId != null && page_new != null) {
                if (mBoard.containsKey(partRoomId)) {
                    HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
                    if (hashMap != null && hashMap.containsKey(page_new)) {
                        ArrayList<TL_PadAction> pageactionlist = hashMap.get(page_new);
                        if (pageactionlist != null) {
                            pageactionlist.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Serialises a board entry into a shapeSaveEvent / AddShapeAction message that
     * parseShapeAction can read back. It returns null for a null action, an id without "###", tool
     * types outside the four handled groups, lines or shapes with no usable end point, and pen or
     * eraser strokes with two or fewer points. The method is not synchronized and reads the action
     * without locking.
     */
    public static WB_Common toCommonBean(TL_PadAction action, boolean isBaseData) {
        if (action == null || !action.actionId.contains("###")) {
            return null;
        }
        WB_Common up = null;
        PointF start = null;
        PointF end = null;
        ToolsType type = action.toolType;
        switch (type) {
            case line:
            case arrowLine: {
                // Two control points are a finished line. One point plus endPoint is the layout
                // this code takes for a shape whose end is still held in endPoint. Any other
                // count, or a null endPoint, returns null.
                if (action.controlPoints.size() == 2) {
                    start = action.controlPoints.get(0);
                    end = action.controlPoints.get(1);
                } else if (action.controlPoints.size() == 1) {
                    start = action.controlPoints.get(0);
                    end = action.endPoint;
                }
                if (start == null || end == null) {
                    return null;
                }
                // Only index 1 matters to parseShapeAction, which turns "arrow" there back into
                // arrowLine.
                String[] cap = new String[2];
                ToolsType toolsType = action.toolType;
                if (toolsType == ToolsType.arrowLine) {
                    //arrow line
                    cap[0] = "";
                    cap[1] = "arrow";
                } else if (toolsType == ToolsType.line) {
                    cap[0] = "";
                    cap[1] = "";
                }
                WB_LineOrArrowsBean lineBean = new WB_LineOrArrowsBean();
                lineBean.setX1((float) start.x);
                lineBean.setY1((float) start.y);
                lineBean.setX2((float) end.x);
                lineBean.setY2((float) end.y);
                lineBean.setStrokeWidth(action.lineWidth);
                lineBean.setCapStyle("round");
                lineBean.setDash("");
                String colorHex = ColorUtils.colorToHex(action.color);
                lineBean.setColor(colorHex);
                lineBean.setEndCapShapes(cap);

                Wb_commonTwo two = new Wb_commonTwo();
                two.setClassName("Line");
                // The shape id is the actionId up to its first '#'; for example "abc###def" gives
                // "abc". The "###" check at the top guarantees indexOf finds a '#'.
                two.setId(action.actionId.substring(0, action.actionId.indexOf("#")));
                two.setData(lineBean);

                up = new WB_Common();
                up.setMessageId(action.actionId);
                up.setShapeId(two.getDataId());
                up.setEventType("shapeSaveEvent");
                up.setActionName("AddShapeAction");
                up.setClassName(two.getClassName());
                // userId is the local user taken from the room manager, while fromId and ownerId
                // come from the action. A forwarded remote shape therefore keeps its original
                // author as owner.
                String userId = GardaVexRoomManage.getInstance().getUserId();
                up.setUserId(userId);
                up.setWhiteboardId(action.whiteboardId);

                up.setFromId(action.fromId);
                up.setSeq(action.seq);
                up.setData(two);
                up.setBaseData(isBaseData);
                up.setOwnerId(action.fromId);
                break;
            }
            case markerPen:
            case nitePen:
            case eraser: {
                WB_LinePathBean lineBean = new WB_LinePathBean();
                lineBean.setOrder(3);
                lineBean.setTailSize(3);
                lineBean.setSmooth(true);
                lineBean.setPointSize(action.lineWidth);
                ToolsType type1 = action.toolType;
                // nitePen colors go out as rgba text with a fixed 0.5 alpha. For Color.RED this
                // gives "rgba(255,0,0,0.5)", which parseShapeAction's rgba branch reads back as a
                // nitePen.
                if (type1 == ToolsType.nitePen) {
                    Integer[] rgba = ColorUtils.colorToRgb(action.color);
                    String red = rgba[0] + "";
                    String green = rgba[1] + "";
                    String blue = rgba[2] + "";
                    String s = "rgba(" + red + "," + green + "," + blue + ",0.5)";
                    lineBean.setPointColor(s);
                } else if (type1 == ToolsType.markerPen) {
                    // markerPen colors go out as hex, which parseShapeAction's "#" branch reads
                    // back as a filled markerPen.
                    lineBean.setPointColor(ColorUtils.colorToHex(action.color));
                } else {
                    lineBean.setPointColor("#000");
                }
                // Strokes need at least three points; a tap or two-point stroke produces no
                // message. Each point becomes a two-element [x, y] list.
                if (action.controlPoints.size() > 2) {
                    List<List<Float>> pointCoordinatePairs = new ArrayList<>();
                    for (int i = 0; i < action.controlPoints.size(); i++) {
                        List<Float> pair = new ArrayList<>();
                        PointF pointF = action.controlPoints.get(i);
                        pair.add(Float.valueOf(pointF.x));
                        pair.add(Float.valueOf(pointF.y));
                        pointCoordinatePairs.add(pair);
                    }
                    lineBean.setPointCoordinatePairs(pointCoordinatePairs);
                } else {
                    return null;
                }
                Wb_commonTwo two = new Wb_commonTwo();
                // The class name picks the tool on the way back: LinePath for both pens and
                // ErasedLinePath for the eraser.
                if (action.toolType == ToolsType.markerPen || action.toolType == ToolsType.nitePen) {
                    two.setClassName("LinePath");
                } else {
                    two.setClassName("ErasedLinePath");
                }
                two.setId(action.actionId.substring(0, action.actionId.indexOf("#")));
                two.setData(lineBean);

                up = new WB_Common();
                up.setMessageId(action.actionId);
                up.setShapeId(two.getDataId());
                up.setEventType("shapeSaveEvent");
                up.setActionName("AddShapeAction");
                up.setClassName(two.getClassName());
                String userId = GardaVexRoomManage.getInstance().getUserId();
                up.setUserId(userId);
                up.setWhiteboardId(action.whiteboardId);
                up.setBaseData(false);
                up.setFromId(action.fromId);
                up.setSeq(action.seq);
                up.setData(two);
                up.setBaseData(isBaseData);
                up.setOwnerId(action.fromId);
                break;

            }
            case rectangle_hollow:
            case rectangle_solid:
            case circle_hollow:
            case circle_solid: {
                if (action.controlPoints.size() == 2) {
                    start = action.controlPoints.get(0);
                    end = action.controlPoints.get(1);
                } else if (action.controlPoints.size() == 1) {
                    start = action.controlPoints.get(0);
                    end = action.endPoint;
                }
                if (start == null || end == null) {
                    return null;
                }
                WB_RectangleBean lineBean = new WB_RectangleBean();
                lineBean.setX((float) start.x);
                lineBean.setY((float) start.y);
                // End point x and y are written as width and height unchanged, matching how
                // parseShapeAction stored them.
                lineBean.setWidth((float) end.x);
                lineBean.setHeight((float) end.y);
                lineBean.setStrokeWidth(action.lineWidth);
                String colorStr = ColorUtils.colorToHex(action.color);
                lineBean.setStrokeColor(colorStr);
                // A solid shape uses the stroke color as its fill. parseShapeAction only checks
                // whether the fill equals "transparent", so any other value round-trips as solid.
                if (action.filled) {
                    lineBean.setFillColor(ColorUtils.colorToHex(action.color));
                } else {
                    lineBean.setFillColor("transparent");
                }
                Wb_commonTwo two = new Wb_commonTwo();
                ToolsType toolsType = action.toolType;
                if (toolsType == ToolsType.rectangle_hollow || toolsType == ToolsType.rectangle_solid) {
                    two.setClassName("Rectangle");
                } else {
                    two.setClassName("Ellipse");
                }
                two.setId(action.actionId.substring(0, action.actionId.indexOf("#")));
                two.setData(lineBean);

                up = new WB_Common();
                up.setMessageId(action.actionId);
                up.setShapeId(two.getDataId());
                up.setEventType("shapeSaveEvent");
                up.setActionName("AddShapeAction");
                up.setClassName(two.getClassName());
                String userId = GardaVexRoomManage.getInstance().getUserId();
                up.setUserId(userId);
                up.setWhiteboardId(action.whiteboardId);

                up.setFromId(action.fromId);
                up.setSeq(action.seq);
                up.setData(two);
                up.setBaseData(isBaseData);
                up.setOwnerId(action.fromId);
                break;
            }
            case text: {
                WB_TextBean textBean = new WB_TextBean();
                // Control point 0 must exist. An empty list throws IndexOutOfBoundsException here.
                textBean.setX((float) action.controlPoints.get(0).x);
                textBean.setY((float) action.controlPoints.get(0).y);
                textBean.setText(action.text);
                String colorHex = ColorUtils.colorToHex(action.color);
                textBean.setColor(colorHex);
                // Writes a four-token font string with the size third, the layout parseShapeAction
                // splits back apart. For lineWidth 24 the result is "normal normal 24px" followed
                // by a fixed family name.
                String s = "normal normal " + action.lineWidth + "px 微软雅黑";
                textBean.setFont(s);
                textBean.setForcedWidth(action.forcedWidth);
                textBean.setForcedHeight(0);
                textBean.setVersion(1);

                Wb_commonTwo two = new Wb_commonTwo();
                two.setClassName("Text");
                two.setId(action.actionId.substring(0, action.actionId.indexOf("#")));
                two.setData(textBean);

                up = new WB_Common();
                up.setMessageId(action.actionId);
                up.setShapeId(two.getDataId());
                up.setEventType("shapeSaveEvent");
                up.setActionName("AddShapeAction");
                up.setClassName(two.getClassName());
                String userId = GardaVexRoomManage.getInstance().getUserId();
                up.setUserId(userId);
                up.setWhiteboardId(action.whiteboardId);

                up.setFromId(action.fromId);
                up.setSeq(action.seq);
                up.setData(two);
                up.setBaseData(isBaseData);
                up.setOwnerId(action.fromId);
                break;
            }
            default:
                up = null;
                break;
        }
        if (up != null) {
            return up;
        }
        return null;
    }

    /**
     * Takes one shape off a page in response to an event. It matches on shapeId, not actionId, and
     * picks the newest match. The matched entry gets the new actionName and eventType and is
     * parked in mDeleteBoard before it is removed. It requires a four-part id. refreshPaint runs
     * only on a match, but showPage runs whenever the page list is non-empty.
     */
    public static synchronized void updateShapeAction(WhiteBoard view, String shapeId, String actionId, String eventType, String actionName, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mDeleteBoard) {
        if (mBoard.isEmpty()) {
            return;
        }
        if (!actionId.contains("###")) {
            return;
        }
        String[] res = actionId.split("_");
        if (res.length != 4) {
            return;
        }
        final String partRoomId = res[2];
        String page = res[3];

        HashMap<String, ArrayList<TL_PadAction>> mParsingShapeBatch = mBoard.get(partRoomId);
        if (mParsingShapeBatch != null) {
            TL_PadAction shape = null;
            ArrayList<TL_PadAction> pagelist = mParsingShapeBatch.get(page);
            if (pagelist != null && pagelist.size() > 0) {
                for (int i = pagelist.size() - 1; i >= 0; i--) {
                    TL_PadAction action = pagelist.get(i);
                    // Entries without a shapeId, such as clearAll and move_event containers built
                    // here, can never match.
                    if (!TextUtils.isEmpty(action.shapeId) && action.shapeId.equals(shapeId)) {
                        shape = action;
                        shape.actionName = actionName;
                        shape.eventType = eventType;
                        addDeleteBoard(partRoomId, page, shape, mDeleteBoard);
                        pagelist.remove(i);
                        view.refreshPaint(false);
                        break;
                    }
                }
                view.showPage(partRoomId, page);
            }
        }
    }

    /**
     * Takes a move event off the page, matched by its content (the move's id), and parks it in
     * mDeleteBoard. Each moved shape then gets its offset from entries 0 and 1 of its posInfos
     * record. Requires a five-part id.
     */
    public static synchronized void applyMoveAction(WhiteBoard view, String clearActionId, String actionId, String actionName, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mDeleteBoard) {
        if (mBoard.isEmpty()) {
            return;
        }
        if (!actionId.contains("###")) {
            return;
        }
        // Move ids are five-part ids, so room and page sit at indexes 3 and 4.
        String[] res = actionId.split("_");
        if (res.length != 5) {
            return;
        }
        final String partRoomId = res[3];
        String page = res[4];

        HashMap<String, ArrayList<TL_PadAction>> mParsingShapeBatch = mBoard.get(partRoomId);
        if (mParsingShapeBatch != null) {
            TL_PadAction shape = null;
            ArrayList<TL_PadAction> pagelist = mParsingShapeBatch.get(page);
            if (pagelist != null && pagelist.size() > 0) {
                for (int i = pagelist.size() - 1; i >= 0; i--) {
                    TL_PadAction action = pagelist.get(i);
                    // Move events keep the move's own id in content (see addMoveEvent and
                    // parseMoveAction), so this finds the move event itself, not a shape. Only the
                    // newest match is taken off the page and parked in the delete board.
                    if (!TextUtils.isEmpty(action.content) && action.content.equals(clearActionId)) {
                        shape = action;
                        shape.actionName = actionName;
                        addDeleteBoard(partRoomId, page, shape, mDeleteBoard);
                        pagelist.remove(i);
                        break;
                    }
                }
                if (shape != null) {
                    // Each key in extraData is a shapeId, and its value is a four-number record
                    // for that shape. Records of any other length are skipped.
                    Iterator<String> shapeIterator = shape.extraData.keys();
                    while (shapeIterator.hasNext()) {
                        String key = shapeIterator.next();
                        JSONArray pointList = shape.extraData.optJSONArray(key);
                        if (pointList.length() == 4) {
                            // The first two entries are read as doubles and cast to float, so
                            // fractional offsets are kept here. addMoveEvent and revertMoveAction
                            // read their positions with optInt, which truncates.
                            double toX = pointList.optDouble(0);
                            double toY = pointList.optDouble(1);
                            double x = pointList.optDouble(2);
                            double y = pointList.optDouble(3);
                            // This search runs after the move event has left the page, so only
                            // real shapes remain as candidates.
                            HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
                            if (hashMap != null) {
                                ArrayList<TL_PadAction> pagelist1 = hashMap.get(page);
                                for (int i = pagelist1.size() - 1; i >= 0; i--) {
                                    TL_PadAction action1 = pagelist1.get(i);
                                    // Targets the newest entry with this shapeId and skips
                                    // clearAll and move_event containers, so an offset never lands
                                    // on a bookkeeping entry. Shapes already held in a clearAll's
                                    // subActions are not reached.
                                    if (!TextUtils.isEmpty(action1.shapeId) && !"clearAll".equals(action1.eventType) && !"move_event".equals(action1.eventType) && action1.shapeId.equals(key)) {
                                        action1.position.x = (float) toX;
                                        action1.position.y = (float) toY;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The view is repainted only when a move event was found. showPage still runs
                    // for any non-empty page list.
                    view.refreshPaint(false);
                }
                view.showPage(partRoomId, page);
            }
        }
    }

    /**
     * Inserts or replaces one action on its room and page, creating the room map and page list
     * when absent. An existing entry with the same actionId is removed first, newest match only,
     * and the new one is appended. The list is then sorted by seq: for seqs [1, 5] where the seq-5
     * entry is resent with seq 3, the result is [1, 3]. A null view skips the redraw.
     */
    public static synchronized void addAction(boolean isNew, TL_PadAction mReceiveAction, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard, WhiteBoard view) {
        if (mReceiveAction == null) {
            return;
        }
        HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(mReceiveAction.partRoomId);
        if (hashMap != null) {//白板是否存在
            ArrayList<TL_PadAction> childArrayList = hashMap.get(mReceiveAction.page);//页是否存在
            if (childArrayList != null) {//图形列表是否存在
                if (childArrayList.size() > 0) {
                    for (int i = childArrayList.size() - 1; i >= 0; i--) {
                        TL_PadAction tl_action = childArrayList.get(i);
                        // Actions with a null actionId never match an existing entry, so they are
                        // always appended.
                        if (mReceiveAction.actionId != null && tl_action.actionId != null && mReceiveAction.actionId.equals(tl_action.actionId)) {
                            childArrayList.remove(i);
                            break;
                        }
                    }
                }
                childArrayList.add(mReceiveAction);
                // The sort is stable, so entries with equal seq keep their arrival order.
                sortActions(childArrayList, true);
            } else {
                // A newly created page list holds a single entry and needs no sort.
                ArrayList<TL_PadAction> shapeList = new ArrayList<TL_PadAction>();
                shapeList.add(mReceiveAction);
                hashMap.put(mReceiveAction.page, shapeList);
            }
        } else {
            ArrayList<TL_PadAction> shapeList = new ArrayList();
            shapeList.add(mReceiveAction);
            HashMap<String, ArrayList<TL_PadAction>> parsingShapeBatch = new HashMap();
            parsingShapeBatch.put(mReceiveAction.page, shapeList);
            mBoard.put(mReceiveAction.partRoomId, parsingShapeBatch);
        }
        if (view != null) {
            // isNew is passed straight to refreshPaint, so callers decide how the repaint treats a
            // newly arrived action.
            view.refreshPaint(isNew);
            view.showPage(mReceiveAction.partRoomId, mReceiveAction.page);
        }
    }


    /**
     * Like setActionSeq, but it searches oldest first and also looks inside the subActions of
     * clearAll entries. It re-sorts the inner list that changed, and it re-sorts the page even
     * when nothing matched.
     */
    public static synchronized boolean setActionSeqDeep(String shape_id, long seq, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard) {
        String[] shapeArray = parseActionKeys(shape_id);
        boolean isFindShape = false;
        if (shapeArray != null) {
            String partRoomId = shapeArray[0];
            String page = shapeArray[1];
            // An empty board returns false before any lookup.
            if (mBoard.isEmpty()) {
                return isFindShape;
            }
            if (mBoard.containsKey(partRoomId)) {
                HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
                if (hashMap != null && hashMap.containsKey(page)) {
                    List<TL_PadAction> shapes = hashMap.get(page);
                    if (shapes != null && shapes.size() != 0) {
                        // The loop goes oldest first. A top-level match stops the whole search, so
                        // the subActions of later clearAll entries are not visited.
                        for (TL_PadAction shape : shapes) {
                            if (shape.actionId.equals(shape_id)) {
                                shape.seq = seq;
                                isFindShape = true;
                                break;
                            } else {
                                if (shape.eventType.equals("clearAll")) {
                                    ArrayList<TL_PadAction> clearShapes = shape.subActions;
                                    if (clearShapes != null && clearShapes.size() > 0) {
                                        for (TL_PadAction clearShape : clearShapes) {
                                            if (clearShape.actionId.equals(shape_id)) {
                                                clearShape.seq = seq;
                                                isFindShape = true;
                                                break;
                                            }
                                        }
                                        // A match inside a clearAll re-sorts only that container's
                                        // subActions and then leaves the outer loop too.
                                        if (isFindShape) {
                                            sortActions(clearShapes, true);
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                        // The page is re-sorted whether or not anything matched.
                        sortActions(shapes, true);
                    } else {
                        return false;
                    }
                }
            }
        }
        return isFindShape;
    }

    /**
     * Returns {room, page} from an action id, or null when the id lacks "###" or has the wrong
     * number of "_" parts. A plain id splitting into [a, b, R, P] gives {R, P}. A clear, delsels
     * or moves id splitting into [c, x, y, R, P] gives {R, P}. It reads no board and changes
     * nothing.
     */
    public static String[] parseActionKeys(String shape_id) {
        if (shape_id.contains("###")) {
            String[] shapeArray;
            String partRoomId;
            String page_new;
            if (shape_id.startsWith("clear") || shape_id.startsWith("delsels") || shape_id.startsWith("moves")) {
                //清除的action
                String[] res = shape_id.split("_");
                if (res.length != 5) {
                    return null;
                }
                partRoomId = res[3];
                page_new = res[4];
            } else {
                //普通图形的
                String[] res = shape_id.split("_");
                if (res.length != 4) {
                    return null;
                }
                partRoomId = res[2];
                page_new = res[3];
            }
            if (partRoomId != null && page_new != null) {
                shapeArray = new String[]{partRoomId, page_new};
                return shapeArray;
            }
        } else {
            return null;

        }
        return null;
    }

    /**
     * Sorts the list in place by seq: smallest first when isAscending is true, largest first
     * otherwise. Collections.sort is stable, so for seqs [5a, 2, 5b] the ascending result is [2,
     * 5a, 5b]. All callers in this class pass true.
     */
    public static synchronized void sortActions(List<TL_PadAction> shapes, final boolean isAscending) {
        //按seq排序
        Collections.sort(shapes, new Comparator<TL_PadAction>() {
            @Override
            public int compare(TL_PadAction o1, TL_PadAction o2) {
                //递增排列
                if (isAscending) {
                    return o1.seq.compareTo(o2.seq);
                } else {
                    return o2.seq.compareTo(o1.seq);
                }
            }
        });
    }


    /**
     * Without isUndo, moves every drawable entry of the page into one new clearAll entry, or only
     * the entries whose fromId equals clearFromId. The moved entries go into subActions, and
     * the new entry gets seq mCurrentTime. With isUndo, the newest clearAll whose content
     * matches goes to mDeleteBoard and its shapes return to the page.
     */
    public static synchronized void applyClearAllAction(WhiteBoard view, String actionId, boolean isUndo, String eventType, String actionName, String clearActionId, long mCurrentTime, String fromId, String clearFromId, String whiteboardId,
                                                        HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard,
                                                        HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mDeleteBoard) {
        if (!actionId.contains("###")) {
            return;
        }
        String[] res = actionId.split("_");
        // Clear ids are five-part ids, with the room at index 3 and the page at index 4.
        if (res.length != 5) {
            return;
        }
        final String partRoomId = res[3];
        String page = res[4];
        if (mBoard.isEmpty()) {
            return;
        }
        if (mBoard.containsKey(partRoomId)) {
            HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
            if (hashMap != null && hashMap.containsKey(page)) {
                List<TL_PadAction> pagelist = hashMap.get(page);
                if (pagelist == null) {
                    return;
                }
                // Undo takes the newest clearAll whose content equals clearActionId, moves that
                // container to the delete board and puts its subActions back on the page. The sort
                // below returns each one to its place by its own seq.
                if (isUndo) {
                    ArrayList<TL_PadAction> clearAllList = new ArrayList<>();
                    for (int i = pagelist.size() - 1; i >= 0; i--) {
                        TL_PadAction action = pagelist.get(i);
                        if (action.eventType.equals("clearAll") && action.content.equals(clearActionId)) {
                            collectClearedActions(action, clearAllList);
                            addDeleteBoard(partRoomId, page, action, mDeleteBoard);
                            pagelist.remove(i);
                            break;
                        }
                    }
                    if (clearAllList.size() > 0) {
                        pagelist.addAll(clearAllList);
                    }
                } else {
                    ArrayList<TL_PadAction> clearAllList = new ArrayList<>();
                    Iterator<TL_PadAction> iterator = pagelist.iterator();
                    while (iterator.hasNext()) {
                        TL_PadAction action = iterator.next();
                        // clearAll and move_event containers always stay on the page. A new clear
                        // therefore never nests an earlier clear, and undoing that earlier clear
                        // still finds its container.
                        if (!TextUtils.isEmpty(action.eventType) && (action.eventType.equals("clearAll") || action.eventType.equals("move_event"))) {
                            continue;
                        } else if (!TextUtils.isEmpty(clearFromId)) {//只清除指定用户的图形
                            if (action.fromId != null && clearFromId.equals(action.fromId)) {
                                // Each cleared entry is hidden and tagged with clearActionId in
                                // content, the same value the container holds for the undo lookup.
                                action.content = clearActionId;
                                action.eventType = eventType;
                                action.actionName = actionName;
                                action.visible = false;
                                clearAllList.add(action);
                                // iterator.remove is needed here; removing through the list during
                                // the loop would throw ConcurrentModificationException.
                                iterator.remove();
                            }
                        } else {
                            action.content = clearActionId;
                            action.eventType = eventType;
                            action.actionName = actionName;
                            action.visible = false;
                            clearAllList.add(action);
                            iterator.remove();
                        }
                    }
                    // A container is added only when something was cleared. The page is still
                    // sorted and redrawn when nothing was.
                    if (clearAllList.size() > 0) {
                        TL_PadAction clearAll = new TL_PadAction();
                        clearAll.actionId = actionId;
                        clearAll.fromId = fromId;
                        clearAll.clearFromId = clearFromId;
                        clearAll.content = clearActionId;
                        // The container's seq is mCurrentTime, so the sort places it by that time
                        // among the remaining entries.
                        clearAll.seq = mCurrentTime;
                        clearAll.eventType = "clearAll";
                        clearAll.actionName = actionName;
                        clearAll.subActions = clearAllList;
                        clearAll.whiteboardId = whiteboardId;
                        pagelist.add(clearAll);
                    }
                }
                sortActions(pagelist, true);
                view.showPage(partRoomId, page);
                view.refreshPaint(false);
            }
        }
    }

    /**
     * Works like applyClearAllAction but picks entries whose shapeId appears in ids instead of
     * filtering by author. No actionName or clearFromId is set on the cleared entries or the
     * container. Undo follows the same path: it restores the subActions of the newest matching
     * clearAll. In clear mode a null ids returns before any sort or redraw.
     */
    public static synchronized void applyClearAllByIds(JSONArray ids, WhiteBoard view, String actionId, boolean isUndo, String eventType, String clearActionId, long mCurrentTime, String fromId, String whiteboardId,
                                                       HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard,
                                                       HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mDeleteBoard) {
        if (!actionId.contains("###")) {
            return;
        }
        String[] res = actionId.split("_");
        if (res.length != 5) {
            return;
        }
        final String partRoomId = res[3];
        String page = res[4];
        if (mBoard.isEmpty()) {
            return;
        }
        if (mBoard.containsKey(partRoomId)) {
            HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
            if (hashMap != null && hashMap.containsKey(page)) {
                List<TL_PadAction> pagelist = hashMap.get(page);
                if (pagelist == null) {
                    return;
                }
                if (isUndo) {
                    ArrayList<TL_PadAction> clearAllList = new ArrayList<>();
                    for (int i = pagelist.size() - 1; i >= 0; i--) {
                        TL_PadAction action = pagelist.get(i);
                        if (action.eventType.equals("clearAll") && action.content.equals(clearActionId)) {
                            collectClearedActions(action, clearAllList);
                            addDeleteBoard(partRoomId, page, action, mDeleteBoard);
                            pagelist.remove(i);
                            break;
                        }
                    }
                    if (clearAllList.size() > 0) {
                        pagelist.addAll(clearAllList);
                    }
                } else {
                    if (ids == null) {
                        return;
                    }
                    // ids are copied into a list as text via optString. List.contains then matches
                    // each entry's shapeId, and a duplicated id has no extra effect.
                    List<String> clearShapeIdList = new ArrayList<>();
                    for (int i = 0; i < ids.length(); i++) {
                        clearShapeIdList.add(ids.optString(i));
                    }
                    ArrayList<TL_PadAction> clearAllList = new ArrayList<>();
                    Iterator<TL_PadAction> iterator = pagelist.iterator();
                    while (iterator.hasNext()) {
                        TL_PadAction action = iterator.next();
                        // Clear and move containers are skipped, just as in applyClearAllAction.
                        if ((!TextUtils.isEmpty(action.eventType) && (action.eventType.equals("clearAll") || action.eventType.equals("move_event")))) {
                            continue;
                        }
                        // Matching is by shapeId, so every entry that carries a listed shapeId is
                        // cleared, not just the newest one.
                        if (clearShapeIdList.contains(action.shapeId)) {
                            action.content = clearActionId;
                            action.visible = false;
                            action.eventType = eventType;
                            clearAllList.add(action);
                            iterator.remove();
                        }
                    }
                    if (clearAllList.size() > 0) {
                        TL_PadAction clearAll = new TL_PadAction();
                        clearAll.actionId = actionId;
                        clearAll.fromId = fromId;
                        clearAll.content = clearActionId;
                        clearAll.seq = mCurrentTime;
                        clearAll.eventType = "clearAll";
                        clearAll.subActions = clearAllList;
                        clearAll.whiteboardId = whiteboardId;
                        pagelist.add(clearAll);
                    }
                }
                sortActions(pagelist, true);
                view.showPage(partRoomId, page);
                view.refreshPaint(false);
            }
        }
    }

    /**
     * Drops the newest entry whose actionId matches, with no copy to a delete board. showPage runs
     * once the id parses, even if the room or page is absent. refreshPaint is not called.
     */
    public static synchronized void removeAction(String action_id, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard, WhiteBoard view) {
        if (!action_id.contains("###")) {
            return;
        }
        String partRoomId;
        String page;
        String[] res;
        // Same prefix rule as parseActionKeys: five parts for clear, delsels and moves ids, four
        // otherwise.
        if (action_id.startsWith("clear") || action_id.startsWith("delsels") || action_id.startsWith("moves")) {
            //清除的action
            res = action_id.split("_");
            if (res.length != 5) {
                return;
            }
            partRoomId = res[3];
            page = res[4];
        } else {
            //普通图形的
            res = action_id.split("_");
            if (res.length != 4) {
                return;
            }
            partRoomId = res[2];
            page = res[3];
        }
        if (partRoomId != null && page != null) {
            if (mBoard.containsKey(partRoomId)) {
                HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
                if (hashMap != null && hashMap.containsKey(page)) {
                    ArrayList<TL_PadAction> padActions = hashMap.get(page);
                    if (padActions != null && padActions.size() > 0) {
                        // The search runs newest first, and only the first entry with an equal
                        // actionId is removed.
                        for (int i = padActions.size() - 1; i >= 0; i--) {
                            if (padActions.get(i).actionId.equals(action_id)) {
                                padActions.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            view.showPage(partRoomId, page);
        }
    }

    /**
     * Brings a moved entry back onto its page. It looks for the newest entry with this actionId in
     * mDeleteBoard and removes it there; if none is found it falls back to beforeMoveAction, and
     * if both are absent it does nothing. The entry goes back through addAction, which replaces
     * any same-id entry and sorts. Each shape named in its extraData then gets its position from
     * entries 2 and 3. The id must split into five parts.
     */
    public static synchronized void revertMoveAction(String action_id, TL_PadAction beforeMoveAction, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mDeleteBoard, WhiteBoard view) {
        String[] res = action_id.split("_");
        if (res.length != 5) {
            return;
        }
        String partRoomId = res[3];
        String page = res[4];
        TL_PadAction beforeMoveShape = null;
        if (mDeleteBoard.containsKey(partRoomId)) {
            HashMap<String, ArrayList<TL_PadAction>> hashMap = mDeleteBoard.get(partRoomId);
            if (hashMap != null && hashMap.containsKey(page)) {
                ArrayList<TL_PadAction> pageList = hashMap.get(page);
                if (pageList != null && pageList.size() > 0) {
                    for (int i = pageList.size() - 1; i >= 0; i--) {
                        TL_PadAction shape = pageList.get(i);
                        if (shape.actionId.equals(action_id)) {
                            beforeMoveShape = shape;
                            pageList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        if (beforeMoveShape != null || beforeMoveAction != null) {
            if (beforeMoveShape == null) {
                beforeMoveShape = beforeMoveAction;
            }
            // addAction repaints and shows the page once here. The positions are then set and the
            // view is repainted again below.
            addAction(false, beforeMoveShape, mBoard, view);
            // Keys are shapeIds with four-number records, as in addMoveEvent and applyMoveAction.
            Iterator<String> shapeIterator = beforeMoveShape.extraData.keys();
            while (shapeIterator.hasNext()) {
                String key = shapeIterator.next();
                JSONArray pointList = beforeMoveShape.extraData.optJSONArray(key);
                if (pointList.length() == 4) {
                    // optInt truncates, so a record of [10.7, 20.2, 30.9, 40.5] sets the position
                    // to (30, 40).
                    int toX = pointList.optInt(0);
                    int toY = pointList.optInt(1);
                    int x = pointList.optInt(2);
                    int y = pointList.optInt(3);
                    HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
                    if (hashMap != null) {
                        ArrayList<TL_PadAction> pagelist = hashMap.get(page);
                        for (int i = pagelist.size() - 1; i >= 0; i--) {
                            TL_PadAction action1 = pagelist.get(i);
                            // The same filter as applyMoveAction: the newest real shape with this
                            // shapeId, never a clearAll or move_event container.
                            if (!TextUtils.isEmpty(action1.shapeId) && !"clearAll".equals(action1.eventType) && !"move_event".equals(action1.eventType) && action1.shapeId.equals(key)) {
                                action1.position.x = x;
                                action1.position.y = y;
                                break;
                            }
                        }
                    }
                }
            }
            view.refreshPaint(false);
            view.showPage(partRoomId, page);
        }
    }

    /**
     * Appends a clear container's subActions to clearAllList in their stored order. The same
     * objects are added, not copies. A null or empty subActions list adds nothing.
     */
    public static void collectClearedActions(TL_PadAction clearAction, ArrayList<TL_PadAction> clearAllList) {
        ArrayList<TL_PadAction> clearedActions = clearAction.subActions;
        if (clearedActions != null && clearedActions.size() > 0) {
            for (TL_PadAction clearedAction : clearedActions) {
                clearAllList.add(clearedAction);
            }
        }
    }

    /**
     * Appends an action to the delete board under its room and page, creating the room map or page
     * list as needed. New entries go at the end, so the newest removal is last, which is what
     * revertMoveAction relies on when it scans from the end.
     */
    public static void addDeleteBoard(String partRoomId, String page, TL_PadAction action, HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> deleteBoard) {
        if (!deleteBoard.containsKey(partRoomId)) {
            ArrayList<TL_PadAction> shapeList = new ArrayList();
            shapeList.add(action);
            HashMap<String, ArrayList<TL_PadAction>> parsingShapeBatch = new HashMap();
            parsingShapeBatch.put(page, shapeList);
            deleteBoard.put(partRoomId, parsingShapeBatch);
        } else {
            HashMap<String, ArrayList<TL_PadAction>> hashMap = deleteBoard.get(partRoomId);
            if (!hashMap.containsKey(page)) {
                ArrayList<TL_PadAction> shapeList = new ArrayList();
                shapeList.add(action);
                hashMap.put(page, shapeList);
                deleteBoard.put(partRoomId, hashMap);
            } else {
                hashMap.get(page).add(action);
            }
        }
    }

    /**
     * Records a move as a move_event entry, with moveActionId as its content and
     * mCurrentTime as its seq. Each listed shape then gets its offset from entries 2 and 3. Does
     * nothing when the room or page has no list yet.
     */
    public static synchronized void addMoveEvent(boolean isSaveToNotebook, JSONObject posInfos, WhiteBoard view, String actionId, String moveActionId, long mCurrentTime, String fromId, String virtualWhiteboardId,
                                                 HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mBoard) {
        if (!actionId.contains("###")) {
            return;
        }
        String[] res = actionId.split("_");
        if (res.length != 5) {
            return;
        }
        final String partRoomId = res[3];
        String page = res[4];
        if (mBoard.isEmpty()) {
            return;
        }
        if (mBoard.containsKey(partRoomId)) {
            HashMap<String, ArrayList<TL_PadAction>> hashMap = mBoard.get(partRoomId);
            if (hashMap != null && hashMap.containsKey(page)) {
                List<TL_PadAction> pagelist = hashMap.get(page);
                if (pagelist == null) {
                    return;
                }

                // The move event keeps the full posInfos object as extraData. That is where
                // applyMoveAction and revertMoveAction later read the per-shape records.
                TL_PadAction moveEvent = new TL_PadAction();
                moveEvent.actionId = actionId;
                moveEvent.fromId = fromId;
                moveEvent.content = moveActionId;
                moveEvent.seq = mCurrentTime;
                moveEvent.partRoomId = partRoomId;
                moveEvent.eventType = "move_event";
                moveEvent.page = page;
                moveEvent.extraData = posInfos;
                moveEvent.whiteboardId = virtualWhiteboardId;
                // The event is appended before the shape scan. The scan skips move_event entries,
                // so the event never matches itself.
                pagelist.add(moveEvent);

                if (posInfos != null && posInfos.length() > 0) {
                    Iterator<String> shapeIterator = posInfos.keys();
                    while (shapeIterator.hasNext()) {
                        String key = shapeIterator.next();
                        JSONArray pointList = posInfos.optJSONArray(key);
                        if (pointList.length() == 4) {
                            // optInt truncates fractional values. Entries 2 and 3 become the new
                            // position.
                            int toX = pointList.optInt(0);
                            int toY = pointList.optInt(1);
                            int x = pointList.optInt(2);
                            int y = pointList.optInt(3);
                            for (int i = pagelist.size() - 1; i >= 0; i--) {
                                TL_PadAction action1 = pagelist.get(i);
                                if (!TextUtils.isEmpty(action1.shapeId) && !"clearAll".equals(action1.eventType) && !"move_event".equals(action1.eventType) && action1.shapeId.equals(key)) {
                                    action1.position.x = x;
                                    action1.position.y = y;
                                    break;
                                }
                            }
                        }
                    }
                    // Sorting and redrawing happen only when posInfos is non-empty. Otherwise the
                    // event stays appended at the end of the list, unsorted and not yet shown.
                    sortActions(pagelist, true);
                    view.showPage(partRoomId, page);
                    view.refreshPaint(false);
                }
            }
        }
    }

    /**
     * Builds a move_event from a payload without touching any board. The payload's own "actionId"
     * goes into content, which is the key applyMoveAction matches on. Requires a five-part
     * id.
     */
    public static TL_PadAction parseMoveAction(String actionId, long seq, JSONObject action) {
        if (!actionId.contains("###")) {
            return null;
        }
        String[] res = actionId.split("_");
        if (res.length != 5) {
            return null;
        }
        final String partRoomId = res[3];
        String page = res[4];
        TL_PadAction moveEvent = new TL_PadAction();
        moveEvent.actionId = actionId;
        moveEvent.content = Tools.optNullableString(action, "actionId");
        moveEvent.seq = seq;
        moveEvent.fromId = Tools.optNullableString(action, "fromID");
        moveEvent.partRoomId = partRoomId;
        moveEvent.eventType = "move_event";
        moveEvent.page = page;
        // optJSONObject returns null when "posInfos" is absent or not an object, so extraData can
        // be null here.
        moveEvent.extraData = action.optJSONObject("posInfos");
        moveEvent.whiteboardId = Tools.optNullableString(action, "whiteboardID");
        return moveEvent;
    }
}
