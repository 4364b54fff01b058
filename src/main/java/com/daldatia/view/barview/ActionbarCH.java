/*
 * Inflates the action bar layout into itself, paints it with the active skin color, shows a room
 * label and wraps a timer child view. Construction inflates, looks up the child views and then
 * fills the label, in that order, so the label view exists before its text is set. Callers then
 * drive the timer through starTimer, stopTimer and release.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.view.toolview.CHTimerView;
import com.ralvovo.bean.RoomInfo;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

public class ActionbarCH extends SkinCompatFrameLayout {
    public CHTimerView mTimerView;
    public TextView mTvRoom;

    public Context mContext;

    public ActionbarCH(Context context) {
        this(context, null);
    }

    public ActionbarCH(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionbarCH(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
        initData();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_action_bar, this, true);
        // The color is read through SkinCompatResources so it follows the active skin.
        setBackgroundColor(SkinCompatResources.getColor(mContext,R.color.ch_color2));

        initView();
    }

    /**
     * Joins the room-id prefix string and the room serial with no separator between them. It
     * relies on initView having already bound mTvRoom.
     */
    private void initData() {
        // room number
        mTvRoom.setText(String.format("%s%s", getResources().getString(R.string.wifi_roomid), RoomInfo.getInstance().getSerial()));
    }

    private void initView(){
        mTvRoom = (TextView) findViewById(R.id.ab_room);
        mTimerView = (CHTimerView) findViewById(R.id.ab_timer);
    }

    public void release(){
        // The null check lets release run even if the timer view was not found in the layout.
        if(mTimerView != null){
            mTimerView.release();
        }
    }

    public void starTimer(){
        mTimerView.starTimer();
    }

    public void stopTimer(){
        mTimerView.stopTimer();
    }
}
