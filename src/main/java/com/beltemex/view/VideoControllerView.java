/*
 * Plays a video from a path with a play/pause button, a seek bar and an elapsed/total time label.
 * start sets the URI. Once the player is prepared, onPrepared reads the duration, sizes the seek
 * bar in milliseconds, starts playback and schedules a task that posts a message to videoHandler
 * every second. The handler copies the playback position into the seek bar, and each progress
 * change rewrites the time label. Dragging pauses playback, releasing seeks to the new position
 * and resumes, and reset stops the timer for good.
 */
package com.beltemex.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltemex.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoControllerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    public SeekBar mSeekBar;
    public TextView mTvName;
    public TextView mTvTime;
    public VideoView mVideoView;
    public ImageView mPlay;
    public String mFormatTotalTime;
    public Context mContext;
    public final int UPDATE_VIDEO_SEEKBAR = 1000;
    public Timer mTimer = new Timer();
    public int mDuration;
    public MyTimerTask mMyTimerTask;

    /**
     * Built without a Looper argument, so it handles messages on the thread that created the view.
     * The timer task runs on the Timer's own thread and reaches the views only through this
     * handler.
     */
    public Handler videoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIDEO_SEEKBAR:
                    // Progress is only pushed while playing, so a paused video keeps the position
                    // the user dragged to.
                    if (mVideoView.isPlaying()) {

                        mSeekBar.setProgress(mVideoView.getCurrentPosition());
                    }

                    break;

            }

        }
    };

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }


    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.video_wx, this, true);
        setBackgroundColor(Color.BLACK);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mSeekBar = (SeekBar) findViewById(R.id.ys_video_progress);
        mTvName = (TextView) findViewById(R.id.ys_video_name);
        mTvTime = (TextView) findViewById(R.id.ys_video_time);
        mPlay = (ImageView) findViewById(R.id.iv_play);

        mSeekBar.setOnSeekBarChangeListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);

        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    // video_paly_wx is the icon shown while paused, video_stop_wx the one shown
                    // while playing.
                    mPlay.setImageResource(R.mipmap.video_paly_wx);
                } else {
                    mVideoView.start();
                    mPlay.setImageResource(R.mipmap.video_stop_wx);
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start and resets progress and icon, leaving playback stopped.
        mVideoView.seekTo(0);
        mSeekBar.setProgress(0);
        mPlay.setImageResource(R.mipmap.video_paly_wx);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mDuration = mVideoView.getDuration();
        int[] time = getMinuteAndSecond(mDuration);
        // For example, 125000 ms gives 125 s, split into 2 min 5 s and shown as 02:05.
        mFormatTotalTime = String.format("%02d:%02d", time[0], time[1]);
        mTvTime.setText(String.format("%s/%s", "00:00", mFormatTotalTime));

        mSeekBar.setMax(mDuration);
        mp.start();
        mPlay.setImageResource(R.mipmap.video_stop_wx);
        // After reset, mTimer is null and no task is scheduled. An earlier task is cancelled
        // first, so repeated preparation does not stack several one-second updates.
        if (mTimer != null) {
            if (mMyTimerTask != null) {
                mMyTimerTask.cancel();
            }
            mMyTimerTask = new MyTimerTask();
            mTimer.schedule(mMyTimerTask, 0, 1000);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for timer updates as well as drags, so the label follows playback. mFormatTotalTime
        // is set only in onPrepared.
        int[] time = getMinuteAndSecond(progress);
        String formatCurrentTime = String.format("%02d:%02d", time[0], time[1]);
        mTvTime.setText(String.format("%s/%s", formatCurrentTime, mFormatTotalTime));


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        mVideoView.pause();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the dropped position in milliseconds, the unit the seek bar was given in
        // onPrepared.
        mVideoView.seekTo(mSeekBar.getProgress());
        mVideoView.start();
        mPlay.setImageResource(R.mipmap.video_stop_wx);

    }

    /**
     * A cancelled Timer cannot be reused and the field is cleared, so no later onPrepared
     * schedules updates on this view again.
     */
    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    private int[] getMinuteAndSecond(int totalTime) {
        // Integer division drops the sub-second part before splitting into minutes and seconds.
        totalTime = totalTime / 1000;
        int minute = totalTime / 60;
        int second = totalTime % 60;
        return new int[]{minute, second};
    }


    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
        }
    }

    public void setVideoName(String name) {
        this.mTvName.setText(name);
    }


    public void setVideoTime(String time) {
        this.mTvTime.setText(time);
    }

    public void setProgress(int progress) {
        this.mSeekBar.setProgress(progress);
    }

    public void start(String path) {
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.start();
    }

}
