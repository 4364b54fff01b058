/*
 * Shows an audio-file playback widget inside a multi-whiteboard page and relays the user's play,
 * pause, seek and close actions to RoomInterface. What it shows depends on the local user's role.
 * Role 0 gets a draggable control bar with a seek bar, file name, time text and play and close
 * buttons. Any other role gets only an animated GIF that runs or stops with the pause state.
 * setChildViewSize must run before dragging or scaled moves take effect, because it records the
 * parent and self sizes used for clamping. setStream must supply the "url", "duration" and
 * "filename" attributes before updateViewState reads them.
 */
package com.ralvovo.viewUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.RoomInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Also listens to its own seek bar, so user drags are collected here and sent as a seek when the
 * touch ends.
 */
public class CustomMp3View extends BaseMultiWhiteboard implements SeekBar.OnSeekBarChangeListener{

    public ImageView mPlay, mClose;
    public RelativeLayout mRootView;
    public SeekBar mSeekBar;
    public TextView mTvName, mTvTime;
    public String mSourceId, mUrl;
    public ImageView mStuMp3;
    /**
     * Stream attributes from setStream; "duration" is read as an Integer in milliseconds, and this
     * field stays null until the first setStream call.
     */
    public Map<String, Object> onUpdateAttributeAttrs;
    /**
     * Last playback position in milliseconds, kept so a pause change or a new stream can redraw
     * without a fresh position.
     */
    public long mPos;
    public boolean isPause = false;
    public float downX;
    public float downY;
    public int mProgress = 0;
    public boolean isfromUser = false;

    /**
     * Parent area size {width, height}; while either value is 0, moveMp3Windows does nothing.
     */
    public int[] mPageParentViewSize = new int[]{0, 0};
    /**
     * This widget's own size {width, height}, recorded by setChildViewSize and used to clamp
     * moves.
     */
    public int[] mSelfViewSize = new int[]{0, 0};

    public CustomMp3View(Context context, String sourceId) {
        super(context, sourceId);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_mp3;
    }

    /**
     * Touch on the root view drags the widget, and clicks and seek changes come back to this
     * class.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        mRootView = findViewById(R.id.rel_mp3);
        mStuMp3 = findViewById(R.id.iv_stu_mp3);
        mSeekBar = findViewById(R.id.ys_mp3_progress);
        mTvName = findViewById(R.id.ys_mp3_name);
        mTvTime = findViewById(R.id.ys_mp3_time);
        mPlay = findViewById(R.id.iv_mp3_play);
        mClose = findViewById(R.id.iv_mp3_close);
        mRootView.setOnTouchListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlay.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // Role 0 gets the full control bar; every other role sees only the looping GIF loaded by
        // Glide.
        if (RoomInterface.getInstance().getMySelf().role == 0) {
            mRootView.setBackgroundResource(R.drawable.shape_video_control_bg);
            mStuMp3.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.VISIBLE);
            mPlay.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
        } else {
            mStuMp3.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mPlay.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            Glide.with(this).asGif().load(R.drawable.icon_mp3).into(mStuMp3);
        }
    }

    /**
     * Shifts the widget by a pixel delta through its FrameLayout margins and clamps it inside the
     * parent. Example: parent width 1000, self width 200, left 50 and dVL -80 give newL -30, which
     * clamps to left 0 and right margin 800.
     */
    private void moveMp3Windows(int dVL, int dVT) {
        if (mPageParentViewSize[0] == 0 || mPageParentViewSize[1] == 0) return;
        int newL = getLeft() + dVL;
        int newT = getTop() + dVT;
        int newR = mPageParentViewSize[0] - getRight() - dVL;
        int newB = mPageParentViewSize[1] - getBottom() - dVT;
        FrameLayout.LayoutParams mTempLayoutparms = (FrameLayout.LayoutParams) getLayoutParams();
        // The right and bottom checks run after the left and top checks, so when the widget is
        // larger than the parent the right and bottom edges win.
        if (newL <= 0) {
            newR = mPageParentViewSize[0] - mSelfViewSize[0];
            newL = 0;
        }
        if (newT <= 0) {
            newB = mPageParentViewSize[1] - mSelfViewSize[1];
            newT = 0;
        }
        if (newR <= 0) {
            newL = mPageParentViewSize[0] - mSelfViewSize[0];
            newR = 0;
        }
        if (newB <= 0) {
            newT = mPageParentViewSize[1] - mSelfViewSize[1];
            newB = 0;
        }

        mTempLayoutparms.leftMargin = newL;
        mTempLayoutparms.topMargin = newT;
        mTempLayoutparms.rightMargin = newR;
        mTempLayoutparms.bottomMargin = newB;
        mTempLayoutparms.width = mSelfViewSize[0];
        mTempLayoutparms.height = mSelfViewSize[1];

        setLayoutParams(mTempLayoutparms);
    }

    /**
     * point holds fractions of the free travel range. Example: x 0.5, parent 1000 and self 200
     * give a target left of 400; with the current left at 100, the delta passed on is 300.
     */
    @Override
    public void moveMp3WindowsOfScale(double[] point) {
        super.moveMp3WindowsOfScale(point);
        if (point == null) return;
        double x = point[0];
        double y = point[1];
        double left = (mPageParentViewSize[0] - mSelfViewSize[0]) * x - getLeft();
        // Despite its name, this value is the vertical delta.
        double right = (mPageParentViewSize[1] - mSelfViewSize[1]) * y - getTop();
        moveMp3Windows((int) left, (int) right);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Sends the opposite of the current pause state; isPause itself changes only when
        // pauseMedia reports back.
        if (id == R.id.iv_mp3_play) {
            RoomInterface.getInstance().pauseAVFileFromLibrary(mUrl, !isPause);
        } else if (id == R.id.iv_mp3_close) {
            stopMedia();
        }
    }

    private void stopMedia(){
        RoomInterface.getInstance().unplayAVFileFromLibrary(mUrl);
    }

    public int curtime;

    /**
     * Only user-made changes are recorded; setProgress calls from updateViewState arrive with
     * fromUser false.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser){
            isfromUser = fromUser;
            mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps the slider back to milliseconds. Example: progress 25, max 100 and duration 240000 seek
     * to 60000.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isfromUser && onUpdateAttributeAttrs != null) {
            RoomInterface.getInstance().seekAVFileFromLibrary(mUrl, (long) (mProgress / (double) seekBar.getMax() * (int) onUpdateAttributeAttrs.get("duration")));
        }
    }

    /**
     * Returns true for every event so that the MOVE events after DOWN keep arriving here; each
     * move is measured from the DOWN point.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                int dVL = (int) (moveX - downX);
                int dVT = (int) (moveY - downY);
                moveMp3Windows(dVL, dVT);
                break;
        }
        return true;
    }


    @Override
    public void setStream(String sourceId, Map<String, Object> attrs) {
        mSourceId = sourceId;
        onUpdateAttributeAttrs = attrs;
        // Stores the URL that play, pause, seek and close send to RoomInterface.
        mUrl = Tools.toJsonString(onUpdateAttributeAttrs.get("url"));
        updateViewState(mPos);
    }

    @Override
    public void setChildViewSize(int maxWidth, int maxHeigth) {
        super.setChildViewSize(maxWidth, maxHeigth);
        // Parent bounds come from the panel width and thumb height, not from the sizes passed in.
        mPageParentViewSize = new int[]{ClassSizeInfo.getInstance().getPanelWidth(), ClassSizeInfo.getInstance().getThumbHeight()};
        if (getChildView() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getChildView().getLayoutParams();
            if (RoomInfo.getInstance().getRoomRole() == 0) {
                params.width = maxWidth;
                params.height = (int) mContext.getResources().getDimension(R.dimen.dp_35);
            } else {
                params.width = (int) mContext.getResources().getDimension(R.dimen.dp_45);
                params.height = (int) mContext.getResources().getDimension(R.dimen.dp_45);
            }
            // These sizes feed the clamping in moveMp3Windows and moveMp3WindowsOfScale.
            mSelfViewSize[0] = params.width;
            mSelfViewSize[1] = params.height;
            getChildView().setLayoutParams(params);
        }
    }

    @Override
    public void openDoc(String docid, boolean isSmall) {

    }

    public void updateViewState(long pos) {
        mPos = pos;
        if (RoomInterface.getInstance().getMySelf().role == 0) {
            if (mSeekBar != null) {
                // Progress is a percentage of the duration. Example: pos 30000 and duration 120000
                // give 25.
                curtime = (int) (pos /( (double)(int) onUpdateAttributeAttrs.get("duration")) * 100);
                mSeekBar.setProgress(curtime);
            }
            if (mPlay != null) {
                if (!isPause) {
                    mPlay.setImageResource(R.mipmap.icon_play_file);
                } else {
                    mPlay.setImageResource(R.mipmap.icon_pause_file);
                }
            }
            if (mTvTime != null) {
                // The hour field is shown only when the duration reaches one hour, so 3725000 ms shows as "01:02:05".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat((int) onUpdateAttributeAttrs.get("duration") >= 3600000 ? "HH:mm:ss " : "mm:ss ");
                // durations are formatted as dates, so the local zone offset must not shift the minutes
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = simpleDateFormat.format(new Date(mPos));
                String date2 = simpleDateFormat.format(new Date((int) onUpdateAttributeAttrs.get("duration")));
                mTvTime.setText(date + "/ " + date2);
            }
            if (mTvName != null) {
                mTvName.setText((String) onUpdateAttributeAttrs.get("filename"));
            }
        } else {
            // The GIF may not have loaded yet, in which case there is nothing to start or stop.
            GifDrawable drawable = (GifDrawable) mStuMp3.getDrawable();
            if (drawable == null) return;
            if (isPause) {
                if (drawable.isRunning()) {
                    drawable.stop();
                }
            } else {
                drawable.start();
            }
        }
    }

    /**
     * Records the new state and redraws at the last known position.
     */
    public void pauseMedia(boolean isPause) {
        this.isPause = isPause;
        updateViewState(mPos);
    }

    /**
     * Closing the window also stops playback in the room.
     */
    @Override
    public void removeMediaWindow() {
        super.removeMediaWindow();
        stopMedia();
    }

    public void setMp3Namelength(){
        if(mTvName != null){
            mTvName.setMaxEms(8);
        }
    }
}
