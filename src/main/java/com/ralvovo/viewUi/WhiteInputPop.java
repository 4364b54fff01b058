/*
 * Builds one popup in the constructor and reuses it for every show. showInputWindow empties the
 * box, binds the caller's listener and opens the popup at the bottom of the anchor's window.
 * onDismiss hands the final text to that listener and then drops it, so text is sent once per
 * show. Any later dismiss or text change sends nothing until the next show.
 */
package com.ralvovo.viewUi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvovo.listener.OnSendClickListener;

/**
 * 白板文字输入框. While the user types, each change goes out through onInputText (the board
 * previews it); when the box closes, by its button, the keyboard's done key or a tap outside,
 * the text goes out once through onSendMessage (the board commits it).
 */
public class WhiteInputPop implements PopupWindow.OnDismissListener {

    /**
     * Held so the listeners built in the constructor can reach the popup and the box after
     * construction.
     */
    public Activity activity;
    public PopupWindow popupWindow;
    public EditText editText;
    /**
     * Set by showInputWindow and nulled in onDismiss, so it is non-null only between a show and
     * its dismissal.
     */
    public OnSendClickListener listener;

    public WhiteInputPop(Activity activity) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setBackgroundColor(Color.WHITE);
        editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // afterTextChanged runs for every change to the box, including the setText("") done by
        // showInputWindow.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box before it shows is not typing.
                if (listener != null && popupWindow.isShowing()) {
                    listener.onInputText(s.toString());
                }
            }
        });
        // Any editor action closes the popup, not only the done key the box asks for. Returning
        // true consumes the action, so the keyboard's own handling does not also run.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
        // Width 0 with weight 1 lets the box take all the width the button leaves over.
        content.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        content.addView(ok);

        // The last argument makes the popup focusable, which the box needs to receive keyboard
        // input.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Resizing for the soft keyboard keeps the bottom-anchored popup visible above it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Closing by the button, the editor action or a tap outside all end in onDismiss, which
        // sends the text.
        popupWindow.setOnDismissListener(this);
    }

    /**
     * 显示输入框
     */
    public void showInputWindow(View anchor, OnSendClickListener listener) {
        // The box is cleared before the new listener is set. A listener left from an earlier show
        // has already been nulled by onDismiss.
        editText.setText("");
        this.listener = listener;
        // Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the anchor's
        // window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        editText.requestFocus();
    }

    public void show(View anchor, OnSendClickListener listener) {
        showInputWindow(anchor, listener);
    }

    @Override
    public void onDismiss() {
        // The null check plus the reset below keep a second dismissal from sending the text twice.
        // An empty box is still sent, as "".
        if (listener != null) {
            listener.onSendMessage(editText.getText().toString());
            listener = null;
        }
    }
}
