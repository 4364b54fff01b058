/*
 * Base for themed dialogs. Subclasses get title, content, extra and a result listener set through
 * chainable setters, fill data and then views on creation, and get a hook after a successful show.
 */
package com.quabetra.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quabetra.R;

public abstract class BaseDialog extends Dialog {

    public String title;
    public String content;
    public Context context;
    public String extra;
    public OnCHDialogListener dialogListener;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.YSDialog);
        this.context = context;
    }


    public BaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void onShown();

    /**
     * initData runs before initView, so views can use data already loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    /**
     * context must be an Activity, because it is cast here. Showing is skipped while that Activity
     * is finishing, and onShown runs only after a real show.
     */
    @Override
    public void show() {
        if (!((Activity) context).isFinishing()) {
            super.show();
            onShown();
        }
    }

    public BaseDialog setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BaseDialog setDialogListener(OnCHDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    public interface OnCHDialogListener {

        void onDialogResult(String result);
    }
}
