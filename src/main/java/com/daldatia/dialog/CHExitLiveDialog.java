/*
 * Asks the user to confirm leaving the live session with confirm and cancel buttons. Confirm calls
 * dialogListener.onDialogResult with null and then dismisses; cancel only dismisses. The views are
 * found in initData and wired in initView, so that order is required.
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

public class CHExitLiveDialog extends BaseDialog {

    public Button confirmButton;
    public Button cancelButton;
    public TextView messageView;

    public CHExitLiveDialog(@NonNull Context context) {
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
                // Notifying before dismiss lets the listener act while the dialog is still on
                // screen.
                if (dialogListener != null) {
                    dialogListener.onDialogResult(null);
                }
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_live_exit);
        messageView = findViewById(R.id.ys_dialog_exit_msg);
        confirmButton = findViewById(R.id.ys_dialog_exit_ensure);
        cancelButton = findViewById(R.id.ys_dialog_exit_cancle);
    }

    @Override
    public void onShown() {
        // Empty or null content keeps the layout's default message.
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }
    }
}
