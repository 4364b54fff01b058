/*
 * Base activity for screens that extend it: it routes the AppCompat delegate through
 * SkinAppCompatDelegateImpl, pins the font scale at 1.0 and lays extra views over the
 * android.R.id.content root. Each onStart builds a new transparent full-screen overlay, tints it
 * when the saved eye-care flag is on and applies the saved brightness; onStop removes that
 * overlay, the loading view and the reconnect view again. The loading and reconnect views reuse
 * the contentView and layoutParams set in initWindow, so they can only appear after onStart has
 * run. A five-second CountDownTimer hides the loading view, and release cancels it on destroy.
 */
package com.daldatia.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.SkinAppCompatDelegateImpl;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.utils.VersionUtil;
import com.quabetra.utils.SPUtils;
import com.ralvovo.utils.ScreenUtils;

/**
 * activity 基类 可写通用方法
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Root content frame found in initWindow; it is null until the first onStart, which is why the
     * overlay methods check it before adding or removing views.
     */
    public ViewGroup contentView;
    //护眼模式的遮罩窗口
    public View mWindowView;
    //loading动画
    public AnimationDrawable networkAnimation;
    //网络loading窗口
    public View networkView;
    //满足条件 才可展示断线重连界面
    public boolean canShowReconnect = true;
    //断线重连的层视图
    public View reconnectView;

    /**
     * Built in initWindow and reused for the eye-care overlay, the loading view and the reconnect
     * view, so each one fills the content root.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Loading-view timeout created by startTime; showNetWork cancels the old one before making a
     * new one, and release cancels it on destroy.
     */
    public CountDownTimer timer;

    @Override
    @NonNull
    public AppCompatDelegate getDelegate() {
        // Returns the delegate from SkinAppCompatDelegateImpl instead of the default AppCompat
        // one, so every AppCompat call on this activity goes through it.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public Resources getResources() {

        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Keeps the system font size setting out of the layout: a fontScale of 1.3, for
            // example, is reset to 1.0 and written back with updateConfiguration, so sp text
            // renders at normal scale; once the scale is 1.0 the update is skipped.
            if (configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    //获取手机当前亮度
    public int getScreenBrightness(Context context) {

        int value = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            // Reads the system brightness setting, which uses a 0–255 range; if the read throws,
            // 40 is returned instead.
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
            value = 40;
        }

        return value;
    }

    /**
     * 从保存的状态恢复时，退出房间并关闭页面
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated this activity from saved state; the room is
        // left and the screen closed rather than rebuilt. finish() does not end onCreate, so
        // ScreenUtils below is still given this activity.
        if (savedInstanceState != null) {
            RoomInterface.getInstance().leaveRoom();
            finish();
        }
        //初始化 屏幕工具类
        ScreenUtils.getInstance().setActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the loading timer is cancelled and its onFinish cannot
        // touch views of a destroyed activity.
        release();
    }

    @Override
    public void onStart() {
        super.onStart();
        //初始化窗口
        initWindow();
        //初始化 设置 屏幕亮度设置
        boolean isEyeOpenOrClose = (boolean) SPUtils.getPreferenceValue(this, "EyeData", "EyeOpenOrClose", false);
        // Defaults to the current system brightness, so with no saved value the window keeps the
        // system level.
        int saveScreen = (int) SPUtils.getPreferenceValue(this, "EyeData", "SaveScreen", getScreenBrightness(this));
        // Tinted only when eye-care mode is saved as on; otherwise the overlay added by initWindow
        // stays fully transparent.
        if (isEyeOpenOrClose) {
            mWindowView.setBackgroundColor(Color.parseColor("#1AFFECB2"));
        }
        // Applied on every start because brightness is a per-window attribute and the overlay was
        // just rebuilt.
        setBrightness(this, saveScreen);
    }

    @Override
    public void onStop() {
        super.onStop();
        //退出activity时，清除 渐变窗口
        if (null != contentView) {
            contentView.setClickable(true);
            // Needed because initWindow adds a new overlay on every onStart; without this removal
            // the overlays would pile up over repeated stop/start cycles.
            contentView.removeView(mWindowView);
            //移除网络正在加载 动画
            if (networkView != null) contentView.removeView(networkView);
            //移除断线重连动画
            if (reconnectView != null) {
                // Dropping the reference and resetting canShowReconnect lets the next
                // ShowOrHideReconnect(true) inflate and add a fresh view after the activity starts
                // again.
                contentView.removeView(reconnectView);
                reconnectView = null;
                canShowReconnect = true;
            }
        }
    }

    /**
     * Must run before showNetWork or ShowOrHideReconnect, which add their views to the contentView
     * with the layoutParams set here.
     */
    public void initWindow() {
        //获取根布局
        contentView = findViewById(android.R.id.content);
        //动态创建 渐变窗口
        mWindowView = new FrameLayout(this);
        //设置窗口背景为 透明
        mWindowView.setBackgroundColor(0x00000000);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        contentView.addView(mWindowView, layoutParams);

    }

    public void release() {
        if (timer != null) timer.cancel();
    }

    /**
     * 设置屏幕的亮度
     *
     */
    public void setBrightness(Activity context, int brightness) {

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();

        // Maps the 0–255 setting onto the 0.0–1.0 screenBrightness range: 128 becomes 128 ×
        // (1/255) ≈ 0.502, and 255 becomes 1.0.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);

        context.getWindow().setAttributes(lp);
    }

    /**
     * 加载网络正在加载动画
     */
    public void showNetWork() {

        // Removes any earlier loading view and stops its timer first, so repeated calls leave at
        // most one loading overlay and one running timeout.
        if (networkView != null && contentView != null) contentView.removeView(networkView);
        if (timer != null) timer.cancel();
        networkView = getLayoutInflater().inflate(R.layout.layout_network, null, false);

        ImageView iv = networkView.findViewById(R.id.iv_network);
        if (contentView != null) {
            contentView.addView(networkView, layoutParams);

            networkAnimation = (AnimationDrawable) iv.getBackground();
            // The five-second timeout is started together with the animation.
            if (!networkAnimation.isRunning()) {

                networkAnimation.start();

                startTime();

            }
        }

    }

    /**
     * Static accessors that the timer's anonymous class uses to read the fields when it finishes,
     * so whatever networkView is current at that moment is the one removed.
     */
    public static AnimationDrawable getNetworkAnimation(BaseActivity activity) {
        return activity.networkAnimation;
    }

    public static ViewGroup getContentView(BaseActivity activity) {
        return activity.contentView;
    }

    public static View getNetworkView(BaseActivity activity) {
        return activity.networkView;
    }

    /**
     * 启动计时器
     */
    public void startTime() {
        // Runs for 5000 ms in 1000 ms ticks; the ticks do nothing, and onFinish stops the
        // animation and takes the loading view off the content root.
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (getNetworkAnimation(BaseActivity.this) != null)
                    getNetworkAnimation(BaseActivity.this).stop();
                if (getContentView(BaseActivity.this) != null)
                    getContentView(BaseActivity.this).removeView(getNetworkView(BaseActivity.this));
            }
        };
        timer.start();
    }

    /**
     * 展示断线重连
     */
    public void ShowOrHideReconnect(boolean show) {
        // Inflated lazily and kept until it is hidden here or onStop drops it.
        if (reconnectView == null) {
            reconnectView = getLayoutInflater().inflate(R.layout.layout_reconnect, null, false);
        }
        if (contentView != null && reconnectView != null) {
            if (show) {
                // Stops the same view from being added twice, which addView would reject: the
                // first show adds it and clears the flag, and later shows are ignored until a hide
                // or onStop resets it.
                if (canShowReconnect) {
                    contentView.addView(reconnectView, layoutParams);
                    canShowReconnect = false;
                }
            } else {
                contentView.removeView(reconnectView);
                reconnectView = null;
                canShowReconnect = true;
            }
        }
    }

    /**
     * 设置 pad 全屏
     * 不覆盖手机虚拟按键
     */
    public void setTitleBar() {
        // When only translucent status is supported, the status bar is made translucent; when
        // status-bar colouring is supported, the translucent flags are cleared and the layout is
        // drawn under a transparent status bar instead.
        if (VersionUtil.supportsTranslucentStatus() && !VersionUtil.supportsStatusBarColor()) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (VersionUtil.supportsStatusBarColor()) {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.clearFlags(flagTranslucentNavigation | flagTranslucentStatus);

            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar without
            // hiding it; no fullscreen flag is set for the navigation bar, so content stays clear
            // of the virtual keys.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
