/*
 * Shows a pre-join check screen where the user previews the local camera, watches a microphone
 * level meter, plays a test sound and sets mirror flips before entering the room. onCreate binds
 * views, dims controls for missing permissions, wires listeners and prepares the test clip, in
 * that order. onStart starts the local preview and registers this activity for room check
 * callbacks, and onStop unregisters it. The join button does two jobs: it returns from the
 * beautify panel when that panel is open, otherwise it stops the preview, joins the channel and
 * opens the room screen.
 */
package com.daldatia.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.rtc.Structs;
import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.CheckRoomObserver;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomClient;
import com.daldatia.utils.PermissionUtil;
import com.daldatia.view.MicCheckView;
import com.daldatia.view.beautify.BeautifyView;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

/**
 * 权限&设备检测界面
 */
public class PermissionCheckActivity extends AppCompatActivity implements View.OnClickListener, CheckRoomObserver, CompoundButton.OnCheckedChangeListener {
    /**
     * True while the beautify panel replaces the permission panel; onClick reads it to decide
     * whether the join button means back or join.
     */
    public boolean isBeautifyShown;

    /**
     * Set to the live instance in onCreate and cleared in onDestroy, so it is null when no
     * instance exists.
     */
    public static PermissionCheckActivity permissionCheckActivity;
    public MediaPlayer mediaPlayer;
    //  视频预览窗口
    public RtcSurfaceViewRenderer localVideoView;
    public TextView statusText;


    public RelativeLayout permissionLayout;
    //    摄像头
    public ImageView cameraImage;
    public ImageView speakImage;
    public TextView cameraInfoText;
    public TextView micInfoText;
    //水平镜像
    public CheckBox horizontalCheckBox;
    //垂直镜像
    public CheckBox verticalCheckBox;
    //       麦克风
    public MicCheckView micCheckView;
    /**
     * Tracks whether the test clip is playing; onClick toggles it and the completion listener
     * resets it, keeping the speaker icon in step.
     */
    public boolean isSpeakPlaying;
    //   美颜
    public ImageView beautifyImage;
    public TextView beautifyText;
    //加入/返回按钮
    public TextView joinText;
    public BeautifyView beautifyView;
    //Checkbox布尔值
    public boolean isHorizontalFlip, isVerticalFlip;

    /**
     * Every later setup step uses these fields, so this must run after setContentView and before
     * the other init calls.
     */
    public final void initViews() {
        localVideoView = findViewById(R.id.sf_video);
        statusText = findViewById(R.id.tv_status);
        permissionLayout = findViewById(R.id.rl_permission);
        beautifyView = findViewById(R.id.beautify);
        joinText = findViewById(R.id.tv_join);
        cameraImage = findViewById(R.id.iv_camera);
        horizontalCheckBox = findViewById(R.id.cb_horizontal);
        verticalCheckBox = findViewById(R.id.cb_vertical);
        micCheckView = findViewById(R.id.mic_value);
        speakImage = findViewById(R.id.iv_speak);
        beautifyText = findViewById(R.id.tv_beautify);
        beautifyImage = findViewById(R.id.iv_beautify);
        cameraInfoText = findViewById(R.id.tv_camera_info);
        micInfoText = findViewById(R.id.tv_mic_info);
    }

    /**
     * 获取当前手机品牌
     */
    public String getPhoneBrand() {
        // Returns the manufacturer in lower case, or "unknown" when it is null or empty, so
        // callers never receive null.
        String brand = Build.MANUFACTURER;
        if (brand != null && brand.length() > 0) {
            return brand.toLowerCase ();
        }
        return "unknown";
    }

    public void initMediaPlayer() {
        // Language code "tw" or "ch" selects the Chinese test clip; any other code, including
        // null, selects the English one.
        String languageCode = Tools.getLanguageCode ();
        boolean isChinese = "tw".equals (languageCode) || "ch".equals (languageCode);
        if (isChinese) {
            mediaPlayer = MediaPlayer.create (this, R.raw.ys_speaker_check_cn);
        } else {
            mediaPlayer = MediaPlayer.create (this, R.raw.ys_speaker_check_en);
        }
        // When the clip ends, the flag and icon are reset and playback is rewound to 0, so the
        // next tap starts from the beginning.
        mediaPlayer.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isSpeakPlaying = false;
                speakImage.setImageResource (R.mipmap.icon_cp_speak_start);
                mediaPlayer.seekTo (0);
            }
        });
        // Routes playback to the loudspeaker in normal mode, so the speaker test is heard out
        // loud.
        AudioManager audioManager = (AudioManager) getSystemService (Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn (true);
        audioManager.setMode (AudioManager.MODE_NORMAL);
    }

    /**
     * Reports a match when the brand string from getPhoneBrand contains any of the listed
     * substrings.
     */
    public boolean isHuaWei() {
        String type = getPhoneBrand ();
        if (type.contains ("HUAWEI") || type.contains ("OCE") || type.contains ("huawei") || type.contains ("honor")) {
            return true;
        }
        return false;
    }

    public boolean isPad() {
        WindowManager wm = (WindowManager) this.getSystemService (Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay ();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics (dm);
        // Width and height in inches come from pixels divided by dpi. For example, 1200 px at 200
        // xdpi gives 6 and 1920 px at 240 ydpi gives 8, so the diagonal is sqrt(36 + 64) = 10
        // inches, which counts as a pad.
        double x = Math.pow (dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow (dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt (x + y);
        // 大于7尺寸则为Pad
        if (screenInches >= 7.0) {
            return true;
        }
        return false;
    }

    @Override
    public void onAudioVolumeIndication(String s, int i) {
        // Only an indication whose id string is empty moves the meter; indications carrying any
        // other id are ignored.
        if (TextUtils.isEmpty (s)) {
            micCheckView.setVolume (i);
        }
    }

    /**
     * Records the flag for whichever box changed, then sends both current flags together, so the
     * preview gets the combined horizontal and vertical mirror mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
        if (buttonView.getId () == R.id.cb_horizontal) {
            isHorizontalFlip = isCheck;
        } else if (buttonView.getId () == R.id.cb_vertical) {
            isVerticalFlip = isCheck;
        }
        RoomInfo.getInstance ().setAudioEnabled (isHorizontalFlip);
        RoomInfo.getInstance ().setVideoEnabled(isVerticalFlip);
        RoomInterface.getInstance().setCameraFlipMode("", isHorizontalFlip, isVerticalFlip);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId ();
        // If the beautify panel is open, this button only goes back to the permission panel.
        // Otherwise it leaves this screen for the room.
        if (id == R.id.tv_join) {
            if (isBeautifyShown) {
                isBeautifyShown = false;
                permissionLayout.setVisibility(View.VISIBLE);
                beautifyView.setVisibility(View.GONE);
                joinText.setText(getString(R.string.join));

            } else {
                // The local preview is stopped before joining the channel and opening the room
                // screen.
                RoomInterface.getInstance().stopPlayLocalVideo("");
                RoomInterface.getInstance().joinChannel();
                RoomClient.getInstance().startRoomActivity(this);
            }

        } else if (id == R.id.iv_beautify) {
            //首先进入美颜界面
            isBeautifyShown = true;
            permissionLayout.setVisibility(View.GONE);
            beautifyView.setVisibility(View.VISIBLE);
            joinText.setText(getString(R.string.back));

        } else if (id == R.id.iv_camera) {
            RoomInterface.getInstance().switchCamera();

        } else if (id == R.id.iv_speak) {
            // One button both starts and pauses the clip. The flag is flipped first and then
            // decides which icon and player call apply.
            isSpeakPlaying = !isSpeakPlaying;
            if (isSpeakPlaying) {
                speakImage.setImageResource (R.mipmap.icon_cp_speak_pause);
                mediaPlayer.start ();
            } else {
                speakImage.setImageResource (R.mipmap.icon_cp_speak_start);
                mediaPlayer.pause ();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The layout must be set before initViews, and views must exist before permissions are
        // refreshed and listeners bound.
        setContentView (R.layout.activity_permission_check);
        permissionCheckActivity = this;
        initViews ();
        refreshPermissionState ();
        bindListeners ();
        initMediaPlayer ();
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // Clears the static reference and releases the player so its native resources are freed
        // with the activity.
        permissionCheckActivity = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop ();
            mediaPlayer.release ();
        }
    }

    @Override
    public void onStart() {
        super.onStart ();
        // Registering on start and passing null on stop keeps volume callbacks flowing only while
        // the screen is visible.
        RoomInterface.getInstance ().registerCheckRoomObserver (this);
        // Starts the local preview into the renderer on each start, so it resumes after the
        // activity returns to the foreground.
        RoomInterface.getInstance ().startPlayLocalVideo("",localVideoView, 1, 2);
    }

    @Override
    public void onStop() {
        super.onStop ();
        RoomInterface.getInstance ().registerCheckRoomObserver (null);
    }

    public final void bindListeners() {
        joinText.setOnClickListener (this);
        beautifyImage.setOnClickListener (this);
        cameraImage.setOnClickListener (this);
        speakImage.setOnClickListener (this);
        horizontalCheckBox.setOnCheckedChangeListener (this);
        verticalCheckBox.setOnCheckedChangeListener (this);
    }

    /**
     * Reflects the camera and record-audio permissions in the UI and resets the beautify panel. It
     * runs once from onCreate.
     */
    public final void refreshPermissionState() {
        boolean cameraPermission = PermissionUtil.hasCameraPermission (this);
        boolean recordAudioPermission = PermissionUtil.hasRecordAudioPermission (this);

        // With camera permission the preview shows and the status text hides; without it the
        // reverse.
        localVideoView.setVisibility (cameraPermission ? View.VISIBLE : View.GONE);
        statusText.setVisibility (cameraPermission ? View.GONE : View.VISIBLE);

        //       摄像头
        cameraImage.setEnabled(cameraPermission);
        // Camera controls without permission are disabled and drawn at half opacity.
        cameraImage.setAlpha (cameraPermission ? 1.0f : 0.5f);
        horizontalCheckBox.setEnabled (cameraPermission);
        horizontalCheckBox.setAlpha (cameraPermission ? 1.0f : 0.5f);
        verticalCheckBox.setEnabled (cameraPermission);
        verticalCheckBox.setAlpha (cameraPermission ? 1.0f : 0.5f);
        cameraInfoText.setVisibility (cameraPermission ? View.GONE : View.VISIBLE);

        beautifyImage.setEnabled(cameraPermission);
        beautifyImage.setAlpha (cameraPermission ? 1.0f : 0.5f);

        // Without record-audio permission the mic hint shows and the meter is dimmed, but the
        // meter is not disabled.
        micInfoText.setVisibility (recordAudioPermission ? View.GONE : View.VISIBLE);
        micCheckView.setAlpha (recordAudioPermission ? 1.0f : 0.5f);
        //    重新初始化beautified
        beautifyView.resetStatus();

        int roleType = RoomVariable.userRole;
        int teacherRole = RoomUser.ROLE_TYPE_TEACHER;
        // Shown by default. On a Huawei device of 7 inches or more, the button is kept INVISIBLE,
        // still holding its layout space, and beauty is switched off in the engine.
        beautifyText.setVisibility(View.VISIBLE);
        beautifyImage.setVisibility(View.VISIBLE);

        // Both checks must pass: a screen diagonal of at least 7 inches and a matching brand.
        if (isPad() && isHuaWei()) {
            //            设置美颜按钮不可用、、
            beautifyText.setVisibility(View.INVISIBLE);
            beautifyImage.setVisibility(View.INVISIBLE);

            //            同时美颜功能不能开启、、
            RtcEngine.setBeautyEffectOptions(null, false, new Structs.BeautyOptions());
        }



    }



}
