package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ralvovo.R;

/**
 * Popup beside the tool bar whose seek_bar picks one tool's size. Like the pen's width, the size
 * is clamped to at least 8 and told on release; it is told again each time the popup opens, since
 * the board keeps one size for every tool.
 */
public abstract class ToolsSizePopupWindow {

    public Context context;

    public PopupWindow popupWindow;

    public int size;

    /**
     * leftArrows chooses which pointer arrow is shown.
     */
    public ToolsSizePopupWindow(Context context, int layoutId, boolean leftArrows, int size) {
        this.context = context;
        this.size = size;
        View content = LayoutInflater.from(context).inflate(layoutId, null, false);
        content.findViewById(leftArrows ? R.id.frame_left_arrows : R.id.frame_bottom_arrows).setVisibility(View.VISIBLE);

        SeekBar seek_bar = content.findViewById(R.id.seek_bar);
        seek_bar.setMax(100);
        seek_bar.setProgress(size);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ToolsSizePopupWindow.this.size = Math.max(8, seekBar.getProgress());
                onSizeChanged(ToolsSizePopupWindow.this.size);
            }
        });

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(content);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    public abstract void onSizeChanged(int size);

    /**
     * Opens at the anchor's right edge, centred on it.
     */
    public void show(View anchor) {
        int contentViewHeight = popupWindow.getContentView().getMeasuredHeight();
        if (!popupWindow.isShowing()) popupWindow.showAsDropDown(anchor, anchor.getWidth(), -contentViewHeight / 2 - anchor.getHeight() / 2);
        onSizeChanged(size);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
