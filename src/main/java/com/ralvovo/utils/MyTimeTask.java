/*
 * Runs one TimerTask again and again on its own java.util.Timer thread, starting at once and
 * waiting period milliseconds between runs.
 */
package com.ralvovo.utils;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimeTask {

    public Timer timer;// 定时器
    public TimerTask task;// 定时任务
    public long period;// 时间间隔ms

    public MyTimeTask(long period, TimerTask task) {

        this.task = task;
        this.period = period;
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * 开始任务
     */
    public void startTask() {
        // A cancelled Timer or an already scheduled task throws IllegalStateException, so each
        // instance can start only once.
        timer.schedule(task, 0, period);
    }

    /**
     * 停止任务
     */
    public void stopTask() {
        if (timer != null) {
            timer.cancel();
            if (task != null) {
                task.cancel();
            }
        }
    }

}
