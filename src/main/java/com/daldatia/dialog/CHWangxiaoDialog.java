/*
 * Shows a tip dialog with a title, a message and one button whose label can be replaced. onShown
 * copies the inherited title, content and extra into the views, skipping empty ones. The button
 * calls dialogListener.onDialogResult with null and does not dismiss the dialog.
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

public class CHWangxiaoDialog extends BaseDialog {

    public Button confirmButton;
    public TextView messageView;
    public TextView titleView;

    public CHWangxiaoDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button has no effect, since nothing here dismisses the
                // dialog.
                if (dialogListener != null) {
                    dialogListener.onDialogResult(null);
                }
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_tip);
        titleView = findViewById(R.id.tv_tip_title);
        messageView = findViewById(R.id.ys_tip_msg);
        confirmButton = findViewById(R.id.ys_exit_ensure);
    }

    @Override
    public void onShown() {
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // extra is used as the button label; when it is empty, the layout's label stays.
        if(!TextUtils.isEmpty(extra)){
            confirmButton.setText(extra);
        }
    }
}
