/*
 * A frame layout over a video with a loading GIF and one screen-mode button, which enters full
 * screen in normal mode and leaves it in full-screen mode. Tapping that button calls
 * setFullScreen, which stores the mode, tells mListener and swaps the two buttons' visibility at
 * once. showControllerView slides the current mode's button in or out. Each slide-in restarts a
 * 5-second CountDownTimer, and when it finishes the button slides away. setPauseState and
 * hideLaoding switch the loading image and the isPause flag, and that flag also keeps a
 * late-loading GIF from replacing the pause image.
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daldatia.R;
import com.daldatia.listener.OnCHVideoListener;

public class CHFullScreenVideoController extends FrameLayout implements View.OnClickListener {
    /**
     * setFullScreen keeps these two buttons exclusive: mIvFullscreen is visible only outside full
     * screen, and mIvExitFullscreen only inside it.
     */
    public ImageView mIvLoading,mIvFullscreen,mIvExitFullscreen;
    /**
     * Slide distance in pixels. The exit button moves up by this much (negative translationY) and
     * the enter button moves down by it.
     */
    public float mAnimTransValues;
    public OnCHVideoListener mListener;
    public boolean mFullScreen,isPause;
    /**
     * Created by startTime, which the constructor calls, so setDownTimer has a timer to restart
     * once construction is done.
     */
    public CountDownTimer mDownTimer;

    public CHFullScreenVideoController(@NonNull Context context) {
        this(context, null);
    }

    public CHFullScreenVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHFullScreenVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_video_controller_ch,this,true);
        mIvLoading = findViewById(R.id.video_loading);
        mIvFullscreen = findViewById(R.id.video_fullscreen);
        mIvExitFullscreen = findViewById(R.id.video_exit_fullscreen);
        mIvFullscreen.setOnClickListener(this);
        mIvExitFullscreen.setOnClickListener(this);
        Glide.with(CHFullScreenVideoController.this).asGif().load(Integer.valueOf(R.drawable.icon_mp4)).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning true tells Glide the listener has consumed the result, so the GIF is
                // not set into mIvLoading. If setPauseState already ran, the pause image stays in
                // place.
                return isPause;
            }
        }).into(mIvLoading);
        // getDimension converts the dimension into pixels for the current screen density.
        mAnimTransValues = getResources().getDimension(R.dimen.dp_35);
        // Starting the countdown here makes the button hide itself 5 seconds after the view is
        // created.
        startTime();
    }

    /**
     * Picks the button by mFullScreen. A show slides it from the offset back to 0 and a hide
     * slides it from 0 out to the offset.
     */
    private void showControllerAnimator(boolean isShow){
        if(mFullScreen) {
            if (isShow) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", -mAnimTransValues, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The button is made visible when the slide starts, so it is seen moving
                        // in, and clearAnimation drops any view Animation still attached.
                        mIvExitFullscreen.setVisibility(VISIBLE);
                        mIvExitFullscreen.clearAnimation();
                    }
                });
                animator.start();
                // Restarting the countdown gives the newly shown button a fresh 5 seconds before
                // it hides again.
                setDownTimer();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", 0, -mAnimTransValues);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only after the slide ends so the movement stays visible, and
                        // showControllerView reads this visibility to choose the next toggle.
                        mIvExitFullscreen.setVisibility(GONE);
                    }
                });
                animator.start();
            }
        }else{
            if(isShow) {
                // Positive translationY is downward, so the enter button starts mAnimTransValues
                // below its place and rises to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvFullscreen,"translationY",mAnimTransValues,0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvFullscreen.setVisibility(VISIBLE);
                        mIvFullscreen.clearAnimation();
                    }
                });
                animator.start();
                setDownTimer();
            }else{
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvFullscreen,"translationY",0,mAnimTransValues);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvFullscreen.setVisibility(GONE);
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Clearing isPause lets later GIF results from the Glide listener reach mIvLoading again.
     */
    public void hideLaoding(){
        if(mIvLoading != null){
            isPause = false;
            mIvLoading.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the click is routed by view id.
        int id = v.getId();
        if(id == R.id.video_fullscreen){
            setFullScreen(true);
        }else if(id == R.id.video_exit_fullscreen){
            setFullScreen(false);
        }
    }

    /**
     * Calling cancel and then start restarts the full 5-second countdown. This does nothing while
     * no timer exists.
     */
    public void setDownTimer(){
        if (null != mDownTimer){
            mDownTimer.cancel();
            mDownTimer.start();
        }
    }

    /**
     * The buttons are swapped directly with no animation, after the listener has been told the new
     * mode.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        if(mListener != null){
            mListener.switchFullscreen(mFullScreen);
        }
        if(mIvExitFullscreen != null) {
            mIvExitFullscreen.setVisibility(fullScreen ? VISIBLE : GONE);
        }
        if(mIvFullscreen != null){
            mIvFullscreen.setVisibility(fullScreen ? GONE: VISIBLE);
        }
    }

    public void setListener(OnCHVideoListener listener) {
        mListener = listener;
    }

    public void setPauseState(){
        if(mIvLoading != null){
            // The flag is set before the image so that if the GIF load completes afterwards, the
            // listener rejects it and the pause image is not overwritten.
            isPause = true;
            mIvLoading.setVisibility(VISIBLE);
            mIvLoading.setImageResource(R.drawable.icon_mp4_pause);
        }
    }

    /**
     * Toggles the current mode's button, showing it if it is GONE and hiding it otherwise.
     */
    public void showControllerView(){
        if(mFullScreen){
            showControllerAnimator(mIvExitFullscreen.getVisibility() == GONE);
        }else {
            showControllerAnimator(mIvFullscreen.getVisibility() == GONE);
        }
    }

    public void startTime() {
        if (null == mDownTimer) {
            // 5000 ms in total with 1000 ms ticks. Ticks are ignored and only onFinish acts.
            mDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Hides whichever button matches mFullScreen when the timer finishes.
                    showControllerAnimator(false);
                }
            };
            mDownTimer.start();
        }
    }
}
