/*
 * Publishes room signalling messages through the shared RoomInterface and posts room start and end
 * requests over HTTP. The signalling methods build JSON payloads and call pubMsg or delMsg with a
 * message name, an id, and a MsgType audience. Who may send depends on the caller's role, and the
 * role is read from getMySelf on every call. The targetId field holds a recipient set earlier
 * through setTargetId, and both raise-hand senders pass it to pubMsg. sendClassBegin chains into
 * requestRoomConfig, so the start request goes out right after the ClassBegin message.
 */
package com.daldatia.manage;

import android.view.View;
import android.widget.RelativeLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.popupwindow.VideoPollPopupWindow;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.tools.MediaUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议信令 负责信令的发送
 * 包括：
 * 取消视频双击
 * 修改视频属性
 * 开始举手
 * 请求开始课程
 * 请求结束房间
 * 发送举手顺序
 * 添加到举手列表
 */

public class SendingSignalling {

    /**
     * Created lazily by getInstance. The field is public, so other code can also reassign it.
     */
    public static SendingSignalling instance;
    /**
     * The recipient used by sendRaiseHandSort and sendRaiseHand. When it is null they pass an
     * empty string instead.
     */
    public String targetId;

    /**
     * The null check and the creation run under the class lock, so concurrent first callers share
     * one instance.
     */
    public static SendingSignalling getInstance() {
        synchronized (SendingSignalling.class) {
            if (instance == null) {
                instance = new SendingSignalling();
            }
        }
        return instance;
    }

    /**
     * 取消视频双击
     * 发送 MsgType.__all;doubleClickVideo;delMsg
     *
     * @param targetId
     */
    public void cancelDoubleClickVideo(String targetId) {
        RoomInterface.getInstance().delMsg("doubleClickVideo", "doubleClickVideo", MsgType.__all.name(), "");
    }

    /**
     * 删除视频属性，取消拖拽
     *
     * @param targetId
     */
    public void removeVideoAttribute(String targetId) {
        // This id must match the one sendVideoAttribute builds, "VideoAttribute_" plus the stream
        // id, or the delete will not reach the published entry.
        String mTargetId = "VideoAttribute_" + targetId;
        RoomInterface.getInstance().delMsg("VideoAttribute", mTargetId, MsgType.__all.name(), "");
    }

    /**
     * 开始举手
     * id的计算方式 "RaiseHandStart_"+RoomInfo.getInstance().getSerial() + "_" + System.currentTimeMillis() / 1000
     */
    public void startRaiseHand() {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        // Only role 0 can open a raise-hand round. Other roles return silently.
        if (mySelf.role == 0) {
            try {
                JSONObject timeData = new JSONObject();
                // maxSort 300 matches the max of 300 that sendRaiseHandSort sends.
                timeData.put("maxSort", 300);
                timeData.put("subInterval", 2500);
                JSONObject data = new JSONObject();
                data.put("type", "useSort");

                // The id ends in whole seconds, for example serial "123" at 1700000000500 ms gives
                // "RaiseHandStart_123_1700000000". Two calls in the same second therefore reuse
                // one id.
                RoomInterface.getInstance().pubMsg("RaiseHandStart", "RaiseHandStart_" + RoomInfo.getInstance().getSerial()
                                + "_" + System.currentTimeMillis() / 1000, MsgType.__all.name(), timeData.toString(), true,
                        null, null, data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送开始课程
     */
    public void sendClassBegin() {
        // Playback is stopped before the ClassBegin message goes out.
        MediaUtil.unplayAll();
        JSONObject joData = new JSONObject();
        try {
            joData.put("recordchat", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RoomInterface.getInstance().pubMsg("ClassBegin", "ClassBegin", MsgType.__all.name(), joData.toString(),
                true, "", "");

        // Runs after the ClassBegin publish. For any role other than 0 it returns without a
        // request.
        requestRoomConfig();
    }

    /**
     * 开始上课后将房间信息传给服务端
     */
    public final void requestRoomConfig() {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        // mySelf is dereferenced here without a null check, unlike the other methods in this
        // class.
        if (mySelf.role != 0) {
            return;
        }

        String url = RoomVariable.getInstance().buildUrlWithPort(BuildVars.roomStartPath);
        Map<String, String> parmas = new HashMap<>();
        // Form fields are serial, company id, own peer id and role, sent as strings.
        parmas.put("serial", RoomInfo.getInstance().getSerial());
        parmas.put("companyid", RoomInfo.getInstance().getCompanyId());
        parmas.put("userid", RoomInterface.getInstance().getMySelf().peerId);
        parmas.put("roleid", String.valueOf(RoomInterface.getInstance().getMySelf().role));

        // The post is asynchronous. A parse error inside the callback is printed rather than
        // thrown.
        OkHttpUtil.getInstance().enqueuePostForm(url, parmas, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject jo = Tools.parseJsonResponse(response);
                    if (jo != null) {
                        jo.getInt("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 结束房间 act=3
     */
    public void requestRoomStatus() {
        MediaUtil.unplayAll();
        String url = RoomVariable.getInstance().buildUrlWithPort(BuildVars.roomOverPath);
        Map<String, String> parmas = new HashMap<>();
        // act is fixed at 3 for this request.
        parmas.put("act", String.valueOf(3));

        RoomInfo roomInfo = RoomInfo.getInstance();
        // Each null check drops its fields from the form, so the post still goes out with the
        // fields that remain.
        if (roomInfo != null) {
            parmas.put("serial", roomInfo.getSerial());
            parmas.put("companyid", roomInfo.getCompanyId());
        }

        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf != null) {
            parmas.put("userid", String.valueOf(mySelf.peerId));
            parmas.put("roleid", String.valueOf(mySelf.role));
        }

        OkHttpUtil.getInstance().enqueuePostForm(url, parmas, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject jo = Tools.parseJsonResponse(response);
                    if (jo != null) {
                        jo.getInt("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 发送视频坐标
     * 发送 MsgType.__allExceptSender;VideoAttribute_[streamId];pubMsg
     *
     * @param chVideoView
     * @param relativeLayout
     * @param thumbRecyclerView
     */
    public void sendVideoAttribute(CHVideoView chVideoView, RelativeLayout relativeLayout, View thumbRecyclerView) {
        try {
            JSONObject joData = new JSONObject();
            //算出width和height最大值
            double minPercentWidth = ClassSizeInfo.getInstance().getPanelWidth() - chVideoView.getWidth();
            double minPercentHeight = ClassSizeInfo.getInstance().getThumbHeight() - chVideoView.getHeight();
            //面板在水平方向上的偏移
            int ap = (ClassSizeInfo.getInstance().getVideoWidth() - ClassSizeInfo.getInstance().getPanelWidth()) / 2;
            // The top is measured below the thumbnail strip. Example: top 325 with a strip 100
            // high gives (325-100)/450 = 0.5.
            double percentTop = (double) (chVideoView.getTop() - thumbRecyclerView.getHeight()) / minPercentHeight;
            double percentLeft = (double) (chVideoView.getLeft() - ap) / minPercentWidth;
            // Scale compares the view height with one sixth of the thumb height. Example: 150 /
            // (600/6) = 1.5.
            double scale = (double) chVideoView.getHeight() / (ClassSizeInfo.getInstance().getThumbHeight() / 6);
            //该item的streamId
            String mStreamId = chVideoView.getPeerId() + ":video:" + chVideoView.getSourceId();

            joData.put("percentTop", percentTop);
            joData.put("percentLeft", percentLeft);
            joData.put("isDrag", true);
            joData.put("streamId", mStreamId);
            joData.put("userId", chVideoView.getPeerId());
            joData.put("scale", scale);

            String targetId = "VideoAttribute_" + mStreamId;

            //percentTop小于0时删除视频属性
            if(percentTop < 0){
                RoomInterface.getInstance().delMsg("VideoAttribute", targetId, MsgType.__all.name(), "");
                return;
            }

            // The peer is added to the poll popup list before the attribute is published.
            VideoPollPopupWindow.getInstance().addPollPeerId(chVideoView.getPeerId());
            // The audience excludes the sender, so the device that dragged the view does not
            // receive its own position back.
            RoomInterface.getInstance().pubMsg("VideoAttribute", targetId, MsgType.__allExceptSender.name(), joData.toString(), true,
                    null, chVideoView.getPeerId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送举手顺序
     * 发送 MsgType.__none;RaiseHandResult;pubMsg
     *
     * @param isRaiseHand
     */
    public void sendRaiseHandSort(boolean isRaiseHand) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }

        // Roles 0 and 1 may send the sort result. Other roles do nothing.
        if (mySelf.role == 0 || mySelf.role == 1) {
            try {
                JSONObject resultData = new JSONObject();
                resultData.put("min", 1);
                resultData.put("max", 300);

                JSONObject data = new JSONObject();
                // isRaiseHand selects subSort, which joins the hand list, or unsubSort, which
                // leaves it.
                if (isRaiseHand) {
                    //加入举手列表
                    data.put("type", "subSort");
                } else {
                    //移除举手列表
                    data.put("type", "unsubSort");
                }

                // A fresh random id is used on each call, so every result is a separate message
                // rather than an update of the previous one.
                RoomInterface.getInstance().pubMsg("RaiseHandResult", Tools.randomUuid(), MsgType.__none.name(), resultData.toString(), false,
                        (targetId != null) ? targetId : "", null, data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送添加到举手列表
     * 发送 MsgType.__none;RaiseHand;pubMsg
     *
     * @param targetId
     * @param isRaiseHand
     */
    public void sendRaiseHand(String targetId, boolean isRaiseHand) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }

        // Only role 2 may add itself to or remove itself from the hand list.
        if (mySelf.role == 2) {
            try {
                JSONObject actions = new JSONObject();
                // The parameter targetId, not the field, keys the actions map, and it maps to the
                // caller's nickname.
                actions.put(targetId, mySelf.nickName);
                JSONObject data = new JSONObject();
                data.put("type", "sort");
                // modify is 0 when raising a hand and 1 when lowering it.
                if (isRaiseHand) {
                    data.put("modify", 0);
                } else {
                    data.put("modify", 1);
                }
                data.put("actions", actions);
                // this.targetId is the field from setTargetId. The parameter targetId is passed
                // separately as a later argument.
                RoomInterface.getInstance().pubMsg("RaiseHand", Tools.randomUuid(), MsgType.__none.name(), null, false,
                        (this.targetId != null) ? this.targetId : "", targetId, data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called before the raise-hand senders for them to carry a recipient. Otherwise they
     * send an empty string.
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

}
