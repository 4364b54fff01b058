/*
 * Builds a chat input bar inside a full-width popup window pinned to the bottom of the activity.
 * It holds a text box, an emoji grid, and picture and send buttons. The constructor inflates and
 * wires the views once, show() opens the bar and asks for the soft keyboard, and clicks are routed
 * through onClick. keyboardHeight is shared state set from outside through setPlaceholderHeight; a
 * nonzero value is read as "keyboard open", which gates every call that toggles the keyboard shut.
 * The context must be an Activity, because show() casts it to reach the window's decor view.
 */
package com.daldatia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.FaceGVAdapter;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.KeyBackObservableEditText;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInputRoompop implements View.OnClickListener {

    private Context context;
    private KeyBackObservableEditText inputEdit;
    private CheckBox emojiCheck;
    private CheckBox pictureCheck,sendCheck;
    private GridView faceGrid;
    private LinearLayout chatLayout,putLayout;
    private PopupWindow popupWindow;
    /**
     * Last keyboard height given to setPlaceholderHeight; 0 means the keyboard is treated as
     * closed.
     */
    private int keyboardHeight;
    private View placeholderView;
    private UploadPhotoListener photoListener;

    public ChatInputRoompop(Context context, UploadPhotoListener updataPictureListener) {
        this.context = context;
        this.photoListener = updataPictureListener;
        initView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.chat_pop_send) {

                String strData = inputEdit.getText().toString();

                RoomUser user = RoomInterface.getInstance().getMySelf();

                // Empty text or an unknown local user sends nothing and leaves the text box as it
                // is.
                if(TextUtils.isEmpty(strData) || user == null)
                    return;

                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSSS");

                Map<String,Object> attr = new HashMap<>();
                attr.put("type", 0);
                attr.put("time", Tools.formatHourMinute(System.currentTimeMillis()/1000));
                // Message id joins the sender's peerId with a timestamp, down to milliseconds,
                // from the moment of sending.
                attr.put("id", "chat_" + user.peerId + "_" + df.format(new Date()));
                if(TextUtils.isEmpty(RoomSession.privateChatNickname)){
                    // With no private-chat target the nickname is sent as an empty string, not
                    // left out.
                    attr.put("toUserNickname","");
                }else{
                    attr.put("toUserNickname",RoomSession.privateChatNickname);
                }
                attr.put("msgtype","text");
                // isToSender is added only during a private chat; otherwise the key is absent.
                if (!TextUtils.isEmpty(RoomSession.privateChatPeerId))
                    attr.put("isToSender", true);

                try {
                    JSONObject senderObj = new JSONObject();
                    senderObj.put("id",user.peerId);
                    senderObj.put("role",user.role);
                    senderObj.put("nickname",user.nickName);

                    attr.put("sender",senderObj);

                } catch (JSONException e) {
                    // If building the sender object fails, the message is still sent, without a
                    // sender entry.
                    e.printStackTrace();
                }

                //发送消息

                RoomInterface.getInstance().sendMessage(strData, MsgType.__all.name(), attr);

                // The box is cleared only after sendMessage has been called, so nothing typed is
                // lost on the early return.
                inputEdit.setText("");
        } else if (viewId == R.id.chat_pop_picture) {
                //上传图片
                if(photoListener != null){
                    // Picture upload is left to the listener, which receives the request code 101.
                    photoListener.photoClickListener(101);
                }
        } else if (viewId == R.id.chat_pop_emile) {
                // Keyboard is closed before the grid is toggled so the two do not both claim the
                // bottom of the screen.
                updateKeyboardState(false);
                if (faceGrid.getVisibility() == View.VISIBLE) {
                    faceGrid.setVisibility(View.GONE);
                } else {
                    faceGrid.setVisibility(View.VISIBLE);
                }
        }
    }


    //更新弹窗键盘的状态
    private void updateKeyboardState(final boolean isToOpen) {
        // Posted to the text box's queue so the focus and keyboard work runs after pending view
        // work such as the popup's first layout.
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
               if (isToOpen) {
                    // Opening the keyboard always hides the emoji grid first.
                    if (faceGrid.getVisibility() == View.VISIBLE)
                        faceGrid.setVisibility(View.GONE);

                    inputEdit.requestFocus();
                    inputEdit.setFocusable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setTouchable(true);

                    // toggleKeyboard flips the current state, which is why the close branch below
                    // only calls it when keyboardHeight says the keyboard is open.
                    KeyboardUtils.toggleKeyboard(inputEdit);

                } else {
                    //关闭键盘的前提是需要先打开键盘了
                    if (keyboardHeight != 0)
                        KeyboardUtils.toggleKeyboard(inputEdit);

                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        // Inflated without a parent; the view becomes the popup's content below.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_chat_input, null, false);
        putLayout = (LinearLayout) v.findViewById(R.id.ll_put);
        placeholderView = v.findViewById(R.id.placeholder);
        chatLayout = (LinearLayout) v.findViewById(R.id.ll_chat);
        inputEdit = (KeyBackObservableEditText) v.findViewById(R.id.chat_pop_input);
        emojiCheck = (CheckBox) v.findViewById(R.id.chat_pop_emile);
        pictureCheck = (CheckBox) v.findViewById(R.id.chat_pop_picture);
        sendCheck = (CheckBox) v.findViewById(R.id.chat_pop_send);
        faceGrid = (GridView) v.findViewById(R.id.chart_face_gv);
        sendCheck.setOnClickListener(this);
        pictureCheck.setOnClickListener(this);
        emojiCheck.setOnClickListener(this);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);

        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (faceGrid.getVisibility() == View.VISIBLE)
                    faceGrid.setVisibility(View.GONE);
                // Returning false lets the text box still handle the touch for focus and cursor
                // placement after the grid is hidden.
                return false;
            }
        });
        // The adapter is given the text box so picking a face in the grid can act on the input.
        faceGrid.setAdapter(new FaceGVAdapter(context, inputEdit));
        faceGrid.setSelector(new ColorDrawable(0x00000000));

        if (popupWindow == null)
            popupWindow = new PopupWindow(ScreenUtils.getInstance().getScreenSize()[0]+ScreenUtils.getInstance().getBarHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the constructor call is governed by the null check; the settings that follow
            // run every time initView runs.
            popupWindow.setContentView(v);
            popupWindow.setClippingEnabled(false);
            LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)inputEdit.getLayoutParams();
            layoutParams.leftMargin+=ScreenUtils.getInstance().getBarHeight();
            inputEdit.setLayoutParams(layoutParams);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xcccccc));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // Leaves the keyboard state to updateKeyboardState instead of letting the window
            // change it on show.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        //添加PopupWindow的dismiss监听事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (faceGrid.getVisibility() == View.VISIBLE)
                    faceGrid.setVisibility(View.GONE);

                // Dismissal closes the keyboard only if it is known to be open, since the call
                // toggles.
                if (keyboardHeight != 0)
                    KeyboardUtils.toggleKeyboard(inputEdit);
            }
        });
        // emojiFilter is a field initializer, so it is already set when the constructor calls
        // initView; text is also capped at 140 characters.
        inputEdit.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(140)});

    }

    //去除emoji词汇
 private InputFilter emojiFilter = new InputFilter(){
        Pattern mPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE
                | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher m = mPattern.matcher(source);
            if (m.find()) {
                return "";
            }
            return null;
        }
    };
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Bottom gravity with a y offset of the navigation bar height places the bar just
            // above the navigation bar.
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0,ScreenUtils.getInstance().getNavigationBarHeight());

            // Keyboard is requested only when this call actually showed the popup.
            updateKeyboardState(true);
        }
    }

    // 该方法通过设置占位view的高度来实现键盘始终紧贴在PopupWindow的顶部
    public void setPlaceholderHeight(int selectHeight) {
        // Stored so later toggles know whether the keyboard is open; passing 0 marks it closed.
        keyboardHeight = selectHeight;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) placeholderView.getLayoutParams();

        // The placeholder takes the keyboard's height, pushing the input row up so it sits right
        // above the keyboard.
        params.height = selectHeight;

        placeholderView.setLayoutParams(params);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The dismiss listener set in initView then hides the grid and closes an open
            // keyboard.
            popupWindow.dismiss();
        }
    }

}
