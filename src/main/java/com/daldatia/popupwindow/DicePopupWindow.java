/*
 * Shows a dice result popup as a lazily created singleton that is filled from room messages. show
 * inflates the layout on first use and posts a centered placement, shifted right by half the side
 * width. updateFromMessage shows the popup and, when state is nonzero, displays the nickname and
 * the dice value. The close button, visible only for role 0, closes the popup and deletes the
 * "Dice" message for everyone except the sender. dismissPopup and release null the popup, so the
 * next show inflates it again.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.view.toolview.CHDiceView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;

import org.json.JSONObject;

public class DicePopupWindow {
    public ViewGroup contentView;
    public PopupWindow popupWindow;
    /**
     * Shared instance; release clears it, so the next getInstance creates a fresh object.
     */
    public static DicePopupWindow instance;
    public Context context;

    public TextView nicknameView;
    public CHDiceView diceView;
    public ImageView closeButton;

    /**
     * Lazy and synchronized; context stays null until show assigns it.
     */
    public static synchronized DicePopupWindow getInstance() {
        if (instance == null) {
            instance = new DicePopupWindow();
        }
        return instance;
    }

    /**
     * Needs context to be set first; show assigns it before calling this.
     */
    public void initView() {
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_dice_pop_ch, null, false);
        closeButton = (ImageView)contentView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( getPopupWindow(DicePopupWindow.this) != null ) {
                    getPopupWindow(DicePopupWindow.this).dismiss();
                }
                RoomInterface.getInstance().delMsg("Dice","Dice", MsgType.__allExceptSender.name(),null);
            }
        });
        // Only role 0 makes the close button visible; other roles keep the layout's default
        // visibility.
        if ( RoomInterface.getInstance().getMySelf().role == 0) {
            closeButton.setVisibility(View.VISIBLE);
        }

        nicknameView = (TextView) contentView.findViewById(R.id.tv_nickname);
        diceView = (CHDiceView)contentView.findViewById(R.id.ch_diceview);
        // Measured here so show can use the measured size to center the popup.
        contentView.measure(0, 0);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Touches outside do not close this popup; only the close button, dismissPopup or release
        // do.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
    }

    /**
     * Example: screen 1920x1080, popup 400x300, side width 200 gives x = 960 - 200 + 100 = 860 and
     * y = 540 - 150 = 390. Nothing is shown if the popup is already showing or the Activity is
     * finishing.
     */
    public void show(final Context context) {
        this.context = context;
        if (popupWindow == null) {
            initView();
        }
        final int height = ClassSizeInfo.getInstance().getScreenHeight();
        final int width = ClassSizeInfo.getInstance().getScreenWidth();
        final int selfWidth = contentView.getMeasuredWidth();
        final int selfHeight = contentView.getMeasuredHeight();
        final int sideWidth = ClassSizeInfo.getInstance().getSideWidth();
        if (!popupWindow.isShowing()) {
            if ( this.context != null && !((Activity)this.context).isFinishing() ) {
                SoundPlayUtils.getInstance().loadTimerSound(context);
                final View decorView = ((Activity) this.context).getWindow().getDecorView();
                // Placement is posted to the decor view's queue, so it runs after the current work
                // on that view.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The popup is re-read inside the runnable because dismissPopup or release
                        // may null it before the runnable runs.
                        if (getPopupWindow(DicePopupWindow.this) != null) {
                            getPopupWindow(DicePopupWindow.this).showAtLocation(decorView, Gravity.NO_GRAVITY, width / 2 - selfWidth / 2 + (sideWidth / 2), height / 2 - selfHeight / 2);

                        }
                    }
                });
            }
        }
    }

    public void dismissPopup(){
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    public void release() {
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
        instance = null;
    }

    /**
     * A null message is ignored; a missing state reads as 0, which only shows the popup, while any
     * nonzero state also updates the nickname and the dice.
     */
    public void updateFromMessage( JSONObject json,final Context mContext ) {
        if(json == null)
            return;

        final int  state = json.optInt("state");

        if (popupWindow == null || !popupWindow.isShowing()) {
            show(mContext);
        }
        if (state != 0) {
            int itemId = json.optInt("iRand");
            String nickname = Tools.optStringSafe(json, "nickname");
            if(nicknameView != null && !TextUtils.isEmpty(nickname)) {
                // A nickname that was hidden with INVISIBLE becomes visible once a non-empty one
                // arrives.
                if (nicknameView.getVisibility() == View.INVISIBLE) {
                    nicknameView.setVisibility(View.VISIBLE);
                }
                nicknameView.setText(nickname);
            }
            if (diceView !=null) {
                diceView.updateData(itemId);
            }
        }
    }

    public static PopupWindow getPopupWindow(DicePopupWindow ins) {
        return ins.popupWindow;
    }
}
