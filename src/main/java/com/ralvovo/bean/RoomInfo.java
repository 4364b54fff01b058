/*
 * Holds the current room's configuration in one lazily created static instance. updateFromJson
 * fills it from a server JSON object, reset restores some defaults, and clearInstance drops it.
 * updateFromJson snaps the aspect ratio to 4:3 or 16:9, fills tiered sizes for rooms of type 3,
 * and pushes chairmancontrol into RoomControler's static configString. The user helpers read
 * RoomInterface's live user map, skip the local user and keep only roles 1 and 2.
 */
package com.ralvovo.bean;

import android.text.TextUtils;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.utils.Tools;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 房间配置
 */
public class RoomInfo {
    /**
     * Public and static, so after clearInstance nulls it the next getInstance builds a fresh
     * object with default values.
     */
    public static RoomInfo instance = null;
    public RoomVideo video = new RoomVideo();
    /**
     * The defaults of 4 and 3 match both the optInt fallbacks in updateFromJson and the values
     * reset restores.
     */
    public int videoWidth = 4;
    public String serial;
    public Long startTime;
    public Long endTime;
    public int roomLayout; // 房间模式
    public int maxVideo = -1;
    public int warmupFrequency; //预热频率
    public boolean audioEnabled;
    public boolean videoEnabled;
    public String whiteboardColor; //白板颜色
    public String companyId; // 公司Id
    public String roomName; // 房间名
    public String classDocServerAddr; // 课堂文档服务器地址
    public String docServerAddrBackup; // Doc备用服务器
    public String voiceFile; //语音文件
    public int roomRole = -1;
    public String groupRoom;
    public int roomType = -1;
    public int frameRate; // 视频帧率
    public String rawJson; // 房间原始json串
    public int maxStreams = 7;
    public int liveType = 0;

    public int videoHeight = 3;
    public int status;

    /**
     * Creation and lookup both happen under the class lock, so concurrent first calls still
     * produce a single instance.
     */
    public static RoomInfo getInstance(){
        synchronized (RoomInfo.class){
            if(null == instance){
                instance = new RoomInfo();
            }
            return instance;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCompanyId() {
        return companyId;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getLiveType() {
        return liveType;
    }

    public int getMaxVideo() {
        return maxVideo;
    }

    public int getRoomRole() {
        return roomRole;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomType() {
        return roomType;
    }

    public RoomVideo getVideo() {
        return video;
    }

    public String getSerial() {
        return serial;
    }

    public Long getStartTime() {
        return startTime;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWarmupFrequency() {
        return warmupFrequency;
    }

    public String getWhiteboardColor() {
        return whiteboardColor;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public String getClassDocServerAddr() {
        return classDocServerAddr;
    }

    public int getRoomLayout() {
        return roomLayout;
    }

    public boolean isGroupRoom() {
        // Only the exact string "2" counts; null or any other value gives false.
        if (null != groupRoom && groupRoom.equals("2")) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * 是否可以发布音视频
     */
    public boolean canPublish() {
        // Requires maxVideo to be exactly 2; the default -1 and the 0 stored for a missing
        // "maxvideo" key both give false.
        return this.maxVideo == 2 && !RoomControler.hasFlag137();
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void clearInstance(){
        if(null != instance){
            instance = null;
        }
    }

    public void updateFromJson(JSONObject jsonObject) {
        // A null argument leaves every field as it was.
        if (jsonObject == null) {
            return;
        }
        // rawJson is stored before the room check, so a JSON object without "room" updates only
        // rawJson.
        rawJson = jsonObject.toString();
        JSONObject room = jsonObject.optJSONObject("room");
        if (room == null) return;
        roomType = room.optInt("roomtype");
        // Type 3 reads three size tiers; any other type, including 0 for a missing key, reads
        // width and height directly from room.
        if (roomType == 3) {
            // 自动的room的配置
            JSONObject auto_video = room.optJSONObject("auto_video");
            if (auto_video != null) {
                JSONObject high = auto_video.optJSONObject("high");
                JSONObject middle = auto_video.optJSONObject("middle");
                JSONObject lower = auto_video.optJSONObject("lower");
                // All three tiers must be present; otherwise videoWidth, videoHeight and the tiers
                // keep their previous values going into the snapping step.
                if (high != null && middle != null && lower != null) {

                    videoWidth = high.optInt("videowidth", 4);
                    videoHeight = high.optInt("videoheight", 3);
                    // The tiers keep the raw sizes, while videoWidth and videoHeight taken from
                    // the high tier are snapped to 4:3 or 16:9 further down.
                    RoomVideo.High high1 = new RoomVideo.High(videoWidth, videoHeight);
                    video.setHigh(high1);

                    int videowidth = middle.optInt("videowidth", 4);
                    int videoheight = middle.optInt("videoheight", 3);
                    RoomVideo.Middle middle1 = new RoomVideo.Middle(videowidth, videoheight);
                    video.setMiddle(middle1);

                    int videowidth1 = lower.optInt("videowidth", 4);
                    int videoheight1 = lower.optInt("videoheight", 3);
                    RoomVideo.Lower lower1 = new RoomVideo.Lower(videowidth1, videoheight1);
                    video.setLower(lower1);
                }
            }
        }
        else {
            videoWidth = room.optInt("videowidth", 4);
            videoHeight = room.optInt("videoheight", 3);
        }

        groupRoom = Tools.optNullableString(room, "grouproom");
        roomLayout = room.optInt("roomlayout", 0);
        classDocServerAddr = Tools.optNullableString(jsonObject, "ClassDocServerAddr");
        docServerAddrBackup = Tools.optNullableString(jsonObject, "DocServerAddrBackup");
        // 将videoWidth和videoHeight改为4:3与16:9中更接近的那个比例
        if (Math.abs((double) videoWidth / videoHeight - (double) 4 / 3)
                > Math.abs((double) videoWidth / videoHeight - (double) 16 / 9)) {
            // 16:9更接近视频比例
            videoWidth = 16;
            // Example: 1280x720 matches 16:9 exactly, and 1920x1200 (ratio 1.6) lies 0.178 from
            // 16:9 against 0.267 from 4:3, so both become 16:9.
            videoHeight = 9;
        } else {
            // A tie goes to 4:3 because the comparison is strict. A zero height makes the double
            // ratio infinite or NaN, so the comparison is false and 4:3 results.
            videoWidth = 4;
            videoHeight = 3;
        }
        String controler = Tools.optNullableString(room, "chairmancontrol");
        // Only a non-empty value replaces RoomControler's shared configString; otherwise the
        // previous value remains.
        if (!TextUtils.isEmpty(controler)) {
            RoomControler.configString = controler;
        }

        // voicefile, roomname and whiteboardcolor are assigned only when their keys exist, so
        // values from an earlier call survive an update that omits them.
        if (room.has("voicefile")) {
            voiceFile = room.optString("voicefile", "");
        }
        if (room.has("roomname")) {
            roomName = Tools.optNullableString(room, "roomname");
        }
        if (room.has("whiteboardcolor")) {
            whiteboardColor = Tools.optNullableString(room, "whiteboardcolor");
        }
        // From here on every field is always overwritten; missing numeric keys become 0, unlike
        // the -1 defaults of maxVideo and roomRole.
        warmupFrequency = room.optInt("warmupfrequency");
        frameRate = room.optInt("videoframerate");
        maxVideo = room.optInt("maxvideo");
        serial = Tools.optNullableString(jsonObject, "serial");
        companyId = Tools.optNullableString(room, "companyid");
        startTime = room.optLong("starttime");
        endTime = room.optLong("endtime");
        // roomRole and serial come from the top-level object, not from room.
        roomRole = jsonObject.optInt("roomrole");
        liveType = room.optInt("live_type");
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /*
        计算房间里除自己以外的用户人数
     */
    public int countRemoteUsers (boolean includeChairman) {
        // Counts remote users with role 2, plus those with role 1 when includeChairman is true.
        // The list is built only for its size, so the insertion position has no effect on the
        // result.
        ArrayList<RoomUser> users = new ArrayList<>();
        Map<String, RoomUser> usermap = RoomInterface.getInstance().getUsers();
        for (RoomUser user:usermap.values()) {
            if (user.peerId.equals(RoomInterface.getInstance().getMySelf().peerId)) {
                continue;
            }
            if (user.role != 2 && user.role != 1) {
                continue;
            }
            if (user.role == 1) {
                if (includeChairman)
                    users.add(0, user);
            }
            else {
                users.add(user);
            }
        }
        return users.size();
    }

    /**
     * Example: remote users A (role 2, publishstate 0), B (role 1) and C (role 2, publishstate 3)
     * give B, C, A when includeChairman is true and C, A otherwise. Order inside each group
     * follows the user map's iteration.
     */
    public ArrayList<RoomUser> getSortedUsers(boolean includeChairman) {
        ArrayList<RoomUser> users = new ArrayList<>();
        ArrayList<RoomUser> president = new ArrayList<>();
        ArrayList<RoomUser> publishedusers = new ArrayList<>();
        ArrayList<RoomUser> nopublishedusers = new ArrayList<>();
        Map<String, RoomUser> usermap = RoomInterface.getInstance().getUsers();
        for (RoomUser user:usermap.values()) {
            if (user.peerId.equals(RoomInterface.getInstance().getMySelf().peerId)) {
                continue;
            }
            if (user.role != 2 && user.role != 1) {
                continue;
            }
            if (user.role == 1) {
                if (includeChairman) {
                    president.add(user);
                }

            }
            else {
                if (user.publishstate > 0) {
                    publishedusers.add(user);
                }
                else {
                    nopublishedusers.add(user);
                }
            }
        }
        // 按照 主席,已发布的用户,未发布的用户 的顺序进行排列
        users.addAll(president);
        users.addAll(publishedusers);
        users.addAll(nopublishedusers);
        return users;
    }

    /**
     * Restores only the listed fields. Others, such as status, frameRate, groupRoom,
     * whiteboardColor, the video tiers and rawJson, keep their values.
     */
    public void reset() {
        // 重置状态
        this.roomRole = -1;
        this.videoWidth = 4;
        this.videoHeight = 3;
        this.maxVideo = -1;
        this.roomType = -1;
        this.roomLayout = 0;
        serial = null;
        voiceFile = null;
        roomName = null;
        companyId = null;
    }
}
