/*
 * A bottom input bar for typing a question and sending it to the room's super users. The
 * constructor builds the view and PopupWindow once. show displays the bar and, in mode 1, focuses
 * the field, and onFocusChange then raises the keyboard. sendQuestion runs from the send button or
 * the keyboard's send action: it builds a message with sender attributes, sends it through
 * RoomInterface, appends a QuestionItem to LiveRoomManage.questionItems, notifies the listener and
 * clears the field. Text edits and sends are reported to an optional QuestioninputOnClickListener.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.manage.LiveRoomManage;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestioninputPopupWindow implements View.OnFocusChangeListener,
                                                 TextView.OnEditorActionListener {

    public Context context;
    public EditText inputEditText;
    public Button sendButton;
    public PopupWindow popupWindow;
    public View contentView;

    /**
     * Optional callback; while null, edits and sends are not reported.
     */
    public QuestioninputOnClickListener clickListener;

    public QuestioninputPopupWindow(final Context context) {
        this.context = context;

        initView();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (inputEditText != null) {
            KeyboardUtils.hideKeyboard(inputEditText);
        }
    }

    public void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_question_input, null, false);
        // Measured with unspecified specs right after inflating, before any window holds the view.
        contentView.measure(0, 0);
        inputEditText = contentView.findViewById(R.id.ed_question_input);
        sendButton = contentView.findViewById(R.id.but_send_commit);
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnEditorActionListener(this);
        inputEditText.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendQuestion();
            }
        });
        // Null when reached from the constructor; if initView runs again, the existing window is
        // kept and only its content is replaced.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        /** 设置背景 */
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCCCCCC));
        /** 设置软件盘弹出的模式 */
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Being focusable lets the popup receive keyboard input, and outside touches close it;
        // closing clears focus, which hides the keyboard through onFocusChange.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                inputEditText.clearFocus();
            }
        });
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * 键盘发送事件
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEND triggers a send; false is returned in every case, so the action is
        // never reported as consumed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                sendQuestion();
                return false;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus) {
            // Posted to the view's queue so that the keyboard call runs after this focus callback
            // returns.
            inputEditText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(inputEditText);
                }
            });
        } else {
            inputEditText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(inputEditText);
                }
            });
        }
    }

    /**
     * 设置监听器
     *
     * @param l 具体实现监听器
     */
    public void setListener(QuestioninputOnClickListener l) {
        clickListener = l;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 输入框接口
     */
    public interface QuestioninputOnClickListener {
        void onSent();

        void onInputChanged(Editable s);
    }

    /**
     * Does nothing while already showing; mode 1 also requests focus to bring up the keyboard, and
     * other modes show the bar unfocused.
     */
    public void show(View view, final int mode) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            if (mode == 1) {
                inputEditText.requestFocus();//获取焦点 光标出现
            }
        }
    }

    /**
     * afterTextChanged passes the edited Editable to the listener once each change has been
     * applied.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        public int start;
        public String before;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int before) {
            this.before = s.toString();
            this.start = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clickListener != null) {
                clickListener.onInputChanged(s);
            }
        }
    };

    /**
     * 发送提问
     */
    public final void sendQuestion() {
        // Trimmed text; empty or whitespace-only input returns without sending, notifying or
        // clearing the field.
        String input = inputEditText.getText()
                                    .toString()
                                    .trim();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        // Current time in seconds, formatted by Tools.formatHourMinute; the same string goes into
        // the message and the local item.
        String timeNow = Tools.formatHourMinute(System.currentTimeMillis() / 1000);
        // The id joins the own peerId with an 18-character stamp from this pattern, e.g. "chat_" +
        // peerId + "_" + stamp; the local QuestionItem stores the same id, so the sent and local
        // copies match.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
        String id = "chat_" + RoomInterface.getInstance()
                                           .getMySelf().peerId + "_" + formatter1.format(new Date());
        Map<String, Object> attrMap = new HashMap<>();
        attrMap.put("type", 1);
        attrMap.put("time", timeNow);
        attrMap.put("id", id);
        // Empty recipient fields mean no single target user; the message type given to sendMessage
        // selects the receivers.
        attrMap.put("toUserNickname", "");
        attrMap.put("toUserID", "");
        attrMap.put("msgtype", "text");
        // If building the sender JSON throws, the message is still sent, only without a sender
        // entry.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", RoomInterface.getInstance()
                                              .getMySelf().peerId);
            jsonObject.put("role", RoomInfo.getInstance()
                                           .getRoomRole());
            jsonObject.put("nickname",
                           RoomInterface.getInstance()
                                        .getMySelf()
                                        .nickName);
            attrMap.put("sender", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The receivers are named by MsgType.__allSuperUsers.
        RoomInterface.getInstance()
                     .sendMessage(input, MsgType.__allSuperUsers.name(), attrMap);
        // Added to the shared local list straight after sending, not after any reply, with the
        // last flag set to false.
        LiveRoomManage.questionItems.add(new QuestionBean.QuestionItem(id, input,
                                                                       RoomInterface.getInstance()
                                                                                    .getMySelf().nickName,
                                                                       timeNow, false));

        if (clickListener != null) {
            clickListener.onSent();
        }

        // Clearing the text fires afterTextChanged, so the listener sees an empty Editable after
        // onSent; clearing focus then hides the keyboard through onFocusChange.
        inputEditText.setText("");
        inputEditText.clearFocus();
    }
}
