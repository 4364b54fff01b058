/*
 * Eye-care confirmation dialog with two buttons: cancel only dismisses it, while confirm dismisses
 * it and calls the inherited dialog listener with null.
 */
package com.gardavex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.quabetra.manage.BaseDialog;

public class EyeCareDialog extends BaseDialog {
    public Button ensureButton;
    public Button cancelButton;

    public EyeCareDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != dialogListener)
                    dialogListener.onDialogResult(null);
            }
        });
    }

    @Override
    public void initData() {
        // initView attaches listeners to the buttons found here, so it needs initData to have run
        // first.
        setContentView(R.layout.dialog_eye_care);
        ensureButton = findViewById(R.id.bt_eye_ensure);
        cancelButton = findViewById(R.id.bt_eye_cancle);
    }

    @Override
    public void onShown() {

    }
}
