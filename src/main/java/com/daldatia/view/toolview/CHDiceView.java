/*
 * Shows a dice image. A tap by the local room user whose canDraw flag is set publishes a random
 * roll of 1 to 6 as a "Dice" message to the room, without animating locally. updateData plays the
 * rolling animation for the sum of its frame durations, then uses mHandler to swap in the face
 * image for the given value. mDuration acts as the shared busy flag: it is non-zero while a roll
 * animates, which blocks new taps and makes a fresh updateData cancel the previous roll.
 */
package com.daldatia.view.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.ralvovo.bean.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

public class CHDiceView extends LinearLayout implements View.OnClickListener {
    public Context mContext;
    public ImageView mDice;
    public AnimationDrawable animationDrawable;
    public int mDuration = 0;//骰子动画时长，0 表示未在滚动



    public CHDiceView(Context context) {
        this(context,null);
    }

    public CHDiceView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CHDiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_dice_ch,this,true);
        mDice = (ImageView) findViewById(R.id.im_dice);
        mDice.setOnClickListener(this);
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rolling);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_dice){
            RoomUser mySelf = RoomInterface.getInstance().getMySelf();
            if (mySelf!= null && mySelf.canDraw){
                // Taps during an animation are ignored, because mDuration stays non-zero until the
                // delayed runnable resets it.
                if (mDuration == 0){
                    // Math.random() lies in [0,1), so adding 1 to the product gives [1,7), and the
                    // cast yields 1 to 6.
                    int num = (int) (Math.random()*6+1);
                    JSONObject jsPubMsg = new JSONObject();
                    try {
                        jsPubMsg.put("state",1);
                        jsPubMsg.put("iRand", num);
                        jsPubMsg.put("nickname", mySelf.nickName);
                        RoomInterface.getInstance().pubMsg("Dice", "Dice", MsgType.__all.name(), jsPubMsg.toString(), true, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

        }
    }

    /**
     * 播放滚动动画，结束后显示点数 what
     */
    public void updateData(final int what) {
        if (mDuration != 0){
            // Passing null removes both the pending delayed runnable and any queued face message,
            // so the interrupted roll cannot overwrite the new one.
            mHandler.removeCallbacksAndMessages(null);
            animationDrawable.stop();
            mDuration = 0;
        }


        mDice.setImageDrawable(animationDrawable);

        // The total run time is the sum of the frame durations; for example, 10 frames of 100 ms
        // give 1000 ms before the face is shown.
        for (int i = 0;i < animationDrawable.getNumberOfFrames(); i++){
            mDuration += animationDrawable.getDuration(i);
        }

        animationDrawable.start();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // handleMessage picks the face from message.what; a value outside 1 to 6 matches
                // no case and leaves the last animation frame showing.
                Message message = new Message();
                message.what = what;
                mHandler.sendMessage(message);
                mDuration = 0;
            }
        },mDuration);
    }

    /**
     * This is a field initializer, which runs before the constructor body, so the handler exists
     * before any updateData call.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int value = msg.what;
            switch (value) {
                case 1:
                    mDice.setImageResource(R.mipmap.icon_roll_1);
                    break;
                case 2:
                    mDice.setImageResource(R.mipmap.icon_roll_2);
                    break;
                case 3:
                    mDice.setImageResource(R.mipmap.icon_roll_3);
                    break;
                case 4:
                    mDice.setImageResource(R.mipmap.icon_roll_4);
                    break;
                case 5:
                    mDice.setImageResource(R.mipmap.icon_roll_5);
                    break;
                case 6:
                    mDice.setImageResource(R.mipmap.icon_roll_6);
                    break;
            }
        }
    };
}
