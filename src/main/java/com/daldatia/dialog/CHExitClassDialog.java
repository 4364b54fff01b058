/*
 * Asks the user to confirm leaving the class with confirm and cancel buttons. Only confirm reports
 * back: it calls dialogListener.onDialogResult with null as a bare signal, then dismisses. Cancel
 * just dismisses. Views are looked up in initData and wired in initView, so initData must run
 * first.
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

public class CHExitClassDialog extends BaseDialog {

    public Button confirmButton;
    public Button cancelButton;
    public TextView messageView;

    public CHExitClassDialog(@NonNull Context context) {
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
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                if (dialogListener != null) {
                    dialogListener.onDialogResult(null);
                }
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_exit);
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
