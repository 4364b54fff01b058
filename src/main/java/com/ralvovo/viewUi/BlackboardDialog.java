/*
 * A confirmation dialog with a title, a message and cancel and confirm buttons, built on
 * BaseDialog's initData, initView and onShown callbacks. initData inflates the layout and looks up
 * the four views, and initView attaches the click handlers, so initData must run first or the
 * buttons are still null. Confirming reports a null result to dialogListener if one is set; both
 * buttons then dismiss the dialog. onShown copies any non-empty content and title into the views.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabetra.manage.BaseDialog;
import com.ralvovo.R;

/**
 * function:上传文件确认删除对话框
 */
public class BlackboardDialog extends BaseDialog {
    public BlackboardDialog(@NonNull Context context) {
        super(context);
    }
    /**
     * These views are assigned in initData and stay null before it runs.
     */
    public TextView titleView;
    public TextView messageView;
    public Button cancelButton;
    public Button ensureButton;

    @Override
    public void initView() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries no data; a null argument only signals that the user
                // confirmed.
                if (dialogListener != null) {
                    dialogListener.onDialogResult(null);
                }
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_bb_del_pic);
        titleView = (TextView) findViewById(R.id.ys_dialog_title);
        messageView = (TextView) findViewById(R.id.ys_dialog_msg);
        ensureButton = (Button) findViewById(R.id.ys_dialog_ensure);
        cancelButton = (Button) findViewById(R.id.ys_dialog_cancle);
    }

    @Override
    public void onShown() {
        // Empty content or title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

    }
}
