/*
 * Builds whiteboard signaling messages and sends them through the room manager: show-page updates,
 * plus undo and redo of drawing actions described by a TL_PadAction. Undo is sent with
 * deleteMessage and redo as a published SharpsChange, both keyed by action.actionId, so a redo
 * republishes under the id an undo removed. Each payload carries actionName, whiteboardID and an
 * eventType of undoEvent or redoEvent. Redo payloads add otherInfo with authorUserId and seq, and
 * redoClear and redoDelSelectedShapes add toAuthorUserId for teachers. All methods are static and
 * hold no state.
 */
package com.gardavex.whiteboardsdk.manage;

import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalingUtils {

    public static void sendShowPage(String roomId, ShareDoc doc) {
        if (doc == null)
            return;

        String id;
        String name;
        // roomId must be non-null. Room "default" uses the fixed ShowPage name and id; any other
        // room uses ExtendShowPage with the room id appended. For example, roomId "r1" gives id
        // "DocumentFilePage_ExtendShowPage_r1".
        if (roomId.equals("default")) {
            name = "ShowPage";
            id = "DocumentFilePage_ShowPage";
        } else {
            id = "DocumentFilePage_ExtendShowPage_" + roomId;
            name = "ExtendShowPage";
        }
        GardaVexRoomManage.getInstance().publishMessageNoExtra(name,
                id,
                MsgType.__all.name(),
                doc.toString(),
                true,
                null,
                null);
    }


    /**
     * Equivalent to sendPageSignalTo addressed to everyone through MsgType.__all.
     */
    public static void sendPageSignal(String roomId, String data) {
        sendPageSignalTo(roomId,
                data,
                MsgType.__all.name());
    }

    /**
     * Chooses name and id exactly as sendShowPage does, but sends a caller-built data string to
     * the given recipient.
     */
    public static void sendPageSignalTo(String roomId, String data, String toUserId) {
        String id;
        String name;
        if (roomId.equals("default")) {
            name = "ShowPage";
            id = "DocumentFilePage_ShowPage";
        } else {
            id = "DocumentFilePage_ExtendShowPage_" + roomId;
            name = "ExtendShowPage";
        }
        GardaVexRoomManage.getInstance().publishMessageNoExtra(name,
                id,
                toUserId,
                data,
                true,
                null,
                null);
    }

    public static void undoAddShape(TL_PadAction action) {
        String actionId = action.actionId;
        // actionId must contain '#'. The part before the first '#' is the shape id, so "s12#7"
        // gives "s12"; without '#', indexOf returns -1 and substring throws.
        String actionName = actionId.substring(0, actionId.indexOf("#"));
        JSONObject object = new JSONObject();
        try {
            object.put("eventType", "undoEvent");
            object.put("actionName", "AddShapeAction");
            object.put("shapeId", actionName);
            object.put("whiteboardID", action.whiteboardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full actionId, not the trimmed shape id, names the message to delete. A JSON failure
        // above is printed, and the partly built payload is still sent.
        GardaVexRoomManage.getInstance().deleteMessage("SharpsChange",
                action.actionId,
                MsgType.__all.name(),
                object.toString());
    }

    public static void undoDelSelectedShapes(TL_PadAction action) {
        JSONObject object = new JSONObject();
        try {
            object.put("eventType", "undoEvent");
            object.put("actionName", "DelSelectedShapesAction");
            object.put("whiteboardID", action.whiteboardId);
            // action.content goes under actionId here; undoClear sends the same field as
            // clearActionId.
            object.put("actionId", action.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GardaVexRoomManage.getInstance().deleteMessage("SharpsChange",
                action.actionId,
                MsgType.__all.name(),
                object.toString());
    }


    public static void undoClear(TL_PadAction action) {
        JSONObject object = new JSONObject();
        try {
            object.put("eventType", "undoEvent");
            object.put("actionName", "ClearAction");
            object.put("whiteboardID", action.whiteboardId);
            object.put("clearActionId", action.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GardaVexRoomManage.getInstance().deleteMessage("SharpsChange",
                action.actionId,
                MsgType.__all.name(),
                object.toString());
    }

    public static void undoShapesMove(TL_PadAction action) {
        String actionId = action.actionId;
        String actionName = actionId.substring(0, actionId.indexOf("#"));
        JSONObject object = new JSONObject();
        try {
            object.put("eventType", "undoEvent");
            object.put("actionName", "ShapesMoveAction");
            // As in undoDelSelectedShapes, content goes under actionId, and no shape id is sent.
            object.put("actionId", action.content);
            object.put("whiteboardID", action.whiteboardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GardaVexRoomManage.getInstance().deleteMessage("SharpsChange",
                action.actionId,
                MsgType.__all.name(),
                object.toString());
    }

    /**
     * The publish is inside the try, so a JSON failure sends nothing. authorUserId comes from
     * action.fromId and posInfos from action.extraData.
     */
    public static void redoShapesMove(TL_PadAction action) {
        JSONObject msg = null;
        try {
            msg = new JSONObject();
            JSONObject redoInfo = new JSONObject();
            redoInfo.put("authorUserId", action.fromId);
            redoInfo.put("seq", action.seq);
            msg.put("eventType", "redoEvent");
            msg.put("actionId", action.content);
            msg.put("actionName", "ShapesMoveAction");
            msg.put("whiteboardID", action.whiteboardId);
            msg.put("nickname", GardaVexRoomManage.getInstance().getUserId());
            msg.put("otherInfo", redoInfo);
            // extraData is stored as given. With org.json, a null value leaves posInfos out of the
            // message.
            msg.put("posInfos", action.extraData);
            GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange",
                    action.actionId,
                    MsgType.__all.name(),
                    msg.toString(),
                    true,
                    "",
                    "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void redoClear(TL_PadAction action, boolean isTeacher) {
        JSONObject msg = null;
        try {
            msg = new JSONObject();
            JSONObject redoInfo = new JSONObject();
            redoInfo.put("authorUserId", action.fromId);
            redoInfo.put("seq", action.seq);
            if (isTeacher) {
                // Teachers add toAuthorUserId from the room manager's board id; others send only
                // authorUserId and seq.
                redoInfo.put("toAuthorUserId", GardaVexRoomManage.getInstance().getBoardId());
            }
            msg.put("otherInfo", redoInfo);
            msg.put("eventType", "redoEvent");
            msg.put("actionName", "ClearAction");
            msg.put("clearActionId", action.content);
            msg.put("whiteboardID", action.whiteboardId);
            msg.put("nickname", GardaVexRoomManage.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The publish sits outside the try, unlike redoShapesMove, so it runs even if a put threw.
        // msg is assigned first and is not null here.
        GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange",
                action.actionId,
                MsgType.__all.name(),
                msg.toString(),
                true,
                "",
                "");
    }

    public static void redoDelSelectedShapes(TL_PadAction action, boolean isTeacher, Object delShapeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject extra = new JSONObject();
            extra.put("authorUserId", action.fromId);
            extra.put("seq", action.seq);
            if (isTeacher)
                extra.put("toAuthorUserId", GardaVexRoomManage.getInstance().getBoardId());
            jsonObject.put("actionId", action.content);
            jsonObject.put("actionName", "DelSelectedShapesAction");
            jsonObject.put("eventType", "redoEvent");
            jsonObject.put("nickname", GardaVexRoomManage.getInstance().getUserId());
            jsonObject.put("otherInfo", extra);
            jsonObject.put("whiteboardID", action.whiteboardId);
            // delShapeId is stored as given, so the caller decides its JSON shape. A null leaves
            // delIds out.
            jsonObject.put("delIds", delShapeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange",
                action.actionId,
                MsgType.__all.name(),
                jsonObject.toString(),
                true,
                "",
                "");
    }


    public static void redoAddShape(TL_PadAction action, String whiteboardId) {
        JSONObject jsonObject = null;
        try {
            // The whiteboardId argument is parsed as JSON text and becomes the base object, and
            // the keys set below overwrite same-named keys in it. Invalid JSON throws
            // JSONException, and nothing is published.
            jsonObject = new JSONObject(whiteboardId);
            JSONObject redoInfo = new JSONObject();
            redoInfo.put("authorUserId", action.fromId);
            redoInfo.put("seq", action.seq);
            jsonObject.put("eventType", "redoEvent");
            jsonObject.put("actionName", "AddShapeAction");
            String actionId = action.actionId;
            // Same '#' rule as undoAddShape. A missing '#' throws StringIndexOutOfBoundsException,
            // which this catch does not handle.
            String actionName = actionId.substring(0, actionId.indexOf("#"));
            jsonObject.put("shapeId", actionName);
            jsonObject.put("whiteboardID", action.whiteboardId);
            jsonObject.put("nickname", GardaVexRoomManage.getInstance().getUserId());
            jsonObject.put("otherInfo", redoInfo);
            GardaVexRoomManage.getInstance().publishMessageNoExtra("SharpsChange",
                    action.actionId,
                    MsgType.__all.name(),
                    jsonObject.toString(),
                    true,
                    "",
                    "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
