/*
 * Builds the room signalling messages for a small shared blackboard and a private pairing, and
 * sends them through the RoomInterface singleton. Each publish call wraps its fields in a
 * JSONObject and passes pubMsg a name, id, scope, data, a store flag, an extension field and an
 * associated id, always asking for storage. The clear calls delete by the same name and id. JSON
 * errors are caught and printed, so a failed build sends nothing and throws nothing.
 */
package com.ralvovo.utils;

import gardavex.signal.room.RoomInterface;

import com.ralvovo.bean.MsgType;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignalingWhiteUiUtils {

    public static void clearSmallBlackBoardState() {
        String state = "smallBlackBoardState";
        // Deletes the stored smallBlackBoardState message for everyone, using the name as its id
        // just as the publish methods do.
        RoomInterface.getInstance().delMsg(state, state, MsgType.__all.name(), "");
    }

    public static void clearRoomPrivate() {
        String roomPrivate = "RoomPrivate";
        // Deletes the stored RoomPrivate message under the same name-as-id key that
        // publishRoomPrivate uses.
        RoomInterface.getInstance().delMsg(roomPrivate, roomPrivate, MsgType.__all.name(), "");
    }

    public static void publishSmallBlackBoardClosed() {
        try {
            JSONObject data = new JSONObject();
            // Sends only the fixed state value 3, with no position or image, under the same name
            // and id that publishSmallBlackBoardState also writes to.
            data.put("state", 3);
            RoomInterface.getInstance().pubMsg("smallBlackBoardState",										//消息名字
                    "smallBlackBoardState",															//消息唯一表示
                    MsgType.__all.name(),																//传输的范围
                    data.toString(),																			//传输的数据
                    true,																			//是否存储数据
                    "",																			//扩展字段
                    "");																			//关联ID
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The privateId array keeps its order, current peer first and then the other; the message is
     * tied to smallBlackBoardState through the extension field and to the current peer through the
     * associated id.
     */
    public static void publishRoomPrivate(String currentpeerId, String someoneId) {
        try {
            JSONObject data = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(currentpeerId);
            array.put(someoneId);
            data.put("privateId", array);
            RoomInterface.getInstance().pubMsg("RoomPrivate",								//消息名字
                    "RoomPrivate",									//消息唯一表示
                    MsgType.__all.name(),								//传输的范围
                    data.toString(),					//传输的数据
                    true,									//是否存储数据
                    "smallBlackBoardState",										//扩展字段
                    currentpeerId);										//关联ID
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void publishUserSmallBlackBoard(String peerId, String imageUrl) {
        try {
            JSONObject data = new JSONObject();
            data.put("peerId", peerId);
            data.put("imageUrl", imageUrl);
            RoomInterface.getInstance().pubMsg("showUserSmallBlackBoard",				//消息名字
                    "showUserSmallBlackBoard",															//消息唯一表示
                    MsgType.__all.name(),																//传输的范围
                    data.toString(),																			//传输的数据
                    true,																			//是否存储数据
                    "smallBlackBoardState",																			//扩展字段
                    "");																			//关联ID
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void publishSmallBlackBoardState(double x, double y, double scale, String imageUrl) {
        try {
            JSONObject data = new JSONObject();
            // JSONObject rejects NaN and infinite doubles, so such x, y or scale values throw
            // inside the try and nothing is published.
            data.put("state", 2);
            data.put("x", x);
            data.put("y", y);
            data.put("scale", scale);
            data.put("imageUrl", imageUrl);
            RoomInterface.getInstance().pubMsg("smallBlackBoardState",										//消息名字
                    "smallBlackBoardState",															//消息唯一表示
                    MsgType.__all.name(),																//传输的范围
                    data.toString(),																			//传输的数据
                    true,																			//是否存储数据
                    "",																			//扩展字段
                    "");																			//关联ID
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void publishSmallBlackBoardImage(String canvasId, String peerId, String imageUrl) {
        try {
            JSONObject data = new JSONObject();
            data.put("instanceId", canvasId);
            data.put("peerId", peerId);
            data.put("imageUrl", imageUrl);
            // The peerId in the id gives each peer its own stored image message, sent to everyone
            // but the sender. JSONObject escapes slashes as \/ and stripping every backslash
            // restores them, so img\/p.png becomes img/p.png.
            RoomInterface.getInstance().pubMsg("setSmallBlackBoardImage",									//消息名字
                    "setSmallBlackBoardImage_" + peerId,												//消息唯一表示
                    MsgType.__allExceptSender.name(),													//传输的范围
                    data.toString().replaceAll("\\\\", ""),													//传输的数据
                    true,																			//是否存储数据
                    "smallBlackBoardState",																//扩展字段
                    "");																			//关联ID
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
