/*
 * Countdown timer panel shared across a room. Arrow check boxes edit a minutes field and a seconds
 * field, while the confirm, reset and start/stop buttons publish a "timer" message to everyone
 * instead of changing the countdown directly. setData applies a timer state: it subtracts the
 * seconds elapsed since its timestamp and drives a local one-second tick through myhandler and
 * MyRunnable, which counts time down, plays a sound at zero and shows the end layout. time,
 * savetime, isTiming, isRunnable and mRunnable are shared between these paths; stopTimer clears
 * them all, so the next startTimer builds a fresh handler and runnable.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.utils.SoundPlayUtils;
import com.ralvovo.bean.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatRelativeLayout;

public class CHTimeRoomView extends SkinCompatRelativeLayout implements View.OnClickListener {

    public Context mContext;

    public CheckBox mCbTopMinutes;
    public CheckBox mCbBotMinutes;
    public CheckBox mCbTopSeconds;
    public CheckBox mCbBotSeconds;
    public TextView mTvTimeMiuntes;
    public TextView mTvTimeSeconds;
    public CheckBox mCbReset;
    public CheckBox mCbStopOrStart;
    public LinearLayout mResetOrStartOrStop;
    public LinearLayout mTimerEnd;
    //关闭
    public ImageView mIvClose;
    public TextView mTvSure;
    public RelativeLayout mRlTimernum;

    /**
     * MyRunnable decrements this value, and start/stop publishes it as the current count.
     */
    public int time;//计时器的时间，以秒为单位
    public Handler myhandler = new Handler();
    public Runnable mRunnable;
    public boolean isTiming = false;//定时器是否在运行
    public boolean isRunnable = false;//定时器Runable
    /**
     * Configured total in seconds, published as both "time" and "defaultTime"; when it is 0, every
     * publish method returns early.
     */
    public int savetime;
    
    /**
     * Flipped by the start/stop button before publishing, and passed as the running flag when
     * reset republishes.
     */
    public boolean isRunning = true;

    public CHTimeRoomView(Context context) {
        super(context);
        init(context);
    }

    public CHTimeRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CHTimeRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;
        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // and the plain findViewById for mTvSure search the same tree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_timer_room_item, this, true);
        bindView(view);
        bindListener();


    }

    private void bindView(View view) {
        mCbTopMinutes = (CheckBox) view.findViewById(R.id.cb_arrow_top_miuntes);
        mCbBotMinutes = (CheckBox) view.findViewById(R.id.cb_arrow_bot_miuntes);
        mCbTopSeconds = (CheckBox) view.findViewById(R.id.cb_arrow_top_seconds);
        mCbBotSeconds = (CheckBox) view.findViewById(R.id.cb_arrow_bot_seconds);
        mTvTimeMiuntes = (TextView) view.findViewById(R.id.tv_time_minutes);
        mTvTimeSeconds = (TextView) view.findViewById(R.id.tv_time_seconds);
        mCbReset = (CheckBox) view.findViewById(R.id.cb_timer_reset);
        mCbStopOrStart = (CheckBox) view.findViewById(R.id.cb_timer_start_or_stop);
        mResetOrStartOrStop = (LinearLayout) view.findViewById(R.id.ll_reset_start_stop);
        mTimerEnd = (LinearLayout) view.findViewById(R.id.ll_timer_end);
        mIvClose = (ImageView) view.findViewById(R.id.iv_timer_close);
        mRlTimernum = (RelativeLayout) view.findViewById(R.id.rl_time);
        mTvSure = (TextView) findViewById(R.id.tv_timer_sure);

    }

    private void bindListener() {
        mCbTopMinutes.setOnClickListener(this);
        mCbBotMinutes.setOnClickListener(this);
        mCbTopSeconds.setOnClickListener(this);
        mCbBotSeconds.setOnClickListener(this);
        mCbReset.setOnClickListener(this);
        mCbStopOrStart.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvSure.setOnClickListener(this);

    }

    /**
     * 时分
     */
    private void addTextMiuntes(TextView tv, String text) {
        if (tv == null) return;
        int max = 100;// 到达此值后回到 00
        int seconds = Integer.parseInt(text);
        seconds = seconds + 1;
        if (seconds < 10) {
            tv.setText("0" + seconds);
            return;
        }

        // Wraps at 100: "99" becomes 100 and shows "00", "09" becomes "10", and "05" becomes "06".
        tv.setText(seconds == max ? "00" : String.valueOf(seconds));
    }

    private void reduceTextMiuntes(TextView tv, String text) {
        if (tv == null) return;
        int seconds = Integer.parseInt(text);
        // 最小值
        seconds = seconds - 1;
        if (seconds < 10) {
            int cMax = 99;
            // Going down from "00" gives -1, which wraps to 99 and is shown unpadded; other single
            // digits get a leading zero, so "10" becomes "09".
            seconds = seconds == -1 ? cMax : seconds;
            String secondsStr = seconds == cMax ? String.valueOf(seconds) : "0" + seconds;
            tv.setText(secondsStr);
            return;
        }
        seconds = seconds == -1 ? 99 : seconds;
        tv.setText(String.valueOf(seconds));
    }

    /**
     * 分秒
     */
    private void addTextSeconds(TextView tv, String text) {
        if (tv == null) return;
        int max = 60;// 到达此值后回到 00
        int seconds = Integer.parseInt(text);
        seconds = seconds + 1;
        if (seconds < 10) {
            tv.setText("0" + seconds);
            return;
        }

        // Same scheme as the minutes field, with 60 as the wrap point, so "59" goes to "00".
        tv.setText(seconds == max ? "00" : String.valueOf(seconds));
    }

    private void reduceTextSeconds(TextView tv, String text) {
        if (tv == null) return;
        int seconds = Integer.parseInt(text);
        // 最小值
        seconds = seconds - 1;
        if (seconds < 10) {
            int cMax = 59;
            // Going down from "00" wraps to "59".
            seconds = seconds == -1 ? cMax : seconds;
            String secondsStr = seconds == cMax ? String.valueOf(seconds) : "0" + seconds;
            tv.setText(secondsStr);
            return;
        }
        seconds = seconds == -1 ? 59 : seconds;
        tv.setText(String.valueOf(seconds));
    }

    /**
     * 开始定时器
     */
    public void StartTime(boolean running, boolean isStart, boolean isVisible) {
        // Total seconds from the two fields; for example, "05" and "30" give 330.
        savetime = Integer.parseInt(mTvTimeMiuntes.getText().toString().trim()) * 60 + Integer.parseInt(mTvTimeSeconds.getText().toString().trim());
        if (savetime == 0) {//未设置倒计时
            return;
        }
        setVisibilityArrow(View.GONE);
        // Nothing counts down here; the local tick only starts in setData through startTimer.
        JSONObject jsPubMsg = new JSONObject();
        try {
            jsPubMsg.put("isStatus", running);
            jsPubMsg.put("time", savetime);
            jsPubMsg.put("isRestart", isStart);
            jsPubMsg.put("isShow", isVisible);
            jsPubMsg.put("defaultTime", savetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomInterface.getInstance().pubMsg(
                "timer", "timer", MsgType.__all.name(), jsPubMsg.toString(), true,
                "ClassBegin", null);
    }

    //设置箭头的可见性
    private void setVisibilityArrow(int type) {
        mCbTopMinutes.setVisibility(type);
        mCbBotMinutes.setVisibility(type);
        mCbTopSeconds.setVisibility(type);
        mCbBotSeconds.setVisibility(type);
    }

    /**
     * 结束
     */
    private void showEndView() {
        mRlTimernum.setVisibility(GONE);
        mTimerEnd.setVisibility(VISIBLE);
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf != null) {
            // Role 0 gets the reset row without the start/stop button, role 2 gets no row, and
            // other roles keep the row as it was.
            if (mySelf.role == 0){
                mResetOrStartOrStop.setVisibility(VISIBLE);
                mCbStopOrStart.setVisibility(View.GONE);
            }

            if (mySelf.role == 2)
                mResetOrStartOrStop.setVisibility(View.GONE);
        }

        // stopTimer sets time to 0, which sends the reset button's next click into the setup
        // branch.
        stopTimer();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_timer_close) {
            stopTimer();
            // Stops the local countdown first, then removes the room's "timer" message.
            RoomInterface.getInstance().delMsg("timer", "timer", MsgType.__all.name(), "");
        } else if (id == R.id.cb_arrow_top_miuntes) {
            //上
            addTextMiuntes(mTvTimeMiuntes, mTvTimeMiuntes.getText().toString().trim());
        } else if (id == R.id.cb_arrow_bot_miuntes) {
            //下
            reduceTextMiuntes(mTvTimeMiuntes, mTvTimeMiuntes.getText().toString().trim());
        } else if (id == R.id.cb_arrow_top_seconds) {
            //上
            addTextSeconds(mTvTimeSeconds, mTvTimeSeconds.getText().toString().trim());
        } else if (id == R.id.cb_arrow_bot_seconds) {
            //下
            reduceTextSeconds(mTvTimeSeconds, mTvTimeSeconds.getText().toString().trim());
        } else if (id == R.id.cb_timer_reset) {
            //重置
            if (time > 0) {
                // While time remains, republishes the full savetime with the current isRunning
                // state.
                resetTime(isRunning, true, true);
            }else {
                // After the countdown has ended and time is 0, the panel returns to setup with 300
                // seconds, shown as "05" and "00".
                time = 300;
                setShowTimeNun(time);
                setVisibilityArrow(VISIBLE);
                mTimerEnd.setVisibility(View.GONE);
                mResetOrStartOrStop.setVisibility(View.GONE);
                mRlTimernum.setVisibility(VISIBLE);
                mTvSure.setVisibility(VISIBLE);
                mCbStopOrStart.setVisibility(VISIBLE);

            }

        } else if (id == R.id.cb_timer_start_or_stop) {
            //启动和停止
            isRunning = !isRunning;
            // Publishes the remaining time rather than savetime, with isRestart false, so the
            // message carries the current count instead of the configured total.
            startAndstopTime(isRunning, false,true);
        } else if (id == R.id.tv_timer_sure) {
            StartTime(true, true, true);
        }
    }

    /**
     * 获取显示的时钟,分 和 秒, 格式为：00:00
     *
     * @param millisecondsTime 时间，单位：秒
     * @return String[] 0 = 分 1= 秒
     */
    public String[] nums = new String[2];

    /**
     * Hours are folded back into minutes, so the first field holds total minutes: 3725 gives mi 62
     * and se 5, then ho 1, mi 2 and se 5, and nums[0] becomes unitFormat(62), which is "62". Zero
     * or negative input gives "00" and "00". The shared nums array is returned and overwritten on
     * every call.
     */
    public String[] getTimes(int millisecondsTime) {
        nums[0] = "00";
        nums[1] = "00";
        int mi = 0;
        int se = 0;
        int ho = 0;

        if (millisecondsTime > 0) {
            // 分钟
            mi = millisecondsTime / 60;
            se = millisecondsTime % 60;

            if (mi >= 60) {
                // 小时
                ho = mi / 60;

                mi = mi % 60;
                se = (millisecondsTime - ho * 60 * 60 - mi * 60);
            }
        }

        nums[0] = unitFormat((ho * 60) + mi);

        nums[1] = unitFormat(se);

        return nums;
    }

    /**
     * 格式化单位
     *
     * @param i
     * @return
     */
    public static String unitFormat(int i) {
        // Pads 0 to 9 with a leading zero; negative values and values of 10 or more are returned
        // as they are, so 100 minutes shows "100".
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending ticks so that no runnable touches the views after detach.
        stopTimer();
    }

    /**
     * 暂停倒计时后再重新启动
     */
    public void resetTime(boolean running, boolean isStart, boolean isVisible) {
        // Republishes the configured total rather than the remaining time, and does nothing while
        // savetime is 0.
        if (savetime == 0) {
            return;
        }
        JSONObject jsPubMsg = new JSONObject();
        try {
            jsPubMsg.put("isStatus", running);
            jsPubMsg.put("time", savetime);
            jsPubMsg.put("isRestart", isStart);
            jsPubMsg.put("isShow", isVisible);
            jsPubMsg.put("defaultTime", savetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomInterface.getInstance().pubMsg(
                "timer", "timer", MsgType.__all.name(), jsPubMsg.toString(), true,
                "ClassBegin", null);
    }

    /**
     * @param inTime 倒计时 单位：秒
     * @param running
     * @param isRestart
     */
    public void setData(int inTime, boolean running, boolean isRestart, long currentTime, boolean isShow, int savetime) {
        // savetime is stored before the null user check, so it is updated even when the rest of
        // the method is skipped.
        this.savetime = savetime;
        // Seconds elapsed since the timestamp, clamped at 0 for a timestamp in the future; inTime
        // 300 stamped 10 s ago gives realTime 290. realTime can go negative, which displays as
        // "00" and "00" and is refused by startTimer.
        int _tmpTime2 = (System.currentTimeMillis()/1000) - currentTime > 0 ? (int) (System.currentTimeMillis()/1000 - currentTime) : 0 ;
        int realTime = inTime - _tmpTime2;
        // Only inTime is clamped, and only after realTime has been derived from the unclamped
        // value.
        inTime = inTime > 0 ? inTime : 0;

        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if(null == roomUser){
            return;
        }
        if (isRestart){
            this.time = inTime;
            setShowTimeNun(realTime);
            if (roomUser.role == 0){
                hideTeacher();
            } else if (roomUser.role == 2 && this.time == 0){
                mRlTimernum.setVisibility(View.GONE);
                mTimerEnd.setVisibility(VISIBLE);
                mResetOrStartOrStop.setVisibility(View.GONE);
            }
        }

        // Cleared so the check below can tell whether startTimer has just scheduled a new
        // runnable, which sets isRunnable, or returned early because a runnable already existed.
        isRunnable = false;
        /**
         * false 表示停止
         * true 表示开始
         */
        if (running) {
            if (roomUser.role == 0 || roomUser.role == RoomUser.ROLE_TYPE_HIDDEN){
                mCbStopOrStart.setBackgroundResource(R.drawable.selector_time_stop);
                hideTeacher();
            }
            //启动
            startTimer(realTime);
            isTiming = true;
            // Resume path: a paused timer keeps its runnable, so startTimer returns early and the
            // existing runnable is re-posted here. Removing it first prevents two ticks per
            // second.
            if (mRunnable != null && !isRestart && !isRunnable)
            {
                myhandler.removeCallbacks(mRunnable);
                myhandler.postDelayed(mRunnable, 1000);
                isRunnable = true;
            }


        } else {
            if (roomUser.role == 0 || roomUser.role == RoomUser.ROLE_TYPE_HIDDEN){

                mCbStopOrStart.setBackgroundResource(R.mipmap.icon_timer_start);
                // time is only overwritten when the paused value is below the configured total.
                if (inTime < this.savetime){
                    this.time = inTime;
                    hideTeacher();
                }
            }
            isTiming = false;
            setShowTimeNun(inTime);

            //关闭
            if (mRunnable != null) {
                // Only the pending tick is removed; mRunnable and myhandler are kept so a later
                // running state can resume them, and with isTiming false any leftover tick skips
                // the decrement.
                myhandler.removeCallbacks(mRunnable);
            }
        }
    }

    private void setShowTimeNun(int realTime) {
        String[] times = getTimes(realTime);
        if (mTvTimeMiuntes != null) {
            mTvTimeMiuntes.setText(times[0]);
        }
        if (mTvTimeSeconds != null) {
            mTvTimeSeconds.setText(times[1]);
        }
    }

    /**
     * 隐藏设置控件，只显示倒计时
     */
    public void hideStudentView(){
        setVisibilityArrow(View.GONE);
        RoomUser mySelf =  RoomInterface.getInstance().getMySelf();
        // Only ROLE_TYPE_STUDENT loses the close button; the arrows and the confirm button are
        // hidden for every role.
        if (mySelf.role == RoomUser.ROLE_TYPE_STUDENT)
            mIvClose.setVisibility(GONE);
        mTvSure.setVisibility(View.GONE);
        mRlTimernum.setVisibility(VISIBLE);
        mTimerEnd.setVisibility(View.GONE);
    }
    /**
     * 隐藏设置控件，显示重置和启停按钮
     */
    public void hideTeacher(){
        mTvSure.setVisibility(View.GONE);
        mResetOrStartOrStop.setVisibility(VISIBLE);
        setVisibilityArrow(View.GONE);

    }
    /**
     * 老师启动停止都可以调用
     *
     * @param running   false = 停止    true = 启动
     * @param isStart
     * @param isVisible
     */
    public void startAndstopTime(boolean running, boolean isStart, boolean isVisible) {
        if (savetime == 0) {
            return;
        }
        JSONObject jsPubMsg = new JSONObject();
        try {
            jsPubMsg.put("isStatus", running);
            jsPubMsg.put("time", time);
            jsPubMsg.put("isRestart", isStart);
            jsPubMsg.put("isShow", isVisible);
            jsPubMsg.put("defaultTime", savetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomInterface.getInstance().pubMsg(
                "timer", "timer", MsgType.__all.name(), jsPubMsg.toString(), true,
                "ClassBegin", null);
    }

    /**
     * 启动或重启一个定时器
     *
     * @param times
     */
    public void startTimer(int times) {
        // Refuses counts of 0 or less, and does nothing while a runnable exists or a count is
        // already running, so a repeated start cannot double the tick rate.
        if (times <= 0) return;
        if (mRunnable != null) return;
        if (isTiming) return;
        this.time = times;
        isTiming = true;
        isRunnable = true;
        setShowTimeNun(time);
        // stopTimer sets the handler to null, so it is rebuilt here.
        if (myhandler == null) {
            myhandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new MyRunnable();
        }
        myhandler.postDelayed(mRunnable, 1000);
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        // Resets everything, including time, so the next startTimer creates a new handler and
        // runnable.
        isTiming = false;
        isRunnable = false;
        if (mRunnable != null && myhandler != null) {
            myhandler.removeCallbacks(mRunnable);
        }
        mRunnable = null;
        myhandler = null;
        this.time = 0;
    }

    /**
     * 这是个简单的模拟定时器
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Traced for 3 seconds: the ticks at 1 s and 2 s leave 2 and 1. The third tick sets
            // time to 0 and re-posts, then the zero branch plays the sound and the stopTimer in
            // showEndView removes that last post.
            if (time > 0 && isTiming) {
                time--;
                setShowTimeNun(time);
                myhandler.postDelayed(this, 1 * 1000);

            }
            if (time == 0) {
                SoundPlayUtils.getInstance().playTimerSound(mContext);
                showEndView();
            }
        }
    }


}
