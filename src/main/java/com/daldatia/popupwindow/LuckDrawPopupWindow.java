/*
 * Shows a bottom-anchored lucky-draw popup whose single layout holds two panels, the draw panel
 * and a winners list. Both show methods first dismiss any visible popup and inflate a new view
 * through initView, so each call rebuilds the window with the given size and context, then switch
 * which FrameLayout is visible. showWinning also fills the ListView through WinningAdapter. The
 * singleton keeps the last Context and views, and releaseInstance clears the static reference so
 * the next getInstance creates a new object.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.adapter.WinningAdapter;

import java.util.List;

public class LuckDrawPopupWindow {

    public PopupWindow popupWindow;
    public Context context;

    public FrameLayout frame_winning;
    public FrameLayout frame_lucky_draw;
    public ListView lv_winning;

    public static LuckDrawPopupWindow instance;

    public static synchronized LuckDrawPopupWindow getInstance() {
        if (instance == null) {
            instance = new LuckDrawPopupWindow();
        }
        return instance;
    }

    /**
     * Clears only the static reference; any window this object holds is not dismissed here.
     */
    public void releaseInstance() {
        instance = null;
    }

    public void show(Context context, int width, int height) {
        this.context = context;

        // Dismissing before initView replaces popupWindow keeps an older visible window from being
        // left on screen.
        dismiss();
        initView();
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // The context must be an Activity; its decor view anchors the popup at the bottom of the
        // window. The panel visibility below is set even when the Activity is finishing and
        // nothing is shown.
        if (!((Activity) this.context).isFinishing()) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(((Activity) this.context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
        frame_winning.setVisibility(View.GONE);
        frame_lucky_draw.setVisibility(View.VISIBLE);
    }

    public void showWinning(Context context, int width, int height, List<String> nickNameList, String winningTime) {
        this.context = context;

        dismiss();
        initView();
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(((Activity) this.context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        frame_winning.setVisibility(View.VISIBLE);
        frame_lucky_draw.setVisibility(View.GONE);

        // The adapter gets the whole nickname list and one shared winning time.
        WinningAdapter winningAdapter = new WinningAdapter(nickNameList, winningTime, this.context);
        if (lv_winning != null) {
            lv_winning.setAdapter(winningAdapter);
        }
    }

    public final void initView() {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_luck_draw, null);

        ImageView luck_close = contentView.findViewById(R.id.luck_close);
        frame_lucky_draw = contentView.findViewById(R.id.frame_lucky_draw);
        frame_winning = contentView.findViewById(R.id.frame_winning);
        lv_winning = contentView.findViewById(R.id.lv_winning);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        // The close icon calls dismiss, which also nulls popupWindow, so isShowing reports false
        // afterwards.
        luck_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        // The reference is cleared only after a visible window is dismissed; a window that was
        // created but never shown keeps its reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
