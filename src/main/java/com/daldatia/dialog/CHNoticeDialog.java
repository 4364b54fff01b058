/*
 * Shows a titled message with confirm and cancel buttons. The inherited title and content are
 * applied when the dialog is shown. Confirm dismisses and then calls dialogListener.onDialogResult
 * with null; cancel only dismisses, without notifying.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.BaseDialog;

public class CHNoticeDialog extends BaseDialog {

    public Button confirmButton;
    public Button cancelButton;
    public TextView messageView;
    public TextView titleView;

    public CHNoticeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here dismiss runs before the listener, the reverse of the exit dialogs, so the
                // listener runs after the dialog has started closing.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onDialogResult(null);
                }
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_notice);
        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_msg);
        confirmButton = findViewById(R.id.bt_dialog_ensure);
        cancelButton = findViewById(R.id.bt_dialog_cancle);
    }

    @Override
    public void onShown() {
        // Each text is replaced only when non-empty, so an empty title keeps the layout's default
        // heading.
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
