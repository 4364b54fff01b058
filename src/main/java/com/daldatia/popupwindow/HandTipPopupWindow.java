/*
 * Shows a small tip bubble beside an anchor view through a lazily created singleton. show stores
 * the context, builds the popup on first use through initView, and places it left of the anchor,
 * centred on it vertically. dismiss hides it and drops the PopupWindow, so the next show rebuilds
 * it with the context and room type current at that time.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;
import com.ralvovo.bean.RoomInfo;

import skin.support.content.res.SkinCompatResources;

/**
 * 申请上台回复提示
 */
public class HandTipPopupWindow {

    public PopupWindow popupWindow;
    public View contentView;
    public TextView textView;
    public Context context;

    /**
     * Single shared instance; it keeps the last Context passed to show.
     */
    public static HandTipPopupWindow instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HandTipPopupWindow getInstance() {
        if (instance == null) {
            instance = new HandTipPopupWindow();
        }
        return instance;
    }

    public void show(Context context, View view) {
        this.context = context;
        if (popupWindow == null) {
            initView();
        }
        if (!popupWindow.isShowing()) {
            // initView measured the content with unspecified specs, so these are its natural sizes
            // even before it is first shown.
            int x = contentView.getMeasuredWidth();
            // Example: anchor height 100 and content height 40 give y = 100 - 30 = 70;
            // showAsDropDown starts at the anchor's bottom, so moving up 70 puts the bubble's top
            // 30 below the anchor's top, centring it.
            int y = view.getHeight() - (view.getHeight() - contentView.getMeasuredHeight()) / 2;
            // With Gravity.START the bubble's left edge starts at the anchor's left, and an offset
            // of -(width + 7) puts its right edge 7px left of the anchor.
            popupWindow.showAsDropDown(view, -(x + 10) + 3, -y, Gravity.START);
        }
    }

    public final void initView() {
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pop_hand_tip, null, false);
        textView = contentView.findViewById(R.id.tv_text);
        //设置字体颜色
        if (RoomInfo.getInstance().getRoomType() == 4) {
            textView.setTextColor(context.getResources().getColor(R.color.stroke_bg));
            textView.setBackgroundResource(R.drawable.shape_btn_white);
        } else {
            textView.setTextColor(SkinCompatResources.getColor(context, R.color.ch_color2));
            textView.setBackgroundResource(R.drawable.shape_btn_blue);
        }
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured sizes read in show are valid
        // before the popup is attached.
        contentView.measure(0, 0);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // When the context is an Activity that is finishing or destroyed, the window is not
            // dismissed, but the reference is still cleared below.
            if (!(context instanceof Activity)
                    || (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }
}
