/*
 * Runs the chat tab of a live room: a message list backed by the RoomSession lists, a tappable
 * recipient label, a filter popup, an input popup and a flower-gift button. initViews must run
 * first, because every other method works on the views and popups it binds. Choosing a recipient,
 * whether by clicking a name in a message or picking from PrivateChatListView, writes
 * RoomSession.privateChatPeerId and privateChatNickname and recolours the label. The filter value
 * chatFilter picks which RoomSession list the adapter shows. The private chat list also needs
 * setContainerLayout to have been called, since it is added to that container.
 */
package com.daldatia.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.daldatia.R;
import com.daldatia.adapter.LiveMessagesAdapter;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.bean.ChatBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.BuildVars;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.ChatinputPopupWindow;
import com.daldatia.popupwindow.SelectedChatPopupWindow;
import com.daldatia.ui.PrivateChatListView;
import com.daldatia.utils.FlowerAnimation;
import com.daldatia.view.KeyBackObservableEditText;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.SoftKeyBoardListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the callback target for both popups, for
 * name clicks in the message adapter and for picks in the private chat list.
 */
public class MessagePageFragment extends BaseFragmentCH implements View.OnClickListener,
        SelectedChatPopupWindow.onSelectedChatClickListener,
        ChatinputPopupWindow.OnChatinputPopupClickListener,
        LiveMessagesAdapter.OnChatUserClickListener,
        PrivateChatListView.OnChatSelectListener{

    public ChatinputPopupWindow chatInputPopup = null;
    public SelectedChatPopupWindow selectedChatPopup = null;
    public LinearLayout messageInputLayout,rightLayout,inputLayout;
    public GridView faceGrid;
    public TextView selectedText,disableText;
    public KeyBackObservableEditText inputEdit;
    public ImageView flowerImage,emoticonImage,lookImage;
    public ListView messageList;
    public LiveMessagesAdapter messageAdapter;
    public View placeholderView,messageView;
    public FrameLayout flowerLayout,containerLayout;
    public FlowerAnimation flowerAnimation;
    public Handler handler;
    /**
     * Recipients offered in the private chat list; onUserClick adds at most one entry per peer id,
     * and onDestroy empties the list.
     */
    public List<ChatBean> privateChats = new ArrayList<>();
    public PrivateChatListView privateChatList;
    // 1: all messages, 2: admin messages, 3: own messages
    public int chatFilter = 1;
    /**
     * Created lazily and emptied on each filter change in onSelected.
     */
    public List<MessageBean> messageBeans;
    public RelativeLayout placeholderLayout;

    public static MessagePageFragment newInstance() {
        return new MessagePageFragment();
    }

    @Override
    public void initView(View view) {
        initViews();
    }

    /**
     * Looks every view up through rootView, so it needs the fragment's layout to be inflated
     * already.
     */
    public final void initViews() {

        flowerLayout = (FrameLayout)rootView.findViewById(R.id.ys_chat_flower);
        rightLayout = (LinearLayout)rootView.findViewById(R.id.ys_chat_right);
        inputLayout = (LinearLayout)rootView.findViewById(R.id.ys_chat_input);
        disableText = (TextView)rootView.findViewById(R.id.ys_chat_disable);

        messageList = (ListView)rootView.findViewById(R.id.msg_listview);
        flowerImage = (ImageView)rootView.findViewById(R.id.msg_flower);
        emoticonImage = (ImageView)rootView.findViewById(R.id.msg_emoticon);
        lookImage = (ImageView)rootView.findViewById(R.id.msg_look);
        selectedText = (TextView)rootView.findViewById(R.id.msg_tv_selected);
        inputEdit = (KeyBackObservableEditText) rootView.findViewById(R.id.msg_ed_input);
        placeholderLayout = (RelativeLayout)rootView.findViewById(R.id.placeholder);
        messageInputLayout = rootView.findViewById(R.id.ll_message_input);
        placeholderView = rootView.findViewById(R.id.msg_plac_view);
        faceGrid = rootView.findViewById(R.id.chart_face_gv);
        messageView = rootView.findViewById(R.id.view_message);

        selectedText.setOnClickListener(this);
        flowerImage.setOnClickListener(this);
        emoticonImage.setOnClickListener(this);
        lookImage.setOnClickListener(this);
        // With focus disabled, the inline field never raises the keyboard itself; a tap opens
        // chatInputPopup in mode 1, and the popup echoes typed text back through onInputChanged.
        inputEdit.setFocusable(false);

        selectedChatPopup = new SelectedChatPopupWindow(getActivity());
        selectedChatPopup.setClickListener(this);
        chatInputPopup = new ChatinputPopupWindow(getActivity());
        chatInputPopup.setClickListener(this);

        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chatInputPopup != null){
                    chatInputPopup.showPopup(inputEdit,1);
                }
            }
        });
        // Starts on RoomSession.recentMessages, which matches the default chatFilter of 1 so that
        // the adapter and the filter agree from the start.
        messageAdapter = new LiveMessagesAdapter(getActivity(), RoomSession.recentMessages,false);
        messageList.setAdapter(messageAdapter);
        // The cast requires the hosting activity to implement OnChatListImageClickListener;
        // otherwise it throws ClassCastException here.
        messageAdapter.setOnChatListImageClickListener((LiveMessagesAdapter.OnChatListImageClickListener)getActivity());
        messageAdapter.setOnChatUserClickListener(this);
        // Scrolls to the newest message; with an empty list the target position is -1.
        messageList.smoothScrollToPosition(messageAdapter.getCount()-1,Integer.MIN_VALUE);
        // The default recipient label reads as addressed to everyone, shown in blue;
        // onChatSelected restores the same text for the "__all" choice.
        selectedText.setText(Html.fromHtml(getString(R.string.msg_to)+"<font color='#306FFF'>"+getString(R.string.msg_all)+":</font>"));
        SoftKeyBoardListener.attach(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int i) {

                // Keeps the newest message in view when the keyboard shrinks the visible area.
                messageList.smoothScrollToPosition(messageAdapter.getCount()-1,Integer.MIN_VALUE);
            }

            @Override
            public void onKeyboardHidden(int i) {

            }
        });

    }


    @Override
    public void onUserClick(String id, String name) {
        // When RoomControler.hasFlag202() is true, a name click neither changes the recipient nor
        // adds to the list; onClick skips the recipient label under the same flag.
        if(RoomControler.hasFlag202()){
            return;
        }
        // onChatSelected stores the peer id and the display name the same way.
        RoomSession.privateChatPeerId = id;
        RoomSession.privateChatNickname = name;
        selectedText.setText(Html.fromHtml(getString(R.string.msg_to)+"<font color='#40B76B'>"+RoomSession.privateChatNickname+": </font>"));
        // A linear search by peer id keeps privateChats free of duplicates: clicking the same user
        // twice switches the recipient both times, but only the first click adds a ChatBean and
        // retitles the input popup.
        boolean has = false;
        for(ChatBean bean : privateChats){
            if(id.equals(bean.getPeerId())){
                has = true;
                break;
            }
        }
        if(!has){
            if(chatInputPopup != null){
                chatInputPopup.updateTitle("other");
            }
            privateChats.add(new ChatBean(name,false,id));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_page;
    }

    @Override
    public void onLookClick() {
        toggleSelectedChat();

    }

    /**
     * Each tap flips the popup: it opens with the current chatFilter anchored to lookImage and
     * messageInputLayout, or it closes if already open.
     */
    public void toggleSelectedChat() {
        if (selectedChatPopup != null) {
            if (selectedChatPopup.isShowing()) {
                selectedChatPopup.dismiss();
            } else {
                selectedChatPopup.show(chatFilter);
                selectedChatPopup.showAtAnchor(lookImage, messageInputLayout);
            }
        }
    }

    public void dismissPopups() {
        if (chatInputPopup != null && chatInputPopup.isShowing()) {
            // Hides the soft keyboard before dismissing so that it does not stay up after the
            // popup is gone.
            chatInputPopup.hideKeyboard();
            chatInputPopup.dismiss();
        }
        if (selectedChatPopup != null && selectedChatPopup.isShowing()) {
            selectedChatPopup.dismiss();
        }
    }

    /**
     * Maps chatFilter to the same list as onSelected, and the two must stay in step. Any other
     * value keeps the adapter's current list but still refreshes it.
     */
    public void refreshMessages() {
        if (messageAdapter != null) {
            if (chatFilter == 1) {
                messageAdapter.setMessages(RoomSession.recentMessages);
            } else if (chatFilter == 2) {
                messageAdapter.setMessages(RoomSession.sessionMessages);
            } else if (chatFilter == 3) {
                messageAdapter.setMessages(RoomSession.noticeMessages);
            }
            messageAdapter.notifyDataSetChanged();
            messageList.smoothScrollToPosition(messageAdapter.getCount()-1,Integer.MIN_VALUE);
        }
    }

    /**
     * Returns without doing anything until initViews has bound the four views. Disabling closes
     * both popups, hides the flower and right-hand controls, shows the disable label and gives the
     * input row 10dp side margins. Enabling reverses all of this with zero margins.
     */
    public void updateChatDisableState(boolean isDisable,int type) {
        if(flowerLayout == null ||rightLayout == null ||disableText == null ||inputLayout == null){
            return;
        }
        if (isDisable) {
            if (chatInputPopup != null && chatInputPopup.isShowing()) {
                chatInputPopup.dismiss();
            }
            if (selectedChatPopup != null && selectedChatPopup.isShowing()) {
                selectedChatPopup.dismiss();
            }
            flowerLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            disableText.setVisibility(View.VISIBLE);
            int padding = (int) getResources().getDimension(R.dimen.dp_10);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)inputLayout.getLayoutParams();
            params.leftMargin = padding;
            params.rightMargin = padding;
            inputLayout.setLayoutParams(params);
        }else {
            flowerLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            disableText.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)inputLayout.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            inputLayout.setLayoutParams(params);
        }
        // Type 1 always sets the all-disabled text. Type 2 sets its hint only while
        // RoomSession.chatAllowed is true. Any other type leaves the label text as it was.
        if (type == 1) {
            disableText.setText(getString(R.string.chat_all_disable));
        }else if (type == 2) {
            if (RoomSession.chatAllowed) {
                disableText.setText(getString(R.string.live_disable_chat_hint));
            }
        }
    }

    /**
     * Needs both the host and the local user. It plays the animation, disables the button and
     * hides the popup's flower, then publishes a gift message to everyone with a count of 1 and
     * the sender's nickname, reports it to the server and re-arms the button after 10000 ms.
     */
    public void sendFlower() {
        RoomUser me = RoomInterface.getInstance().getMySelf();
        if (RoomSession.hostUser == null || me == null) {
            return;
        }
        if (handler == null) {
            // Created on the calling thread, normally the UI thread since the caller is a click,
            // so the delayed re-enable also runs there and can touch the views.
            handler = new Handler();
        }
        if (flowerAnimation == null) {
            flowerAnimation = new FlowerAnimation();
        }
        flowerAnimation.play(flowerImage);
        flowerImage.setEnabled(false);
        if (chatInputPopup != null) {
            chatInputPopup.setFlowerVisible(false);
        }
        JSONObject flowerInfo = new JSONObject();
        try {
            flowerInfo.put("num", 1);//礼物数量
            flowerInfo.put("nickname", me.nickName);
            RoomInterface.getInstance().pubMsg("LiveGivigGifts", "givigGifts_" + me.peerId,
                    MsgType.__all.name(), flowerInfo.toString(), false, null, null,"");
            // Runs only if building the JSON succeeded; the re-enable timer below is scheduled
            // either way.
            reportFlower(me,RoomSession.hostUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // re-enable the flower button after 10 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flowerImage.setEnabled(true);
                if (chatInputPopup != null) {
                    chatInputPopup.setFlowerVisible(true);
                }
                flowerImage.setVisibility(View.VISIBLE);

            }
        }, 10000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.msg_tv_selected) {
            if(!RoomControler.hasFlag202()){
                onToLabelClick();
            }
        } else if (id == R.id.msg_emoticon) {
            if (chatInputPopup != null) {
                chatInputPopup.showPopup(inputEdit,2);
                chatInputPopup.toggleEmoticonPanel();
            }
        } else if (id == R.id.msg_look) {
            toggleSelectedChat();
        } else if (id == R.id.msg_flower) {
            sendFlower();
        }

    }
    @Override
    public void onInputChanged(Editable s) {
        if (inputEdit != null) {
            inputEdit.setText(s);
        }
    }
    @Override
    public void onToLabelClick() {
        if(getActivity() == null){
            return;
        }
        if (privateChatList == null) {
            privateChatList = new PrivateChatListView(getActivity());
            privateChatList.setOnChatSelectListener(this);
        }
        privateChatList.setDatas(containerLayout,privateChats);
        // Removing the view before adding it avoids the IllegalStateException that addView throws
        // for a child that still has a parent, for example on a second tap while the list is open.
        containerLayout.removeView(privateChatList);
        containerLayout.addView(privateChatList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    public boolean isPrivateChatShown() {
        return privateChatList != null && privateChatList.isShow();
    }
    @Override
    public void onChatSelected(String peerId, String nickName) {
        // "__all" stands for everyone: the stored peer id and nickname become empty strings and
        // the input popup gets "__all" as its title key. Any other id is stored as a private
        // recipient, and the popup gets "other".
        if(peerId.equals("__all")){
            RoomSession.privateChatPeerId  = "";
            RoomSession.privateChatNickname = "";
            selectedText.setText(Html.fromHtml(getString(R.string.msg_to)+"<font color='#306FFF'>"+getString(R.string.msg_all)+": </font>"));
            if(chatInputPopup != null){
                chatInputPopup.updateTitle(peerId);
            }
            return;
        }
        RoomSession.privateChatPeerId = peerId;
        RoomSession.privateChatNickname = nickName;
        selectedText.setText(Html.fromHtml(getString(R.string.msg_to)+"<font color='#40B76B'>"+RoomSession.privateChatNickname+": </font>"));
        if(chatInputPopup != null){
            chatInputPopup.updateTitle("other");
        }
    }
    /**
     * Drops the list only when it is showing, so the next onToLabelClick builds a new one.
     */
    public void removePrivateChatList() {
        if(containerLayout != null){
            if (privateChatList != null && privateChatList.isShow()) {
                containerLayout.removeView(privateChatList);
                privateChatList = null;
            }
        }

    }
    @Override
    public void onFlowerClick() {
        sendFlower();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the recipient list is cleared; the shared RoomSession fields keep whatever
        // recipient was last chosen.
        if(privateChats != null){
            privateChats.clear();
        }
    }

    @Override
    public void onSelected(int filter) {
        if (chatFilter != filter) {
            if (messageAdapter != null) {
                chatFilter = filter;
                if(messageBeans == null){
                    messageBeans = new ArrayList<>();
                }
                messageBeans.clear();
                if (chatFilter == 1) {
                    lookImage.setImageResource(R.drawable.selector_chat_all);
                    messageAdapter.setMessages(RoomSession.recentMessages);
                } else if (chatFilter == 2) {
                    lookImage.setImageResource(R.mipmap.icon_chat_admin);
                    messageAdapter.setMessages(RoomSession.sessionMessages);
                } else if (chatFilter == 3) {
                    lookImage.setImageResource(R.mipmap.icon_chat_self);
                    messageAdapter.setMessages(RoomSession.noticeMessages);
                }
                messageList.smoothScrollToPosition(messageAdapter.getCount()-1,Integer.MIN_VALUE);
            }

        }
    }

    /**
     * Posts the room serial, sender, recipient (the host) and a number of "1" as a form,
     * asynchronously. The result code is parsed, but neither it nor a failure changes any state.
     */
    public final void reportFlower(RoomUser me,RoomUser host){
        Map<String,String> params = new HashMap<>();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("sender_id",me.peerId);
        params.put("sender_name",me.nickName);
        params.put("flower_id",host.peerId);
        params.put("flower_name",host.nickName);
        params.put("number",String.valueOf(1));
        OkHttpUtil.getInstance().enqueuePostForm(BuildVars.getSendFlowersUrl(),params,new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = Tools.parseResponse(response);
                if(jsonObject != null){
                    jsonObject.optInt("result");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    public void setContainerLayout(FrameLayout containerLayout) {
        this.containerLayout = containerLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the message area once class has begun or when RoomControler.hasFlag201() is true;
        // nothing here shows it again.
        if(RoomSession.classBegun || RoomControler.hasFlag201()){
            setMessageViewVisible(false);
        }
    }
    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is in both
     * directions.
     */
    public void setMessageViewVisible(boolean visible){
        if(messageView != null){
            if(visible){
                if(messageView.getVisibility() == View.GONE){
                    messageView.setVisibility(View.VISIBLE);
                }
            }else {
                if(messageView.getVisibility() == View.VISIBLE){
                    messageView.setVisibility(View.GONE);
                }
            }
        }
    }
}
