/*
 * Floating audio control bar whose state comes from a stream attribute map given to setStream.
 * That map supplies the url, the duration in milliseconds and the filename, and updateViewState
 * turns a position into seek bar progress, time text and a play icon. Play, close and seek bar
 * release forward the url to RoomInterface; seeking converts the bar fraction into milliseconds.
 * Dragging the root view moves the bar inside the parent size set by setParentSize by rewriting
 * its margins.
 */
package com.daldatia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.quabetra.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 音频等视频控制类
 */
// 拖动的  SeekBar.OnSeekBarChangeListener
public class CHMp3Controller extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener{


    /**
     * Set once the user moves the seek bar; seeks are sent only after that.
     */
    public boolean isfromUser = false;
    public boolean isPause = false;

    /**
     * Last progress value the user picked, on the seek bar's own scale.
     */
    public int mProgress = 0;
    public SeekBar mSeekBar;
    public TextView mTvName;
    public TextView mTvTime;
    public ImageView mPlay;
    public ImageView mClose;
    public Context mContext;
    public View mRootView;

    public OnVideoControllerListener mListener;
    public int mCurtime;
    /**
     * The code reads three keys from this map: "url", "duration" (an Integer, in milliseconds) and
     * "filename".
     */
    public Map<String, Object> onUpdateAttributeAttrs;
    public String mSourceId;
    public float mDownX;
    public float mDownY;
    public int mLeftMargin;
    public int mTopMargin;
    public boolean isMove;
    /**
     * Parent width and height in pixels. While either is 0, dragging does not move the bar.
     */
    public int[] mPageParentViewSize = new int[]{0,0};
    public String mUrl;
    /**
     * Last playback position in milliseconds. pauseMp3 and setStream redraw with it.
     */
    public long mPos;

    public CHMp3Controller(Context context) {
        this(context,null);
    }

    public CHMp3Controller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHMp3Controller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_mp3_controller,this,true);
        mSeekBar = findViewById(R.id.ys_mp3_progress);
        mTvName = findViewById(R.id.ys_mp3_name);
        mTvTime = findViewById(R.id.ys_mp3_time);
        mPlay = findViewById(R.id.iv_mp3_play);
        mClose = findViewById(R.id.iv_mp3_close);

        // Touches anywhere on the inflated root drag the whole bar.
        mRootView.setOnTouchListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current pause state. The click itself leaves
                // isPause unchanged; pauseMp3 records the new state when it is called.
                RoomInterface.getInstance().pauseAVFileFromLibrary(mUrl,!isPause);
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMedia();
            }
        });

    }

    private void moveWindows(int x, int y) {
        if (mPageParentViewSize[0] == 0 || mPageParentViewSize[1] == 0){
            return;
        }
        // l and t are the new left and top edges; r and b are the gaps left on the right and
        // bottom. With a parent 1000 wide, the view at left 900 and right 1000, and a drag of
        // x=50, l=950 and r=-50. r is then clamped to 0, which gives l=900, so the bar stops at
        // the right edge.
        int l = x + getLeft();
        int t = y + getTop();
        int r = mPageParentViewSize[0] - getRight() - x;
        int b = mPageParentViewSize[1] - getBottom() - y;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Each clamp pins one side to the parent edge and recomputes the opposite side from the
        // view's size.
        if (l <= 0){
            l = 0;
            r = mPageParentViewSize[0] - getWidth();
        }
        if (t <= 0 ){
            t = 0;
            b = mPageParentViewSize[1] - getHeight();
        }
        if (r <= 0){
            r = 0;
            l = mPageParentViewSize[0] - getWidth();
        }
        if (b <= 0){
            b = 0;
            t = mPageParentViewSize[1] - getHeight();
        }
        mLeftMargin = l;
        mTopMargin = t;
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        layoutParams.rightMargin = r;
        layoutParams.bottomMargin = b;
        // Setting every margin would otherwise let the layout stretch or squeeze the view.
        layoutParams.width = getWidth();//保持当前宽高
        layoutParams.height = getHeight();
        setLayoutParams(layoutParams);
    }

    private void stopMedia(){
        RoomInterface.getInstance().unplayAVFileFromLibrary(mUrl);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //当拖动条的滑块位置发生改变时触发该方法
        if (fromUser){
            // Only user drags update mProgress; programmatic setProgress calls are ignored here.
            isfromUser = fromUser;
            mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //当拖动条开始拖动时触发该方法
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //当拖动条停止拖动时触发该方法
        if (isfromUser && onUpdateAttributeAttrs != null){
            // For example, progress 25 of max 100 with a duration of 200000 ms seeks to 50000 ms.
            double progress = mProgress;
            double max = seekBar.getMax();
            double scale = progress / max;
            // The duration is cast to int, so the map value must be an Integer.
            int duration = (int) onUpdateAttributeAttrs.get("duration");
            RoomInterface.getInstance().seekAVFileFromLibrary(mUrl,(long)(duration * scale));
        }
    }

    public void pauseMp3(boolean isPause){
        this.isPause = isPause;
        // Redraws with the stored position, so the play icon changes without a new position
        // report.
        updateViewState(mPos);
    }

    public void setParentSize(int[] size){
        mPageParentViewSize = size;
    }

    public void setStream(String id, Map<String,Object> streams){
        mSourceId = id;
        onUpdateAttributeAttrs = streams;
        // The stored url identifies the file in every play, pause, seek and stop call.
        mUrl = Tools.toJsonString(onUpdateAttributeAttrs.get("url"));
        updateViewState(mPos);
    }

    public void setProgress(int num){
        // Progress is on the seek bar's scale. updateViewState uses a 0 to 100 percentage.
        mSeekBar.setProgress(num);
    }

    public void setVideoTime(String time) {
        mTvTime.setText(time);
    }

    public void setVideoName(String name) {
        mTvName.setText(name);
    }

    public void setMp3Namelength(){
        if (mTvName != null){
            // Caps the name width at 8 ems.
            mTvName.setMaxEms(8);
        }
    }

    public void updateViewState(long pos) {
        mPos = pos;
        if (mSeekBar != null && onUpdateAttributeAttrs != null){
            // The position is shown as a percentage of the duration. For example, 30000 ms of
            // 120000 ms sets progress 25.
            double progress = mPos;
            double max = (int) onUpdateAttributeAttrs.get("duration");
            double scale = progress / max;
            mCurtime = (int) (scale * 100);
            mSeekBar.setProgress(mCurtime);
        }
        if (mPlay != null){
            // The icon is chosen from isPause alone.
            if (!isPause){
                mPlay.setImageResource(R.mipmap.icon_play_file);
            }else{
                mPlay.setImageResource(R.mipmap.icon_pause_file);
            }
        }
        if (mTvTime != null && onUpdateAttributeAttrs != null){
            // Positions are formatted as dates in milliseconds. The hour is shown only when the
            // duration reaches one hour.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat((int) onUpdateAttributeAttrs.get("duration") >= 3600000 ? "HH:mm:ss " : "mm:ss ");
            dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            java.util.Date current = new java.util.Date(mPos);
            // The duration is formatted the same way as the position, as a date from 0 in UTC.
            java.util.Date end = new java.util.Date((int) onUpdateAttributeAttrs.get("duration"));
            String c = dateFormat.format(current);
            String e = dateFormat.format(end);
            // For example, a position of 30000 ms with a duration of 125000 ms shows "00:30 /
            // 02:05 ".
            mTvTime.setText(c + "/ " + e );
        }
        if (mTvName != null && onUpdateAttributeAttrs != null){
            mTvName.setText( (String) onUpdateAttributeAttrs.get("filename"));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch-down point in view coordinates; each move measures its offset from
                // here.
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float sX = event.getX();
                float sY = event.getY();
                // The offset is truncated to whole pixels and applied to the current edges in
                // moveWindows.
                int x = (int) (sX - mDownX);
                int y = (int) (sY - mDownY);
                isMove = true;
                moveWindows(x ,y);
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove){
                    // 没有移动点击事件
                }
                isMove = false;
                break;
        }
        // Every touch on the root is consumed, so no click reaches views behind it.
        return true;
    }


    public void setListener(OnVideoControllerListener listener){
        mListener = listener;
    }

    public interface OnVideoControllerListener{

    }
}
