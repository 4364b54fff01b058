/*
 * Shows the room chat as a list backed by the shared RoomSession.recentMessages list. It turns
 * incoming chat, join and leave events, and mute changes into list items or control states. New
 * items are appended to that shared list, and NotifyMessages then hands the list back to the
 * adapter and scrolls to the end. Tapping the input opens a reusable input popup, and tapping the
 * mute icon lets role 0 toggle a room-wide mute message. Image taps and photo picks are passed on
 * to an optional OnChatListener.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.ChatInputRoompop;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.listener.UploadPhotoListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatLinearLayout;

public class CHChatView extends SkinCompatLinearLayout implements View.OnClickListener, MessagesAdapter.OnChatListImageClickListener, UploadPhotoListener {
    public ListView mChatListView;
    public TextView mChatInput;
    public MessagesAdapter mAdapter;
    public Context mContext;
    public ChatInputRoompop mChatInputRoompop;
    public ImageView mChatNot;
    public LinearLayout llEditView;
    public OnChatListener mChatListener;

    public CHChatView(Context context) {
        this(context, null);
    }

    public CHChatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // Orientation is set only on this path and on the one-argument path that chains here. The
        // three-argument constructor leaves orientation as it is.
        setOrientation(LinearLayout.VERTICAL);
    }

    public CHChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_chat_control, this, true);

        mChatListView = (ListView) findViewById(R.id.lv_chat);
        mChatInput = (TextView) findViewById(R.id.et_chat_input);
        mChatNot = (ImageView) findViewById(R.id.iv_chat_not);
        llEditView = (LinearLayout) findViewById(R.id.llEditView);

        // The adapter gets the same shared list that setChatData and infoOfInandOut append to.
        mAdapter = new MessagesAdapter(mContext, RoomSession.recentMessages, true);
        mChatListView.setAdapter(mAdapter);
        mAdapter.setImageClickListener(this);
        mChatInput.setOnClickListener(this);
        mChatNot.setOnClickListener(this);
        // Role 2 never sees the mute icon, and role 4 loses the whole input row.
        if (RoomInfo.getInstance().getRoomRole() == 2) {
            mChatNot.setVisibility(GONE);
        }
        if (RoomInfo.getInstance().getRoomRole() == 4) {
            llEditView.setVisibility(GONE);
        }
    }

    /**
     * Pushes the shared list to the adapter again, redraws it and scrolls toward the last item, so
     * it must run after each append to show the new message.
     */
    public void NotifyMessages() {
        if (mAdapter != null) {
            mAdapter.updateMessages(RoomSession.recentMessages);
            mAdapter.notifyDataSetChanged();

            mChatListView.smoothScrollToPosition(mAdapter.getCount() - 1, Integer.MIN_VALUE);
        }
    }

    /**
     * The input is enabled or disabled only when the local user has role 2. The icon change and
     * the popup dismissal apply to every role, so an open input popup does not outlive the new
     * mute state.
     */
    public void disableChat(boolean disableChat) {
        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.role == 2) {
            mChatInput.setEnabled(!disableChat);
            mChatInput.setHint(mContext.getString(disableChat ? R.string.disable_chat_hint : R.string.chat_tips));
        }
        if (disableChat) {
            //对话框的禁言字样要变化
            mChatNot.setImageResource(R.mipmap.icon_chat_forbid);
        } else {
            mChatNot.setImageResource(R.mipmap.icon_chat_normal);
        }
        if (mChatInputRoompop != null) {
            mChatInputRoompop.dismiss();
        }
    }

    /**
     * Null users and role 4 users add nothing, and during desktop sharing the tip is also skipped.
     * Otherwise a tip stamped with the current HH:mm time is appended and the list is refreshed.
     */
    public void infoOfInandOut(RoomUser users, boolean isSharedDesktop, boolean isin) {
        if (users == null) {
        } else if (users.role != 4) {
            String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
            if (!isSharedDesktop) {
                RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(time, users.nickName, isin));
                NotifyMessages();
            }
        }
    }

    @Override
    public void onChatListImageClick(String picUrl) {
        if (mChatListener != null) {
            mChatListener.onChatListImageClick(picUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // The popup is built on the first tap and reused afterwards; role 4 cannot open it.
        if (view.getId() == R.id.et_chat_input) {
            if (RoomInfo.getInstance().getRoomRole() != 4) {
                if (mChatInputRoompop == null) {
                    mChatInputRoompop = new ChatInputRoompop(mContext, this);
                }
                mChatInputRoompop.show();
            }
        } else if (view.getId() == R.id.iv_chat_not) {
            // Only role 0 can toggle the room-wide mute from the icon.
            if (RoomInfo.getInstance().getRoomRole() == 0) {
                allNoOrSendMessage();
            }
        }
    }

    @Override
    public void photoClickListener(int sessionId) {
        if (mChatListener != null) {
            mChatListener.photoClickListener(sessionId);
        }
    }

    /**
     * Camera picks are ignored here and are not passed on to the listener.
     */
    @Override
    public void cameraClickListener(int sessionId) {
    }

    /**
     * Builds one of four message items: own message or someone else's, chosen by peerId equality
     * with the local user, each as either an image or text. Time and type come from the JSON body.
     * Nothing is added if the local user or the sender is null.
     */
    public void setChatData(RoomUser users, String docUrl, String msgBody) {
        JSONObject msgBodyJsonObject = Tools.toJsonObject(msgBody);
        String time = msgBodyJsonObject.optString("time");
        String msgType = msgBodyJsonObject.optString("msgtype");

        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            //自己都不存在，无法处理消息
            return;
        } else if (users == null) {
            //远端用户消息为空，无法处理消息
            return;
        }

        String picUrl = "";
        // An "onlyimg" docUrl becomes a picture URL only when it splits on dots into exactly two
        // parts. For example "/room/pic.jpg" becomes "/room/pic-1.jpg", prefixed by the protocol
        // and the document server address. With "a.b.jpg" the split gives three parts, so picUrl
        // stays empty and the message is shown as text with docUrl as its content.
        if ("onlyimg".equals(msgType)) {
            String[] split = docUrl.split("\\.");
            if (split.length == 2) {
                String newFileNameNet = split[0] + "-1." + split[1];
                picUrl = RoomVariable.protocol + RoomInfo.getInstance().getClassDocServerAddr() + newFileNameNet;
            }
        }

        MessageBean item;
        if (mySelf.peerId.equals(users.peerId)) {
            if (!TextUtils.isEmpty(picUrl)) {
                item = new MessageBean.MessageItemForImagesSelf(users.peerId, users.nickName, time, msgType, false, picUrl);

            } else {
                item = new MessageBean.MessageItemForSelf(users.peerId, users.nickName, time, msgType, docUrl, false,"");

            }
        } else {
            if (!TextUtils.isEmpty(picUrl)) {
                item = new MessageBean.MessageItemForImages(users.peerId, users.nickName, time, msgType, false, picUrl);

            } else {
                item = new MessageBean.MessageItemForOthers(users.peerId, users.nickName, time, msgType, docUrl, false);
            }
        }
        RoomSession.recentMessages.add(item);
        NotifyMessages();
    }

    //键盘高度改变
    public void setKeyBoardHeight(int height) {
        // Without an open popup there is nothing to resize, and the height is dropped.
        if (mChatInputRoompop != null) {
            mChatInputRoompop.setPlaceholderHeight(height);
        }
    }

    //全员禁言
    private void allNoOrSendMessage() {
        // Sends the current chatAllowed value as isAllBanSpeak. When chat is allowed, the mute
        // message is published to everyone; otherwise the message with the same name is deleted,
        // which lifts the mute.
        try {
            //设置全员禁言
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isAllBanSpeak", RoomSession.chatAllowed);
            if (RoomSession.chatAllowed) {
                RoomInterface.getInstance().pubMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), jsonObject.toString(), true, null, null);
            } else {
                RoomInterface.getInstance().delMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnChatListener(OnChatListener listener) {
        mChatListener = listener;
    }

    /**
     * Besides image clicks, the listener inherits the photo callbacks from UploadPhotoListener;
     * photoClickListener forwards to it.
     */
    public interface OnChatListener extends UploadPhotoListener {
        void onChatListImageClick(String picUrl);
    }
}
