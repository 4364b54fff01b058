/*
 * Shows a clock-style hours:minutes:seconds readout in three text views, driven by one Handler
 * that reposts a runnable every 1000 ms. starTimer runs an elapsed-time loop: each tick it
 * advances the shared counters in RoomOperation, and it shows lastRefreshTime once
 * RoomSession.classBegun is set. starCountTimer runs a countdown from a given number of seconds
 * and calls the listener when it reaches zero. Both loops share mHandler. stopTimer ends only the
 * elapsed loop and resets the digits to zero, while release cancels both loops and drops the
 * handler, which either start method creates again.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * describe:计时工具view
 */
public class CHTimerView extends SkinCompatLinearLayout {

    /**
     * Hour, minute and second digits; mView1 and mView2 are the two other text views, which only
     * setSignStyle changes.
     */
    public TextView mTvHour;
    public TextView mTvMin;
    public TextView mTvSecond;
    public TextView mView1;
    public TextView mView2;

    /**
     * Seconds left in the countdown; starCountTimer overwrites it and each countdown tick lowers
     * it by one.
     */
    public int mCountTimerTotalTime = 0;
    public OnYSTimerViewListener mListener;
    /**
     * Handler() binds to the Looper of the constructing thread, so both runnables run on that
     * thread; release() sets this to null.
     */
    public Handler mHandler = new Handler();

    public Context mContext;

    public CHTimerView(Context context) {
        this(context, null);
    }

    public CHTimerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init must come first, because initData writes into the text views that init looks up.
        init();
        initData();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_timer_tool, this, true);
        mTvHour = (TextView) findViewById(R.id.ys_timer_hour);
        mTvMin = (TextView) findViewById(R.id.ys_timer_min);
        mTvSecond = (TextView) findViewById(R.id.ys_timer_second);
        mView1 = (TextView) findViewById(R.id.ys_timer_view1);
        mView2 = (TextView) findViewById(R.id.ys_timer_view2);
        setGravity(Gravity.CENTER);
        setHorizontalGravity(LinearLayout.HORIZONTAL);
    }

    private void initData() {
        mTvHour.setText(mContext.getString(R.string.clock_zero));
        mTvMin.setText(mContext.getString(R.string.clock_zero));
        mTvSecond.setText(mContext.getString(R.string.clock_zero));
    }

    /**
     * The same instance must be posted and later passed to removeCallbacks, or a cancel would miss
     * it.
     */
    public Runnable mCountTimerRunnable;

    private class CountTimerRunnable implements Runnable {

        @Override
        public void run() {
            // At zero or below the loop notifies the listener once and stops by not reposting.
            // Example: starCountTimer(2) shows 00:00:01, then 00:00:00, and the listener fires on
            // the third tick, about 2 s after the start.
            if (mCountTimerTotalTime <= 0) {
                if (null != mListener) {
                    mListener.onCountTimerFinished();
                }
                return;
            }
            mCountTimerTotalTime--;
            showCountTimer(mCountTimerTotalTime);
            // Reposting this same object is what lets removeCallbacks(mCountTimerRunnable) cancel
            // the pending tick.
            mHandler.postDelayed(this, 1000);
        }
    }

    public Runnable mTimerRunnable;

    /**
     * 计时器
     */
    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            // The counters advance on every tick even while classBegun is false; only the display
            // is skipped. lastRefreshTime is the seconds counted since lastPollTime.
            RoomOperation.lastSyncTime += 1;
            RoomOperation.lastRefreshTime = RoomOperation.lastSyncTime - RoomOperation.lastPollTime;
            if (RoomSession.classBegun) {
                showTime();
            }
            // The loop never ends by itself; only stopTimer or release removes it.
            mHandler.postDelayed(this, 1000);
        }
    }

    /* 显示教室已进行的时间 */
    private void showTime() {
        // Splits seconds into fields; for example, 3725 gives min=62 and hour=1, then
        // second=3725-3720=5 and min=62-60=2, shown as 01:02:05.
        long modifyTime = RoomOperation.lastRefreshTime;
        long min = modifyTime / 60L;
        long hour = min / 60L;
        long second = modifyTime - min * 60L;
        min = min - hour * 60L;
        String strHour = "00";
        String strMin = "00";
        String strSecond = "00";
        // Values under 10 get a leading "0", and zero keeps "00"; hours of 100 or more show three
        // digits.
        if (hour != 0L) {
            if (hour >= 10L) {
                strHour = "" + hour;
            } else {
                strHour = "0" + hour;
            }

        }
        if (min != 0L) {
            if (min >= 10) {
                strMin = "" + min;
            } else {
                strMin = "0" + min;
            }
        }

        if (second != 0L) {
            if (second >= 10) {
                strSecond = "" + second;
            } else {
                strSecond = "0" + second;
            }
        }
        mTvHour.setText(strHour);
        mTvMin.setText(strMin);
        mTvSecond.setText(strSecond);
    }


    /**
     * Same split as showTime, but seconds come from time % 60; for example, 59 shows 00:00:59.
     */
    private void showCountTimer(int time) {
        int min = time / 60;
        int hour = min / 60;
        int second = time % 60;
        min = min - hour * 60;
        String strHour = "00";
        String strMin = "00";
        String strSecond = "00";
        if (hour == 0) {
            strHour = "00";
        } else {
            if (hour >= 10) {
                strHour = "" + hour;
            } else {
                strHour = "0" + hour;
            }
        }
        if (min == 0) {
            strMin = "00";
        } else {
            if (min >= 10) {
                strMin = "" + min;
            } else {
                strMin = "0" + min;
            }
        }

        if (second == 0) {
            strSecond = "00";
        } else {
            if (second >= 10) {
                strSecond = "" + second;
            } else {
                strSecond = "0" + second;
            }
        }
        mTvHour.setText(strHour);
        mTvMin.setText(strMin);
        mTvSecond.setText(strSecond);
    }


    public void setListener(OnYSTimerViewListener listener) {
        mListener = listener;
    }

    /**
     * The runnable is built once and reused; post() runs the first tick without delay. As in
     * starTimer(), a handler cleared by release() is made again, and a running countdown is
     * removed first so that only one loop counts down.
     */
    public void starCountTimer(int time) {   // 倒计时
        // Any time still left from an earlier countdown is replaced, so the countdown restarts
        // from this value.
        mCountTimerTotalTime = time;
        if (null == mCountTimerRunnable) {
            mCountTimerRunnable = new CountTimerRunnable();
        }
        if (null == mHandler) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacks(mCountTimerRunnable);
        mHandler.post(mCountTimerRunnable);
    }

    /**
     * Removing before posting keeps a single elapsed loop, so calling this twice does not double
     * the tick rate; both branches post the same way, and the else first makes a handler.
     */
    public void starTimer() {  // 计时 （1/秒）
        if (null == mTimerRunnable) {
            mTimerRunnable = new TimerRunnable();
        }
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.post(mTimerRunnable);
        } else {
            mHandler = new Handler();
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.post(mTimerRunnable);
        }
    }

    /**
     * Cancels only the elapsed loop, so a countdown keeps going and may overwrite the zeroed
     * digits on its next tick; the RoomOperation counters are not reset.
     */
    public void stopTimer() {  // 删除计时
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
        mTimerRunnable = null;
        initData();
    }

    /**
     * Cancels both loops and drops the handler; the runnables are nulled even if the handler was
     * already null, so the next start builds new ones.
     */
    public void release() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.removeCallbacks(mCountTimerRunnable);
            mHandler = null;
        }
        mTimerRunnable = null;
        mCountTimerRunnable = null;
    }


    /**
     * Triples the view's scale on both axes, colors all five text views gray, dims mView1 and
     * mView2 to 53% alpha and pads them horizontally by the dp_6 dimension.
     */
    public void setSignStyle() {
        setScaleX(3);
        setScaleY(3);
        int numColor = mContext.getResources().getColor(R.color.ch_color_gray);
        mTvHour.setTextColor(numColor);
        mTvMin.setTextColor(numColor);
        mTvSecond.setTextColor(numColor);
        mView1.setTextColor(numColor);
        mView2.setTextColor(numColor);
        mView1.setAlpha(0.53f);
        mView2.setAlpha(0.53f);
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_6);
        mView1.setPadding(padding, 0, padding, 0);
        mView2.setPadding(padding, 0, padding, 0);
    }


    /**
     * Called on the handler's thread, once per countdown, when the remaining time reaches zero or
     * below.
     */
    public interface OnYSTimerViewListener {
        void onCountTimerFinished();
    }

}
