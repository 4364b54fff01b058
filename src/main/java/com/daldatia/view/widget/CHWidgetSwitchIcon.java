/*
 * Shows and drives one on/off toggle whose behaviour is chosen by getType(), for a target user
 * given by peerId and, for camera actions, a streamId. buildFinish reads that user from
 * RoomInterface, the shared RoomSession flags and the stored isVideoMirror preference, and calls
 * setSwitch to show the current state. switchWidget turns a user's toggle into user property
 * changes, room-wide pubMsg/delMsg messages or local mirror settings. setIconRes, setText and
 * setSwitchText pick the icon and the two labels through the same type switch. For 2002 and 2004,
 * the publish-or-delete choice comes from RoomSession state, not from isChecked.
 */
package com.daldatia.view.widget;

import android.content.Context;
import android.text.TextUtils;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.utils.SPUtils;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CHWidgetSwitchIcon extends CHWidget {

    public CHWidgetSwitchIcon(Context context) {
        super(context);
    }

    /**
     * Sets the initial switch state. It returns without touching the switch when peerId is empty
     * or RoomInterface does not know the user, so the widget keeps its previous state.
     */
    @Override
    public void buildFinish(String peerId, String streamId) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        RoomUser roomUser = RoomInterface.getInstance().getUser(peerId);
        if (roomUser == null) {
            return;
        }
        int publishstate = roomUser.publishstate;
        ConcurrentHashMap<String, Object> propertyUser = roomUser.properties;
        switch (getType()) {
            case 2001://连麦icon
                // Mic state is shown only while publishstate equals RoomUser.PUBLISH_STATE. Any
                // other state, or a null mic, leaves the switch unchanged.
                if (publishstate == RoomUser.PUBLISH_STATE) {
                    RoomUser.Mic mic = roomUser.mic;
                    if (mic != null) {
                        if (mic.mute == 0) {
                            setSwitch(false);
                        } else {
                            setSwitch(true);
                            // This runs only in the muted branch. For a local student while
                            // RoomSession.allNoAudio is set, the switch is also disabled with the
                            // muting text, so the student cannot unmute. Other roles keep it
                            // enabled.
                            if (RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_STUDENT) {
                                if (RoomSession.allNoAudio) { //全体闭麦
                                    setWidgetEnabled(false, mContext.getResources().getString(R.string.muting));
                                }
                            }
                        }
                    }
                }
                break;
            case 2005://视频
                // Only a streamId listed in the user's mCameraIds is checked. An empty or unlisted
                // streamId leaves the switch as it is.
                if (!TextUtils.isEmpty(streamId) && roomUser.mCameraIds.contains(streamId)) {
                    RoomUser.CameraInfo camera = roomUser.getCameraInfo(streamId);
                    if (camera.mute == 0) {
                        setSwitch(false);
                    } else {
                        setSwitch(true);
                    }
                }
                break;
            case 2006://画笔
                // A missing candraw key leaves the switch unchanged. When the key is present, the
                // switch is on while drawing is not allowed.
                if (propertyUser.containsKey("candraw")) {
                    boolean isCanDraw = Tools.toBoolean(propertyUser.get("candraw"));
                    setSwitch(!isCanDraw);
                }
                break;
            case 2007://上台
                // Any publishstate above zero shows the switch off. Zero or a negative value shows
                // it on.
                setSwitch(!(publishstate > 0));
                break;
            case 2002://全体静音
                if (RoomSession.allNoAudio) {
                    setSwitch(true);
                } else {
                    setSwitch(false);
                }
                break;
            case 2004://全体禁言
                // Unlike 2002, this switch is off while chat is allowed.
                if (RoomSession.chatAllowed) {
                    setSwitch(false);
                } else {
                    setSwitch(true);
                }
                break;
            case 2008://画面合成焦点
                // The key is "peerId:streamId", e.g. "p1:s1". A null streamId yields "p1:null",
                // and the key must match currentTicket exactly.
                if ((peerId + ":" + streamId).equals(RoomSession.currentTicket)) {
                    setSwitch(true);
                } else {
                    setSwitch(false);
                }
                break;
            case 2009://全体左右镜像
                // Without a Context the preference cannot be read, so the method returns before
                // setting the switch.
                if (mContext == null) {
                    return;
                }
                // This reads the same preference that getMirrorMode flips. The default is false,
                // so with nothing stored the switch shows off.
                Object o = SPUtils.get(mContext, "classroom", "isVideoMirror", false);
                if (o != null && (boolean) o) {
                    setSwitch(true);//打开全体左右镜像
                } else {
                    setSwitch(false);//关闭全体左右镜像
                }
                break;
        }
    }

    /**
     * Types 2004 and 2003 share the chat drawable, and 2001 and 2002 share the audio drawable. Any
     * unlisted type falls back to R.mipmap.icon_answer.
     */
    @Override
    public int setIconRes() {
        switch (getType()) {
            case 2001://设置连麦icon
                return R.drawable.selector_switch_audio;
            case 2005://设置视频icon
                return R.drawable.selector_switch_video;
            case 2006://设置画笔icon
                return R.drawable.selector_switch_draw;
            case 2004:
            case 2003://设置禁言icon
                return R.drawable.selector_switch_chat;
            case 2007://设置上台icon
                return R.drawable.selector_switch_stage;
            case 2002://全体静音
                return R.drawable.selector_switch_audio;
            case 2008://设置画面合成焦点
                return R.drawable.selector_switch_focus;
            case 2009:
                return R.drawable.selector_switch_transform;
            default:
                return R.mipmap.icon_answer;
        }
    }

    /**
     * This is paired with setSwitchText for the same type. Type 2003 returns a literal instead of
     * a string resource, and an unknown type yields an empty string.
     */
    @Override
    public String setText() {
        //展开前的文字
        switch (getType()) {
            case 2001://设置连麦文案
                return getResources().getString(R.string.audio_off);
            case 2005://设置视频文案
                return getResources().getString(R.string.video_off);
            case 2006://设置画笔文案
                return getResources().getString(R.string.no_operation);
            case 2003://设置禁言文字
                return "禁言";
            case 2004:
                return getResources().getString(R.string.all_no_cha);
            case 2007://设置上台文案
                return getResources().getString(R.string.stop_interact);
            case 2002://全体静音
                return getResources().getString(R.string.all_mute);
            case 2008://设置画面合成焦点
                return getResources().getString(R.string.focus_on);
            case 2009:
                return getResources().getString(R.string.transform);
        }
        return "";
    }


    /**
     * This is the counterpart label to setText. It uses the same literal for 2003 and the same
     * empty-string fallback.
     */
    @Override
    public String setSwitchText() {
        //展开后的文字
        switch (getType()) {
            case 2001://设置连麦文案
                return getResources().getString(R.string.audio_on);
            case 2005://设置视频文案
                return getResources().getString(R.string.video_on);
            case 2006://设置画笔文案
                return getResources().getString(R.string.operation);
            case 2003://设置禁言文字
                return "取消禁言";
            case 2004:
                return getResources().getString(R.string.all_cha);
            case 2007://设置下台文案
                return getResources().getString(R.string.start_interact);
            case 2002://全体静音
                return getResources().getString(R.string.all_numute);
            case 2008://设置画面合成焦点
                return getResources().getString(R.string.focus_off);
            case 2009:
                return getResources().getString(R.string.no_transform);
        }
        return "";
    }

    /**
     * Both the peerId user and the local user must be known to RoomInterface, or nothing is sent.
     * isChecked true maps to mute 1 for 2001 and 2005, to revoking drawing for 2006 and to leaving
     * the stage for 2007.
     */
    @Override
    public void switchWidget(boolean isChecked, String peerId, String streamId) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        RoomUser roomUser = RoomInterface.getInstance().getUser(peerId);
        final RoomUser roomUser1 = RoomInterface.getInstance().getMySelf();
        if (roomUser == null || roomUser1 == null) {
            return;
        }
        int publishstate = roomUser.publishstate;
        switch (getType()) {
            case 2001:
                // Publish state and afail come from the peerId user, the role from the local
                // user. The property is written to getPeerId().
                if (publishstate == RoomUser.PUBLISH_STATE) {
                    if (roomUser.mic != null) {
                        if (RoomSession.allNoAudio && roomUser1.role != 0) { //全体静音时只有老师(角色0)可以操作
                            return;
                        }
                        // afail is copied from the current mic, so the written object changes only
                        // mute.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (isChecked) {
                                jsonObject.put("mute", 1);
                            } else {
                                jsonObject.put("mute", 0);
                            }
                            jsonObject.put("afail", roomUser.mic.afail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RoomInterface.getInstance().changeUserProperty(getPeerId(), MsgType.__all.name(), "mic", jsonObject);//设置连麦属性
                    }
                }
                break;
            case 2005:
                try {
                    // The cameras property is rebuilt for every camera of the user. Only the
                    // toggled stream gets the new mute value; the others keep their current mute
                    // and vfail. An empty or unlisted streamId sends an empty cameras object.
                    JSONObject cameras = new JSONObject();
                    if (!TextUtils.isEmpty(streamId) && roomUser.mCameraIds.contains(streamId)) {
                        for (int i1 = 0; i1 < roomUser.mCameraIds.size(); i1++) {
                            String streamId1 = roomUser.mCameraIds.get(i1);
                            RoomUser.CameraInfo cameraInfo = roomUser.mCameraInfos.get(streamId1);
                            JSONObject object = new JSONObject();
                            if (streamId.equals(streamId1)) {//当前操作的摄像头
                                if (isChecked) {
                                    object.put("mute", 1);
                                } else {
                                    object.put("mute", 0);
                                }
                                object.put("vfail", cameraInfo.vfail);
                            } else {
                                object.put("mute", cameraInfo.mute);
                                object.put("vfail", cameraInfo.vfail);
                            }
                            cameras.put(streamId1, object);
                        }
                    }
                    RoomInterface.getInstance().changeUserProperty(getPeerId(), MsgType.__all.name(), "cameras", cameras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2006:
                // candraw is written as the inverse of isChecked. This matches buildFinish, which
                // shows the switch on while drawing is off.
                RoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "candraw", !isChecked);
                break;
            case 2007:
                // Checking sets PUBLISH_STATE_NONE and then revokes drawing in a second property
                // change. Unchecking restores PUBLISH_STATE but leaves candraw as it was.
                RoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "publishstate", isChecked ? RoomUser.PUBLISH_STATE_NONE : RoomUser.PUBLISH_STATE);
                if (isChecked) {
                    RoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "candraw", false);
                }
                break;
            case 2004:
                // Ignores isChecked. Publishes the ban message when RoomSession.chatAllowed is
                // true and deletes it otherwise.
                allNoOrSendMessage();
                break;
            case 2009://全体左右镜像
                if (mContext == null) {
                    return;
                }
                // getMirrorMode flips the stored preference as a side effect, so it must run
                // exactly once per toggle. The resulting mode is applied locally to each camera
                // stream of the peerId user. Nothing is applied when the user has no cameras.
                int mirrorMode = getMirrorMode();
                if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
                    for (int i = 0; i < roomUser.mCameraIds.size(); i++) {
                        String streamId1 = roomUser.mCameraIds.get(i);
                        RoomInterface.getInstance().setLocalVideoMirrorMode(streamId1, mirrorMode);
                    }
                }
                break;
            case 2002://全体静音
                // isChecked is ignored here. banAllOrcancelall decides from RoomSession.allNoAudio
                // alone.
                banAllOrcancelall();
                break;
            case 2008://画面合成焦点
                // Checked publishes focusLayout with this widget's getPeerId() and getStreamId(),
                // not the peerId and streamId parameters. Unchecked publishes videoLayout with no
                // focus fields. Both use the name and id "SetRoomLayout".
                JSONObject jsonObject = new JSONObject();
                try {
                    if (isChecked) { //走焦点合成
                        jsonObject.put("roomLayout", "focusLayout");
                        jsonObject.put("focusVideoId", getPeerId());
                        jsonObject.put("streamId", getStreamId());
                        RoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(),
                                jsonObject.toString(), true, null, null);
                    } else { //普通视频合成
                        jsonObject.put("roomLayout", "videoLayout");
                        RoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(),
                                jsonObject.toString(), true, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //禁言/取消禁言发送消息给所有人
    private void allNoOrSendMessage() {
        // The isAllBanSpeak field carries the current RoomSession.chatAllowed value. When it is
        // true, LiveAllNoChatSpeaking is published to everyone; when false, the same message is
        // deleted with the same payload.
        try {
            JSONObject data = new JSONObject();
            data.put("isAllBanSpeak", RoomSession.chatAllowed);
            if (RoomSession.chatAllowed) {
                RoomInterface.getInstance().pubMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), data.toString(), true, null, null);
            } else {
                RoomInterface.getInstance().delMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //全体静音/取消全体静音
    private void banAllOrcancelall() {
        // If the room-wide mute is active, deleting the LiveAllNoAudio message lifts it. Otherwise
        // the message is published with an empty payload.
        if (RoomSession.allNoAudio) {
            RoomInterface.getInstance().delMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "");
        } else {
            RoomInterface.getInstance().pubMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "", true, null, null);
        }
    }

    //切换全体镜像设置并返回流的镜像模式
    private int getMirrorMode() {
        // Reads isVideoMirror and stores its negation. It returns 2 if the value read was true, or
        // 1 otherwise; for example, stored false becomes true and the method returns 1.
        int mirrorMode;
        Object o = SPUtils.get(mContext, "classroom", "isVideoMirror", false);
        boolean isMirror = false;
        // A null read skips both the write and the property change. isMirror stays false, so the
        // result is 1.
        if (o == null) {
        } else {
            isMirror = (boolean) o;
            SPUtils.put(mContext, "classroom", "isVideoMirror", !isMirror);//设置全局变量
            // The local preference is written in every non-null case. The own-stream property is
            // sent to others only when hasFlag151 is false and hasFlag148 is true.
            if (!RoomControler.hasFlag151()) {
                if (RoomControler.hasFlag148()) {
                    RoomInterface.getInstance().changeUserProperty(RoomInterface.getInstance().getMySelf().peerId, MsgType.__allExceptSender.name(), "isVideoMirror", !isMirror);//设置自己流的属性
                }
            }
        }
        if (isMirror) {
            mirrorMode = 2;
        } else {
            mirrorMode = 1;
        }
        return mirrorMode;
    }
}
