/*
 * Overlays a live video with a top bar, a full-screen toggle, a barrage (danmu) layer, a
 * raise-hand view and an MP3 indicator. A touch on the view slides the top bar in or out. A
 * 5-second CountDownTimer, started during construction and restarted each time the bar is shown by
 * touch, hides the bar again on its own. Clicks go through onClick: back and full-screen are
 * reported through OnVideoControllerListener, and the barrage button flips the barrage layer. The
 * remaining methods forward room-user and sorting data to the hand view, drive the MP3 GIF and
 * feed the stored message into the barrage.
 */
package com.daldatia.view.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.signal.bean.RoomUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.daldatia.R;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.view.CHHandView;
import com.daldatia.view.barrage.Barrage;
import com.daldatia.view.barrage.BarrageView;
import com.quabetra.utils.Tools;
import com.ralvovo.manage.WBSession;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VideoControllerView extends FrameLayout implements View.OnClickListener{


    /**
     * 全屏按钮
     */
    public CheckBox mQuanping;

    /**
     * 弹幕
     */
    public BarrageView mBarrageView;
    /**
     * Button that toggles mBarrageView; openDanmu swaps its icon between the open and off images.
     */
    public ImageView mBarrage;
    /**
     * Slide distance in pixels for the show/hide animations, read from dp_35 in initData; the bar
     * moves between 0 and minus this value on the Y axis.
     */
    public float mAnimTransValus;
    /**
     * 返回按钮+网络+视频时间+全屏
     */
    public LinearLayout mHomeTopRetuenOrNum;
    /**
     * 返回按钮
     */
    public CheckBox mCbRetuen;


    /**
     * 举手图标
     */
    public CHHandView mHandview;
    public Context mContext;

    public OnVideoControllerListener mOnVideoControllerListener;
    /**
     * 是否是全屏
     */
    public boolean isFullScreen;

    /**
     * Returned by onTouchEvent: true (the default) reports every touch as handled by this view,
     * false reports it as unhandled.
     */
    public boolean intercept = true;
    /**
     * Text that addDanmu puts into the barrage; set by setmCurrentMessage and cleared by release.
     */
    public String mCurrentMessage = null;
    /**
     * Set by setVisibilityIconFull; while true the full-screen button stays hidden and both
     * animations leave it alone.
     */
    public boolean  mVisibilityIconFull;

    public VideoControllerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first, because initListener dereferences the views it looks up; initData
     * also starts the auto-hide timer, so the bar hides about 5 s after construction.
     */
    public VideoControllerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mCbRetuen.setOnClickListener(this);
        mQuanping.setOnClickListener(this);
        mBarrage.setOnClickListener(this);
        mHandview.bindClick(null);

    }

    /**
     * Auto-hide timer, created once by startTime; setDownTimer cancels or restarts it.
     */
    public CountDownTimer mDownTimer;

    private void initData() {
        mAnimTransValus = getResources().getDimension(R.dimen.dp_35);
        startTime();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_live_video_controller,this,true);
        mHomeTopRetuenOrNum = findViewById(R.id.ll_home_top_retuen_num);
        mCbRetuen = findViewById(R.id.iv_home_return);
        mQuanping = findViewById(R.id.iv_quanping);
        mBarrage = findViewById(R.id.iv_barrage);
        mIvMp3 = findViewById(R.id.ys_iv_home_mp3);
        mBarrageView = findViewById(R.id.barrageView);
        mHandview = findViewById(R.id.ys_hand_view);
        // Transparent background so the video beneath shows through; full width, height of the
        // inflated content.
        setBackgroundColor(0x00000000);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

    }

    /**
     * Next state handed to openDanmu by the barrage button; openDanmu stores the opposite of what
     * it just applied, so each click toggles. It starts false, so the first click turns the
     * barrage off.
     */
    public boolean showDanmu = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    public ImageView mIvMp3;

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Only ACTION_DOWN is handled: a VISIBLE bar is hidden, and a GONE bar is shown with the
        // timer restarted for a fresh 5 s. An INVISIBLE bar matches neither branch and is left as
        // it is.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (mHomeTopRetuenOrNum.getVisibility() == VISIBLE){
                    showController(false);
                }else if (mHomeTopRetuenOrNum.getVisibility() == GONE){
                    showController(true);
                    setDownTimer(true);
                }

                break;
        }
        // With the default true, the gesture is consumed even when neither branch ran.
        return intercept;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_home_return) {
            if (mOnVideoControllerListener != null) {
                mOnVideoControllerListener.close();
            }
        } else if (id == R.id.iv_quanping) {
            // The toggle is ignored while the timer or lucky-draw popup is showing or
            // WBSession.videoPlaying is set; the flag flips before the listener is called, so it
            // receives the new value.
            if (TimerPopupWindow.getInstance().isShowing() || LuckDrawPopupWindow.getInstance().isShowing() || WBSession.videoPlaying) {
                return;
            }
            setFullScreen(!isFullScreen);
            if (mOnVideoControllerListener != null){
                mOnVideoControllerListener.fullScreen(isFullScreen);
            }
        } else if (id == R.id.iv_barrage) { //弹幕
            // Passes the stored next state; controller=true keeps the barrage button itself
            // visible.
            openDanmu(showDanmu, true);
        }
    }
    /**
     * Nothing in this class sets mVisibilityIconFull back to false, so the button stays hidden
     * from then on.
     */
    public void setVisibilityIconFull(){
        mVisibilityIconFull = true;
        if (mQuanping != null){
            mQuanping.setVisibility(GONE);
        }
    }

    /**
     * With a null timer this does nothing. false only stops the countdown (as release does); true
     * restarts the full 5 s from the beginning.
     */
    public void setDownTimer(boolean isResetTime){
        if (mDownTimer != null){
            mDownTimer.cancel();
            if (isResetTime){
                mDownTimer.start();
            }
        }
    }

    /**
     * The null check keeps repeated calls from creating a second timer; it ticks every second, but
     * only onFinish acts.
     */
    public void startTime(){
        if (mDownTimer == null){
            mDownTimer = new CountDownTimer(5000L,1000L) {
                @Override
                public void onTick(long l) {

                }
                @Override
                public void onFinish() {
                    showController(false);
                }
            }.start();
        }
    }

    /**
     * 显示控制器
     * @param isShow 是否显示
     */
    public void showController(boolean isShow){
        if (isShow){
            showControllerAnim();
        }else {
            hideControllerAnim();
        }
    }

    private void hideControllerAnim(){
        // The bar is set GONE only when the slide ends, so a touch during the animation still sees
        // VISIBLE and starts another hide instead of a show.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeTopRetuenOrNum,"translationY",0,-mAnimTransValus);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mHomeTopRetuenOrNum.setVisibility(GONE);
            }
        });
        animator.start();
        // The full-screen button moves with the bar unless setVisibilityIconFull hid it.
        if (!mVisibilityIconFull){
            ObjectAnimator   animatorForFullScreen = ObjectAnimator.ofFloat(mQuanping,"translationY",0,-mAnimTransValus);
            animatorForFullScreen.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mQuanping.setVisibility(GONE);
                }
            });
            animatorForFullScreen.start();        }

    }

    public void setDuration(int duration) {
        SimpleDateFormat minutesSdf = new SimpleDateFormat("mm:ss");
        Date date = new Date(duration);
        String minutesStr = minutesSdf.format(date);
    }

    private void showControllerAnim(){
        // Mirror of the hide: the bar starts at -mAnimTransValus and slides to 0, and visibility
        // is set at animation start so the bar is visible while it moves.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeTopRetuenOrNum,"translationY",-mAnimTransValus,0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mHomeTopRetuenOrNum.setVisibility(VISIBLE);
                mHomeTopRetuenOrNum.clearAnimation();
            }
        });
        animator.start();
        if (!mVisibilityIconFull){
            ObjectAnimator   animatorForFullScreen = ObjectAnimator.ofFloat(mQuanping,"translationY",-mAnimTransValus,0);
            animatorForFullScreen.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mQuanping.setVisibility(VISIBLE);
                    mQuanping.clearAnimation();
                }
            });
            animatorForFullScreen.start();
        }
    }

    /**
     * 更新用户的Ul
     * @param user
     */
    public void upDate(RoomUser user) {

        // This and the next two forwarding methods do nothing when the layout has no hand view.
        if (mHandview != null) {
            mHandview.upDate(user);
        }
    }

    /**
     * 设置Handview的UI
     */
    public void setHandView() {
        if (mHandview != null) {
            mHandview.setHandView();
        }
    }

    /**
     * Passes the JSON message and mode to the hand view unchanged.
     */
    public void acceptSortResult(JSONObject message, int mode) {
        if (mHandview != null) {
            mHandview.acceptSortResult(message, mode);
        }
    }

    /**
     * Showing loads the animated icon through Glide again on each call; hiding only sets GONE and
     * keeps the current drawable.
     */
    public void showMp3(boolean show){
        if (show){
            mIvMp3.setVisibility(VISIBLE);
            Glide.with(mContext).asGif().load(R.drawable.icon_mp3).into(mIvMp3);
        }else {
            mIvMp3.setVisibility(GONE);
        }
    }

    /**
     * Acts on whatever drawable showMp3 left in mIvMp3, and does nothing while none is set; the
     * cast expects the GIF that showMp3 loads.
     */
    public void pauseMp3(boolean isPause){
        GifDrawable gifDrawable = null;
        if (mIvMp3.getDrawable() != null) {
            gifDrawable = (GifDrawable) mIvMp3.getDrawable();
        }
        if (gifDrawable!=null) {
            if (isPause) {
                gifDrawable.stop();
            } else {
                gifDrawable.start();
            }
        }
    }
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setOnVideoControllerListener(OnVideoControllerListener onVideoControllerListener) {
        mOnVideoControllerListener = onVideoControllerListener;
    }


    /**展示弹幕的控件
     *
     */
    public void addDanmu() {

        // Messages are dropped, not queued, while the barrage layer is hidden; the text comes from
        // mCurrentMessage, so setmCurrentMessage must run first.
        if (mBarrageView.getVisibility() == VISIBLE){
            mBarrageView.addBarrage(new Barrage(Tools.buildFaceSpannable(mContext, mCurrentMessage)));
        }

    }

    /**
     * Stops the auto-hide timer without restarting it, drops the stored message and destroys the
     * barrage view.
     */
    public void release() {
        setDownTimer(false);
        mCurrentMessage = null;
        mBarrageView.destroy();
    }


    /**
     * isClick true shows the barrage with the open icon and sets showDanmu so the next click
     * closes it; false hides it and sets the next click to open. controller only decides whether
     * the toggle button is visible. Example: with showDanmu false, a click calls openDanmu(false,
     * true), which hides the barrage and sets showDanmu true.
     */
    public void openDanmu(boolean isClick,Boolean controller){
        if (isClick) {
            mBarrage.setImageResource(R.mipmap.icon_open_danmu);
            mBarrageView.setVisibility(VISIBLE);
            showDanmu = false;
        } else {
            mBarrage.setImageResource(R.mipmap.icon_barrage_off);
            mBarrageView.setVisibility(GONE);
            showDanmu = true;
        }
        if (controller){
            mBarrage.setVisibility(VISIBLE);
        }else {
            mBarrage.setVisibility(GONE);
        }

    }

    /**
     * 设置展示欲展示的信息
     * @param CurrentMessage
     */
    public void setmCurrentMessage(String CurrentMessage) {
        this.mCurrentMessage = CurrentMessage;
    }

    /**
     * 获取要展示的信息
     */
    public String getmCurrentMessage(){
        return mCurrentMessage;
    }

    /**
     * Only records the flag; onClick passes the new value to the listener, and this class changes
     * no layout.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * Callbacks for the back button and for full-screen toggles; fullScreen receives the new
     * state.
     */
    public interface OnVideoControllerListener{
        void close();

        void fullScreen(boolean  isFullScreen);
    }
}
