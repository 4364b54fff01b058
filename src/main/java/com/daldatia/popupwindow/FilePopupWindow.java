/*
 * Shows a file list panel as a singleton popup anchored to the top end of the screen. Each show
 * dismisses any open popup, builds a new one around a CHFileView, and sets its height to the
 * screen height minus 55dp. Every dismissal, including the one made by show itself, reports code 1
 * to the OnPopWindowListener if one is set. refreshFileList reloads the list only while the popup
 * is showing.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.ralvovo.listener.OnPopWindowListener;
import com.daldatia.view.barview.CHFileView;
import com.ralvovo.utils.ScreenUtils;

public class FilePopupWindow {

    public Context context;
    public static FilePopupWindow instance;
    public PopupWindow popupWindow;
    public CHFileView fileView;
    public OnPopWindowListener popWindowListener;


    public static synchronized FilePopupWindow getInstance() {
        if (instance == null) {
            instance = new FilePopupWindow();
        }
        return instance;
    }

    /**
     * Needs context to be set first; show assigns it before calling this.
     */
    public final void initPopup() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pop_file,null);
        fileView = (CHFileView) contentView.findViewById(R.id.ls_file);

        popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);

        popupWindow.setAnimationStyle(R.style.Pop_file_animation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getPopWindowListener(FilePopupWindow.this) != null) {
                    getPopWindowListener(FilePopupWindow.this).onPopWindowDiss(1);
                }
            }
        });
    }

    public void refreshFileList() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (fileView != null) {
                fileView.refreshList();
            }
        }
    }

    /**
     * Only clears the shared instance; a popup that is showing stays open.
     */
    public void release() {
        instance = null;
    }

    /**
     * Example: a screen 1080px tall where 55dp converts to 110px gives a popup height of 970px.
     */
    public void show(Context mContext) {
        this.context = mContext;
        dismiss();
        initPopup();
        int[] sizes = ScreenUtils.getInstance().getScreenSize();
        popupWindow.setHeight(sizes[1] - ScreenUtils.getInstance().dpToPx(55.0F));

        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.END | Gravity.TOP, 0, 0);
        }
    }

    /**
     * The reference is nulled only when the popup was showing; a popup that is not showing is kept
     * and replaced by the next initPopup.
     */
    public void dismiss() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void setPopWindowListener(OnPopWindowListener listener) {
        this.popWindowListener = listener;
    }

    public static OnPopWindowListener getPopWindowListener(FilePopupWindow ins) {
        return ins.popWindowListener;
    }
}
