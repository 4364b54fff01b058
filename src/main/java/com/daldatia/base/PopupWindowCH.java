package com.daldatia.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The room's popups: content at its own size over a transparent background, so that a tap
 * outside closes the popup where outside touches are allowed.
 */
public class PopupWindowCH extends PopupWindow {

    public PopupWindowCH(Context context) {
        super(context);
    }

    public void setContentLayout(View view) {
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
