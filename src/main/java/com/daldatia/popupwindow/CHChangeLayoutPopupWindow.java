/*
 * Singleton popup menu that lets the user pick a video layout. init must run first, because it
 * creates the popup, the vertical LinearLayout and the dismiss listener. show rebuilds the menu
 * items on each call and places the popup centred above the anchor. Clicking an item reports a
 * mode number to the layout listener and dismisses the popup. Dismissing clears the items and
 * reports code 4 to the popup listener.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.base.PopupWindowCH;
import com.ralvovo.listener.OnPopWindowListener;
import com.daldatia.view.widget.CHIconWidget;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class CHChangeLayoutPopupWindow {
    public static CHChangeLayoutPopupWindow instance;

    /**
     * The item container. It is emptied on dismiss and refilled on each show.
     */
    public LinearLayout layout;
    public PopupWindowCH popupWindow;
    /**
     * Chooses picture-in-picture (mode 4) over focus (mode 3) for the third item.
     */
    public boolean pipMode;
    /**
     * Notified with code 4 whenever the popup is dismissed.
     */
    public OnPopWindowListener popWindowListener;
    /**
     * Receives the layout mode that was clicked. A null listener only dismisses.
     */
    public OnYSLayoutListener layoutListener;
    public Context context;

    /**
     * The whole method is synchronized, so only one instance is created.
     */
    public static synchronized CHChangeLayoutPopupWindow getInstance() {
        if (instance == null) {
            instance = new CHChangeLayoutPopupWindow();
        }
        return instance;
    }

    //设置布局监听器
    public void setLayoutListener(OnYSLayoutListener listener) {
        this.layoutListener = listener;
    }

    /**
     * Must be called before show or addLayoutItems, because both use the context and layout set
     * here.
     */
    public void init(Context context, boolean pipMode) {
        this.context = context;
        this.pipMode = pipMode;

        popupWindow = new PopupWindowCH(context);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(SkinCompatResources.getDrawable(context, R.drawable.shape_black_radius4));

        popupWindow.setContentLayout(layout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the views on dismiss keeps the next show from stacking a second set of
                // items.
                if (layout != null) {
                    layout.removeAllViews();
                }
                if (popWindowListener != null) {
                    popWindowListener.onPopWindowDiss(4);
                }
            }
        });
    }

    public void setPopWindowListener(OnPopWindowListener popWindowListener) {
        this.popWindowListener = popWindowListener;
    }

    //显示
    public void show(View anchor) {
        // Items are rebuilt before measuring, so the measured size reflects the current status
        // highlight.
        addLayoutItems();
        int targetWidth = anchor.getWidth();
        int targetHeight = anchor.getHeight();
        int[] measureSize = ViewUtils.measureView(layout);
        int measureWidth = measureSize[0];
        int measureHeight = measureSize[1];

        // Example: content 120 wide and anchor 40 wide give xoff -40, which centres the popup.
        // Content 200 high and anchor 40 high give yoff -250, which lifts the popup from the
        // anchor's bottom to 10px above its top.
        int xoff = -(measureWidth - targetWidth) / 2;
        int yoff = -(measureHeight + targetHeight + 10);
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    //消失
    public void dismiss() {
        // Dismissing before init is a no-op.
        if (popupWindow == null || layout == null) {
            return;
        }
        popupWindow.dismiss();
    }

    /**
     * 添加布局Items
     */
    public final void addLayoutItems() {
        // The room status picks which item is highlighted: 0 default, 1 tile, 3 focus, 4
        // picture-in-picture.
        int status = RoomInfo.getInstance().getStatus();

        // The dp_4 spacing is used for the side padding of the menu and the vertical padding of
        // each item.
        int space_s = (int) context.getResources().getDimension(R.dimen.dp_4);
        layout.setPadding(space_s, 0, space_s, 0);

        //默认布局
        CHIconWidget viewDefault = new CHIconWidget(context);
        viewDefault.setIconRes(R.mipmap.icon_layout_default);
        viewDefault.setText(context.getResources().getString(R.string.layout_default));
        if (status == 0) {
            viewDefault.setSelectColor(SkinCompatResources.getColor(context, R.color.ch_color4));
        }
        layout.addView(viewDefault);
        viewDefault.setPadding(0, space_s, 0, space_s);
        viewDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutListener != null) {
                    // Default layout reports mode 0. Each item dismisses after notifying, even
                    // when no listener is set.
                    layoutListener.switchLayout(0);
                }
                dismiss();
            }
        });
        //平铺布局
        CHIconWidget viewList = new CHIconWidget(context);
        viewList.setIconRes(R.mipmap.icon_layout_tile);
        viewList.setText(context.getResources().getString(R.string.layout_tile));
        if (status == 1) {
            viewList.setSelectColor(SkinCompatResources.getColor(context, R.color.ch_color4));
        }
        layout.addView(viewList);
        viewList.setPadding(0, space_s, 0, space_s);
        viewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutListener != null) {
                    // Tile layout reports mode 1.
                    layoutListener.switchLayout(1);
                }
                dismiss();
            }
        });
        //聚焦布局 或 画中画布局
        final CHIconWidget viewFocusOrPip = new CHIconWidget(context);
        // pipMode set at init decides whether the third item shows picture-in-picture or focus,
        // along with its highlight status and reported mode.
        if (pipMode) {
            viewFocusOrPip.setIconRes(R.mipmap.icon_layout_pip);
            viewFocusOrPip.setText(context.getResources().getString(R.string.layout_pip));
            if (status == 4) {
                viewFocusOrPip.setSelectColor(SkinCompatResources.getColor(context, R.color.ch_color4));
            }
        } else {
            viewFocusOrPip.setIconRes(R.mipmap.icon_layout_focus);
            viewFocusOrPip.setText(context.getResources().getString(R.string.layout_focus));
            if (status == 3) {
                viewFocusOrPip.setSelectColor(SkinCompatResources.getColor(context, R.color.ch_color4));
            }
        }
        layout.addView(viewFocusOrPip);
        viewFocusOrPip.setPadding(0, space_s, 0, space_s);
        viewFocusOrPip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutListener != null) {
                    layoutListener.switchLayout((pipMode) ? 4 : 3);
                }
                dismiss();
            }
        });
        // light words on the menu's dark background
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((CHIconWidget) layout.getChildAt(i)).mTextView.setTextColor(SkinCompatResources.getColor(context, R.color.white));
        }
    }

    //布局监听接口
    public interface OnYSLayoutListener {
        /**
         * Receives 0, 1, 3 or 4 from the menu items.
         */
        void switchLayout(int mode);
    }
}
