/*
 * Shows a one-button notice whose message comes from the inherited content field. The button only
 * dismisses the dialog and never notifies dialogListener.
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

public class CHDialogOfLogin extends BaseDialog {

    public Button confirmButton;
    public TextView tipText;

    public CHDialogOfLogin(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // confirmButton is assigned in initData, so initData has to run before initView or this
        // line throws NullPointerException.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_login);
        confirmButton = findViewById(R.id.ys_dialog_input_btn);
        tipText = findViewById(R.id.ys_dialog_tip_msg);
    }

    @Override
    public void onShown() {
        // An empty or null content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(content)) {
            tipText.setText(content);
        }
    }
}
