/*
 * A mutable record for one whiteboard drawing action. It holds message metadata (ids, sequence,
 * sender), the tool type and styling, the geometry (points, control points, path, bounds and
 * rects), text attributes, and nested subActions for composite entries. All fields are public and
 * the class has no logic beyond its constructor. Collections and geometry objects start out
 * non-null, while subActions, startPoint, endPoint and extraData start null.
 */
package com.gardavex.whiteboardsdk.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/*
    白板操作的数据
*/
public class TL_PadAction implements Serializable {

    public String messageId;
    public String eventType;
    /**
     * A boxed Long, unlike the primitive seq in WB_Common, so it stays null until assigned.
     */
    public Long seq;
    public String fromId;
    public String actionId;
    public String actionName;
    public String text = "";//文本操作特有属性
    public String textContent;//文本操作特有属性
    public String shapeId;
    public int color;
    public String content = "";

    public ToolsType toolType;//表明是当前哪种操作
    public boolean finished;
    public String whiteboardId;
    public int lineWidth;
    public String nickname;

    /**
     * Both lists start empty rather than null, so callers can add points without a null check.
     */
    public ArrayList<PointF> points = new ArrayList<>();
    public ArrayList<PointF> controlPoints = new ArrayList<>();
    public String label = "";

    public int pageIndex;


    public PointF startPoint;
    public PointF endPoint;
    public Path path = new Path();

    public boolean filled;

    public RectF bounds = new RectF();

    public boolean hasShadow = false;
    public RectF rect = new RectF();
    public RectF clipRect = new RectF();

    public boolean deleted = false;//表明是否删除了本条记录

    public boolean visible = true;

    public PointF position = new PointF();

    public JSONObject extraData;


    public int fontSize;
    public String fontFamily;
    /**
     * Null until assigned, unlike points and controlPoints, so readers must check for null.
     */
    public ArrayList<TL_PadAction> subActions;

    // The action id is "<shape id>###_SharpsChange_<partRoomId>_<page>"; clear, delete and move
    // entries keep their own short id in content, the shapes they cleared in subActions and the
    // move offsets in extraData.
    public String partRoomId;
    public String page;
    public int forcedWidth;//文本换行宽度
    public boolean isBaseData;
    public String virtualWbId;
    public String clearFromId;
    public boolean drawToNoteBook;

    /**
     * Sets position to the origin again; a new PointF already starts at 0,0.
     */
    public TL_PadAction() {
        position.x = 0;
        position.y = 0;
    }
}
