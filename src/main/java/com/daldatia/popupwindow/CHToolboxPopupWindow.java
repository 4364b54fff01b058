/*
 * Singleton popup that shows the toolbox view centred over the activity and dims the window behind
 * it. init creates the popup and the toolbox view, and it must run before show, addView or
 * setRoomControllerListener. Dismissing restores full window alpha and reports code 3 to the popup
 * listener.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.base.PopupWindowCH;
import com.ralvovo.listener.OnPopWindowListener;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.toolview.CHToolboxView;
import com.ralvovo.utils.ViewUtils;

public class CHToolboxPopupWindow {
    public static CHToolboxPopupWindow instance;

    public CHToolboxView toolboxView;
    public PopupWindowCH popupWindow;
    public Context context;
    public OnPopWindowListener popWindowListener;

    public static synchronized CHToolboxPopupWindow getInstance() {
        if (instance == null) {
            instance = new CHToolboxPopupWindow();
        }
        return instance;
    }

    /**
     * The context is later cast to Activity in show, so it must be an Activity.
     */
    public void init(Context context) {
        this.context = context;

        popupWindow = new PopupWindowCH(context);

        toolboxView = new CHToolboxView(context);
        popupWindow.setContentLayout(toolboxView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming applied in show.
                ViewUtils.setWindowAlpha(CHToolboxPopupWindow.this.context, 1.0f);
                if (popWindowListener != null) {
                    popWindowListener.onPopWindowDiss(3);
                }
            }
        });
    }

    public void setPopWindowListener(OnPopWindowListener popWindowListener) {
        this.popWindowListener = popWindowListener;
    }

    //显示
    public void show() {
        // The decor view serves as the anchor, so the popup centres over the whole window.
        View mView = ((Activity) context).getWindow().getDecorView();
        int window_width = (int) context.getResources().getDimension(R.dimen.dp_200);
        popupWindow.setWidth(window_width);
        popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        // Dims the window behind the popup. The dismiss listener restores it.
        ViewUtils.setWindowAlpha(context, 0.4f);
    }

    //消失
    public void dismiss() {
        // Dismissing before init is a no-op.
        if (popupWindow == null || toolboxView == null) {
            return;
        }
        popupWindow.dismiss();
    }

    //添加工具箱内容
    public void addView() {
        // Delegates to the toolbox view, which exists only after init.
        toolboxView.AddView();
    }

    //房间控制器监听器
    public void setRoomControllerListener(RoomControllerView.OnRoomControllerListener listener) {
        toolboxView.setRoomControllerListener(listener);
    }
}
