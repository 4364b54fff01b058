/*
 * A video control bar with play/pause, a seek bar, name and time labels, and reset and close
 * buttons. updateViewState stores the current attribute map and URL and refreshes progress, time
 * and name; the seek bar and play button then use that URL and the duration from the same map. The
 * play button pauses or resumes the library AV file through RoomInterface and, once class has
 * started, publishes or deletes the VideoWhiteboard message. Reset and close are passed to a
 * VideoControllerListener. isPause changes only through setPauserState and is never flipped by the
 * click itself.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.WBSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import skin.support.widget.SkinCompatRelativeLayout;

public class CHVideoController extends SkinCompatRelativeLayout implements SeekBar.OnSeekBarChangeListener {
    public Context mContext;
    public SeekBar mSeekBar;
    public TextView mTvName;
    public TextView mTvTime;
    public ImageView mPlay,mIvReset,mIvClose;
    public boolean isfromUser = false;
    public boolean isPause = false;
    public int mProgress = 0;
    /**
     * Set by updateViewState; seeking needs it and its "duration" entry must be an Integer number
     * of milliseconds.
     */
    public Map<String, Object> onUpdateAttributeAttrs;

    public VideoControllerListener mListener;
    public String mUrl;
    /**
     * Playback position as a percentage of the duration, from 0 to 100, computed in
     * updateViewState.
     */
    public int mCurtime;

    public CHVideoController(Context context) {
        this(context, null);
    }

    public interface VideoControllerListener{
        void onReset();
        void onClose();
    }
    /**
     * Empty listener methods, so a subclass overrides only the callback it needs.
     */
    public static class VideoControllerListenerAdapter implements VideoControllerListener{
        @Override
        public void onReset(){

        }
        @Override
        public void onClose(){

        }
    }
    public void setVideoControllerListener(VideoControllerListener listener){
        this.mListener = listener;
    }

    public void setVideoTime(String str){
        mTvTime.setText(str);
    }

    public CHVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // The layout is inflated with this view as its parent, and every view is then looked up
        // from it.
        LayoutInflater.from(mContext).inflate(R.layout.layout_video_controller, this, true);
        mSeekBar = (SeekBar) findViewById(R.id.ys_video_progress);
        mTvName = (TextView) findViewById(R.id.ys_video_name);
        mTvTime = (TextView) findViewById(R.id.ys_video_time);
        mPlay = (ImageView) findViewById(R.id.iv_play);
        mIvReset = (ImageView) findViewById(R.id.page_iv_reset_max_window);
        mIvClose = (ImageView) findViewById(R.id.page_iv_close_window);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 100% while paused and with the whiteboard manager active, the file is first
                // sought back to 0 so resuming starts again from the beginning.
                if (isPause && MultiWhiteboardManager.getInstance().isActive() && mCurtime == 100) {
                    RoomInterface.getInstance().seekAVFileFromLibrary(mUrl, 0L);
                }
                // The argument is the opposite of isPause: a paused video is resumed and a playing
                // one is paused.
                RoomInterface.getInstance().pauseAVFileFromLibrary(mUrl, !isPause);
                if (WBSession.classStarted) {
                    // Resuming deletes the VideoWhiteboard message and pausing publishes it, only
                    // when class has started.
                    if (isPause) {
                        RoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", MsgType.__all.name(), null);
                    } else {
                        RoomInterface.getInstance().pubMsg("VideoWhiteboard", "VideoWhiteboard", MsgType.__all.name(), "", true, "ClassBegin", null);
                    }
                }
            }
        });

        mIvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onClose();
                }
            }
        });
        mIvReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onReset();
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded; programmatic setProgress calls from updateViewState do not
        // touch mProgress.
        if (fromUser) {
            isfromUser = fromUser;
            mProgress = progress;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isfromUser && onUpdateAttributeAttrs != null) {
            // Seek target in ms is progress divided by max times duration; for example, 25 of 100
            // on a 200000 ms video seeks to 50000.
            RoomInterface.getInstance().seekAVFileFromLibrary(mUrl, (long) (mProgress / (double) seekBar.getMax() * (int) onUpdateAttributeAttrs.get("duration")));
        }
    }

    public void setPauserState(boolean isPause) {
        this.isPause = isPause;
        if (null != mPlay)
            if (!isPause) {
                // While playing, the icon_play_file image is shown; while paused, icon_pause_file.
                mPlay.setImageResource(R.mipmap.icon_play_file);
            } else {
                mPlay.setImageResource(R.mipmap.icon_pause_file);
            }
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void updateViewState(String url, Map<String, Object> attrs, long time) {
        // A null map leaves the stored URL, attributes and views unchanged.
        if (attrs == null) {
            return;
        }
        this.onUpdateAttributeAttrs = attrs;
        // The url parameter is not used; the URL comes from the attribute map.
        this.mUrl = Tools.toJsonString(attrs.get("url"));

        if (mSeekBar != null) {
            // The seek bar is driven on a 0 to 100 scale; for example, 30000 ms of 120000 ms gives
            // 25.
            mCurtime =  (int) ((time /(double) ((int) attrs.get("duration")))*100);
            mSeekBar.setProgress(mCurtime);
        }
        if (mTvTime != null) {
            // The hour is shown only when the duration reaches one hour: 3725000 ms shows "01:02:05".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat((int) attrs.get("duration") >= 3600000 ? "HH:mm:ss" : "mm:ss");
            // durations are formatted as elapsed time, independent of the device time zone
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date cur = new Date(time);
            Date dur = new Date((int)attrs.get("duration"));
            // For example, 65000 ms of 120000 ms shows "01:05/ 02:00".
            mTvTime.setText(simpleDateFormat.format(cur) + "/ " + simpleDateFormat.format(dur));
        }
        if (mTvName != null) {
            mTvName.setText((String) attrs.get("filename"));
        }

    }

    public void setVideoName(String str){
        mTvName.setText(str);
    }

    public void setResetAndCLoseVisibility(int visibility){
        mIvReset.setVisibility(visibility);
        mIvClose.setVisibility(visibility);
        // The parent must be a RelativeLayout, because its layout params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (visibility == VISIBLE) {
            // When getMaxVideo() returns 2 the margins are left unchanged; INVISIBLE also leaves
            // them unchanged, though the params are still reapplied.
            if (RoomInfo.getInstance().getMaxVideo() != 2) {
                lp.rightMargin  = (int) mContext.getResources().getDimension(R.dimen.dp_100);
                lp.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dp_100);
            }
        } else if (visibility == GONE) {
            lp.rightMargin  = (int) mContext.getResources().getDimension(R.dimen.dp_3);
            lp.leftMargin  = (int) mContext.getResources().getDimension(R.dimen.dp_3);
        }
        setLayoutParams(lp);
    }
}
