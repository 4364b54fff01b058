/*
 * Pushes the local user's room properties through RoomInterface after entry. The three numbered
 * steps are the publish state, synced settings, and the pen colour. Each step reads the local user
 * from getMySelf and returns early when it is null. Each one writes with changeUserProperty on the
 * user's peer id.
 */
package com.daldatia.manage;

import android.content.Context;
import android.text.TextUtils;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.utils.SPUtils;

import com.quabetra.Config;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;

import java.util.Random;

/**
 * 会议房间属性 负责在进入房间后设置相关信息给服务端存储
 * 包括：
 * 0：设置发布状态
 * 1：同步房间设置
 * 2：给自己分配颜色
 */

public class SetRoomInfo {

    public static SetRoomInfo instance;

    /**
     * Lazy singleton. Creation is guarded by the class lock.
     */
    public static SetRoomInfo getInstance() {
        synchronized (SetRoomInfo.class) {
            if (instance == null) {
                instance = new SetRoomInfo();
            }
        }
        return instance;
    }

    /**
     * 0：设置发布状态
     */
    public void setPublishState() {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }

        // Role 0 always gets publishstate 1.
        if (mySelf.role == 0) {
            RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "publishstate", 1);
        } else if (mySelf.role == 2) {
            // Role 2 gets publishstate 1 only when flag 23 is set and fewer camera users exist
            // than the room's video limit. For example, 3 camera users with a limit of 4 allows
            // it, and 4 with a limit of 4 does not.
            boolean canPub = RoomControler.hasFlag23() && RoomSession.cameraUsers.size() < RoomInfo.getInstance().getMaxVideo();
            if (canPub) {
                RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "publishstate", 1);
            }
        }
    }

    /**
     * 1：同步房间设置
     */
    public void syncRoomSettings(Context context) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        //同步视频镜像
        if (!RoomControler.hasFlag151() && RoomControler.hasFlag148()) {
            // Runs only when flag 151 is off and flag 148 is on. The stored value defaults to
            // false, and the instanceof check skips a value that is not a Boolean.
            Object object = SPUtils.get(context, "classroom", "isVideoMirror", false);
            if (object instanceof Boolean) {
                boolean isVideoMirror = (boolean) object;
                RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__allExceptSender.name(), "isVideoMirror", isVideoMirror);
            }
        }
        // The gift query runs whatever the mirror flags are.
        RoomOperation.getInstance().queryGiftInfo(RoomInfo.getInstance().getSerial(), mySelf.peerId, context);//查询礼物信息
    }

    /**
     * 2：给自己分配颜色
     */
    public void assignPrimaryColor(RoomUser roomUser) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (roomUser == null || mySelf == null) {
            return;
        }
        // Only acts when the given user is the local user. Other users' colours are left alone.
        if (roomUser.peerId.equals(mySelf.peerId)) {
            // Users who can publish get a fixed colour set by role. Users who cannot get a random
            // colour.
            if (RoomInfo.getInstance().canPublish()) { // 角色0红色，其他黑色
                if (roomUser.role == 0) {
                    RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "primaryColor", "#FF0000");
                } else {
                    RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "primaryColor", "#000000");
                }
            } else {
                if (RoomControler.hasFlag81()) {
                    // 给笔分配一个随机颜色
                    int colorIndex = new Random().nextInt(24);
                    // nextInt(24) yields 0 to 23. With an empty whiteboard colour the index shifts
                    // by one, and the modulo below wraps 23 to 24 and back to 0.
                    if (TextUtils.isEmpty(RoomInfo.getInstance().getWhiteboardColor())) {
                        ++colorIndex;
                    }
                    colorIndex = colorIndex % 24;
                    RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "primaryColor", Config.PAINT_COLOR[colorIndex]);
                } else {
                    // 给笔分配一个随机颜色，跳过索引2
                    int colorIndex = new Random().nextInt(24);
                    // Index 2 is moved to 3. Index 2 is never chosen, and 3 comes up twice as
                    // often as any other index.
                    if (colorIndex == 2) {
                        ++colorIndex;
                    }
                    RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "primaryColor", Config.PAINT_COLOR[colorIndex]);
                }
            }
        }
    }
}
