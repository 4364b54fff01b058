/*
 * An overlay for a shared library media file: a loading GIF, a close button and a control bar
 * holding play/pause, a seek bar, the name and the time. Students get the close button and control
 * bar hidden. setStreamData copies the url, progress, time text and name from a stream attribute
 * map. Play, pause, seek and close send commands to RoomInterface with that url, and the play
 * button also publishes or deletes the "VideoWhiteboard" message once class has started. The
 * control bar and close button slide together, and each time they are shown a 5-second timer
 * restarts and then slides them out.
 */
package com.daldatia.view.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.bumptech.glide.Glide;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.daldatia.R;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.WBSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import skin.support.widget.SkinCompatFrameLayout;

public class CHVideoController extends SkinCompatFrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public ImageView mIvClose, mIvLoading;
    public RelativeLayout mRlControl;
    public SeekBar mSeekBar;
    public TextView mTvName, mTvTime;
    /**
     * Starts true because the layout shows the controls. It becomes true when a show animation
     * starts and false when a hide animation ends, and showControllerView toggles against it.
     */
    public boolean isShowControl = true;
    public CountDownTimer mDownTimer;
    public ImageView mIvPlay;
    public String mUrl;
    /**
     * Set by the first user drag, so that a progress change made in code alone never triggers a
     * seek in onStopTrackingTouch.
     */
    public boolean isFromUser = false;
    /**
     * mProgress is the last seek bar position the user chose. mCurTime is the progress percentage
     * that setStreamData computed.
     */
    public int mProgress = 0,mCurTime;
    /**
     * The current stream's attributes, read for "url", "duration" and "filename". While this is
     * null, onStopTrackingTouch skips the seek.
     */
    public Map<String, Object> mStreamAttributeAttrs;
    /**
     * Mirrors the state passed to pauseVideo. onClick sends the opposite of it.
     */
    public boolean isPause = false;

    public CHVideoController(Context context) {
        this(context, null);
    }

    public CHVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_video_controller_ch, this, true);
        mIvClose = findViewById(R.id.class_iv_close);
        mRlControl = findViewById(R.id.class_rl_control);
        mIvLoading = findViewById(R.id.video_loading);
        mSeekBar = findViewById(R.id.ch_video_progress);
        mTvName = findViewById(R.id.ch_video_name);
        mTvTime = findViewById(R.id.ch_video_time);
        mIvPlay = findViewById(R.id.ch_iv_play);
        Glide.with(this).asGif().load(Integer.valueOf(R.drawable.icon_mp4)).into(mIvLoading);
        mSeekBar.setOnSeekBarChangeListener(this);
        mIvPlay.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        // For students only the close button and control bar are hidden. The loading view and the
        // auto-hide timer still run.
        if(RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_STUDENT){
            mIvClose.setVisibility(GONE);
            mRlControl.setVisibility(GONE);
        }
        startTime();
    }

    /**
     * Both views slide together over 300 ms. The bar moves down by its own height plus 30 px and
     * the close button moves up by its height plus 30 px, so both leave the visible area. Heights
     * are read at call time.
     */
    private void showControllerAnimator(boolean isShowControl) {
        ObjectAnimator animator, animator2;
        if (isShowControl) {
            animator = ObjectAnimator.ofFloat(mRlControl, "translationY", mRlControl.getHeight() + 30, 0);
            animator2 = ObjectAnimator.ofFloat(mIvClose, "translationY", -(mIvClose.getHeight() + 30), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The flag turns true as the show begins, but on hide it turns false only once
                    // the slide ends.
                    CHVideoController.this.isShowControl = true;
                }
            });
            setDownTimer();
        } else {
            // Hiding cancels the countdown so it does not fire a second hide later.
            if (null != mDownTimer) {
                mDownTimer.cancel();
            }
            animator = ObjectAnimator.ofFloat(mRlControl, "translationY", 0, mRlControl.getHeight() + 30);
            animator2 = ObjectAnimator.ofFloat(mIvClose, "translationY", 0, -(mIvClose.getHeight() + 30));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    CHVideoController.this.isShowControl = false;
                }
            });
        }
        animator.setDuration(300);
        animator.start();
        animator2.setDuration(300);
        animator2.start();
    }

    public void setDownTimer() {
        if (null != mDownTimer) {
            mDownTimer.cancel();
            mDownTimer.start();
        }
    }

    public void hideLaoding() {
        if (mIvLoading != null) {
            mIvLoading.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ch_iv_play) {
            //暂停或继续播放视频
            if(isPause && MultiWhiteboardManager.getInstance().isActive() && mCurTime == 100){
                RoomInterface.getInstance().seekAVFileFromLibrary(mUrl,0);
            }
            // The flag sent is the inverse of isPause, so each tap toggles playback.
            RoomInterface.getInstance().pauseAVFileFromLibrary(mUrl, !isPause);
            // Resuming deletes the "VideoWhiteboard" message and pausing publishes it, and both
            // happen only once class has started.
            if(isPause){
                if(WBSession.classStarted) {
                    GardaVexRoomManage.getInstance().deleteMessage("VideoWhiteboard", "VideoWhiteboard",
                            MsgType.__all.name(), null);
                }
            }else{
                if(WBSession.classStarted) {
                    GardaVexRoomManage.getInstance().publishMessageNoExtra("VideoWhiteboard", "VideoWhiteboard",
                            MsgType.__all.name(), "", true, "ClassBegin", null);
                }
            }
        } else if (id == R.id.class_iv_close) {
            //关闭视频
            RoomInterface.getInstance().unplayAVFileFromLibrary(mUrl);
            // Closing stops the file and removes the "VideoWhiteboard" message.
            RoomInterface.getInstance().delMsg("VideoWhiteboard","VideoWhiteboard",
                    MsgType.__all.name(),null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code, such as setProgress in setStreamData, arrive with
        // fromUser false and are ignored.
        if (fromUser) {
            isFromUser = true;
            mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isFromUser) {
            if (mStreamAttributeAttrs != null) {
                int duration = Tools.toInt(mStreamAttributeAttrs.get("duration"));
                // Converting to double keeps the ratio from truncating to 0. For example, with
                // duration 120000, progress 50 and max 100, the seek time is 60000.
                long time = (long) (duration * ((double) mProgress / (double) seekBar.getMax()));
                RoomInterface.getInstance().seekAVFileFromLibrary(mUrl, time);
            }
        }
    }

    public void showControllerView() {
        // Shows the controls if they are hidden and hides them if they are shown.
        showControllerAnimator(!isShowControl);
    }

    public void setPauseState() {
        if (mIvLoading != null) {
            mIvLoading.setVisibility(VISIBLE);
            mIvLoading.setImageResource(R.drawable.icon_mp4_pause);
        }
    }

    public void startTime() {
        if (null == mDownTimer) {
            mDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showControllerAnimator(false);
                }
            };
            mDownTimer.start();
        }
    }

    public void setStreamData(Map<String, Object> streamAttributeAttrs, long curtime){
        this.mStreamAttributeAttrs = streamAttributeAttrs;
        // A null map clears the stored attributes and returns before any view is updated.
        if(streamAttributeAttrs == null){
            return;
        }
        mUrl = Tools.toJsonString(streamAttributeAttrs.get("url"));
        int duration = Tools.toInt(streamAttributeAttrs.get("duration"));
        if(mSeekBar != null) {
            if (duration != 0) {
                // With curtime 30000 and duration 120000 this gives 25. It is skipped when
                // duration is 0 to avoid dividing by zero.
                mCurTime = (int) (curtime / (double)duration * 100);
                mSeekBar.setProgress(mCurTime);
            }
        }
        if(mTvTime != null) {
            // Both times are read as milliseconds. The hour is shown only when the duration reaches
            // one hour.
            SimpleDateFormat dateFormat = new SimpleDateFormat(duration >= 3600000 ? "HH:mm:ss" : "mm:ss");
            // UTC keeps a millisecond count shown as elapsed time with no local offset, so 90000
            // ms becomes "01:30".
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date curDate = new Date(curtime);
            Date sumDate = new Date(duration);
            String cur = dateFormat.format(curDate);
            String sum = dateFormat.format(sumDate);
            mTvTime.setText(String.format("%s / %s",cur,sum));
        }
        // The file name comes from the "filename" attribute and is shown in mTvName.
        String filename = Tools.toJsonString(streamAttributeAttrs.get("filename"));
        if(mTvName != null) {
            mTvName.setText(filename);
        }
    }

    /**
     * Stores the pause state and picks the play-button icon from it: icon_play_file while playing
     * and icon_pause_file while paused.
     */
    public void pauseVideo(boolean isPause){
        this.isPause = isPause;
        if(mIvPlay != null) {
            if(!isPause)
                mIvPlay.setImageResource(R.mipmap.icon_play_file);
            else
                mIvPlay.setImageResource(R.mipmap.icon_pause_file);
        }
    }
}
