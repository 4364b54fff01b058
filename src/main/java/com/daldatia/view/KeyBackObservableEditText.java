/*
 * Skinnable EditText that offers the Back key to a listener before the input method handles it,
 * and blocks the text-selection action menu and long press. A listener that returns true consumes
 * the release of the Back key; otherwise default handling continues.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import skin.support.widget.SkinCompatEditText;

public class KeyBackObservableEditText extends SkinCompatEditText {
    public OnBackPressedListener mListener;

    public KeyBackObservableEditText(Context context) {
        super(context);
        init();
    }

    public KeyBackObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyBackObservableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The callback refuses to create the action mode, so no copy or paste menu ever appears.
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is offered, so the listener runs once per press; the matching
        // key-down always goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mListener != null && mListener.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mListener = listener;
    }

    public interface OnBackPressedListener {
        /**
         * @return true: 表示我已经处理了, false: 这个事儿你搞定吧. 
         */
        public boolean onBackPressed();
    }

    // 拦截文本长按操作
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false here cancels the action mode before it starts.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

}
