/*
 * Update prompt dialog with a message and confirm and cancel buttons. When it is marked forced,
 * the cancel button is hidden, so confirming is the only button that closes it. Both buttons
 * dismiss the dialog and clear the forced flag, and confirm also calls the inherited dialog
 * listener with null.
 */
package com.gardavex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabetra.manage.BaseDialog;

public class AutoupdateDialog extends BaseDialog {
    public Button ensureButton;
    public Button cancelButton;
    public TextView messageView;

    /**
     * Set by markForced before the dialog is shown; either button clears it, so a reused dialog
     * starts out optional.
     */
    public boolean forced = false;

    public AutoupdateDialog(Context context) {
        super(context);
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_auto_update);
        messageView = findViewById(R.id.tv_update_msg);
        ensureButton = findViewById(R.id.bt_update_ensure);
        cancelButton = findViewById(R.id.bt_update_cancle);
    }

    @Override
    public void onShown() {
        // The message and the forced hiding of cancel are applied only when the inherited content
        // is non-empty.
        if (!TextUtils.isEmpty(content)) {
            if (forced) cancelButton.setVisibility(View.GONE);
            messageView.setText(content);
        }
    }

    public void markForced(){
        forced = true;
    }

    @Override
    public void initView() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                forced = false;
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                forced = false;
                if (null != dialogListener)
                    dialogListener.onDialogResult(null);
            }
        });
    }
}
