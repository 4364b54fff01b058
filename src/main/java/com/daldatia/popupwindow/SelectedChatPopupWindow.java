/*
 * Shows a small popup with three chat-scope choices, numbered 1, 2 and 3, and passes the tapped
 * one to a listener. show builds the content and configures the PopupWindow but does not display
 * it, so showAtAnchor must follow to place the popup above the anchor and dim the host window. The
 * dismiss listener set in show restores full brightness. The current choice lives in the static
 * selectedType, shared by every instance, and updateTextColors marks it in blue while the other
 * two stay white.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;

/**
 * 聊天范围选择弹框
 */
public class SelectedChatPopupWindow {
    public PopupWindow popupWindow;
    public Context context;
    public View contentView;

    public onSelectedChatClickListener clickListener;

    public TextView allChatText, otherChatText, selfChatText;
    /**
     * Set only by show and not by taps, so a caller has to pass the new type into the next show.
     */
    public static int selectedType = 1;

    public SelectedChatPopupWindow(Context context) {
        this.context = context;
    }

    public void setClickListener(onSelectedChatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface onSelectedChatClickListener {
        void onSelected(int type);
    }

    public void show(int type) {
        selectedType = type;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_selected_chat, null, false);
        // Measuring with unspecified specs gives the content its natural size, which showAtAnchor
        // reads for its offsets before the popup has been laid out.
        contentView.measure(0, 0);
        allChatText = contentView.findViewById(R.id.msg_all_chat);
        otherChatText = contentView.findViewById(R.id.msg_other_chat);
        selfChatText = contentView.findViewById(R.id.msg_self_chat);
        updateTextColors(selectedType);
        allChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing: the highlight stays and the popup stays
                // open.
                if (clickListener != null) {
                    updateTextColors(1);
                    clickListener.onSelected(1);
                    dismiss();
                }
            }
        });
        otherChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    updateTextColors(2);
                    clickListener.onSelected(2);
                    dismiss();
                }
            }
        });
        selfChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    updateTextColors(3);
                    clickListener.onSelected(3);
                    dismiss();
                }
            }
        });
        // The PopupWindow is created once and reused, while each show gives it a freshly inflated
        // content view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCCCCCC));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 退出时，窗口恢复亮度
                setWindowAlpha(1f);
            }
        });

    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Does nothing until show has created the popup; if the popup is already showing it is not
     * moved, but the window is still dimmed.
     */
    public void showAtAnchor(View anchorView, View view) {
        if (popupWindow != null) {
            int popHeight = popupWindow.getContentView().getMeasuredHeight();
            int popWidth = popupWindow.getContentView().getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            int anchorViewWidth = anchorView.getMeasuredWidth();
            if (!popupWindow.isShowing()) {
                // Offsets are from the anchor's bottom-left corner: with popWidth 200 and anchor
                // width 100, x is -(200 - 75) = -125, so the popup's right edge sits three
                // quarters across the anchor; with popHeight 150 and view height 40, y is -180,
                // lifting it above.
                popupWindow.showAsDropDown(anchorView, -(popWidth - anchorViewWidth / 4 * 3), -(popHeight + viewHeight - 10));
            }
            // 设置窗口透明度
            setWindowAlpha(0.8f);
        }
    }

    /**
     * 设置窗口透明度
     */
    public final void setWindowAlpha(Float alpha) {
        // 窗口透明度
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // The context must be an Activity for the casts here, and the alpha applies to the whole
        // host window rather than only the popup.
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Types other than 1 to 3 leave every color as it was, and before the first show there are no
     * views, so nothing happens.
     */
    public final void updateTextColors(int type) {
        if (contentView != null) {
            if (type == 1) {
                allChatText.setTextColor(context.getResources().getColor(R.color.blue_btn));
                otherChatText.setTextColor(0xffffffff);
                selfChatText.setTextColor(0xffffffff);
            } else if (type == 2) {
                allChatText.setTextColor(0xffffffff);
                otherChatText.setTextColor(context.getResources().getColor(R.color.blue_btn));
                selfChatText.setTextColor(0xffffffff);
            } else if (type == 3) {
                allChatText.setTextColor(0xffffffff);
                otherChatText.setTextColor(0xffffffff);
                selfChatText.setTextColor(context.getResources().getColor(R.color.blue_btn));
            }
        }
    }
}
