/*
 * Tells the user the room has ended, with one confirm button that calls
 * dialogListener.onDialogResult with null. The button does not dismiss the dialog, so closing it
 * is left to the listener or other code.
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

public class CHRoomEndDialog extends BaseDialog {

    public Button confirmButton;
    public TextView tipView;

    public CHRoomEndDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, pressing the button does nothing.
                if (dialogListener != null) {
                    dialogListener.onDialogResult(null);
                }
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_room_end);
        tipView = findViewById(R.id.ys_dialog_tip_msg);
        confirmButton = findViewById(R.id.ys_dialog_exit_ensure);
    }

    @Override
    public void onShown() {
        // Empty or null content keeps the layout's own tip text.
        if (!TextUtils.isEmpty(content)) {
            tipView.setText(content);
        }
    }
}
