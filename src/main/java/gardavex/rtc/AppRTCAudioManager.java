package gardavex.rtc;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * Audio routing for the engine through android.media.AudioManager. start() switches to
 * communication mode and picks the route: a wired headset when one is plugged in, otherwise the
 * default device (the speaker, unless setDefaultAudioDevice chose the earpiece). The choice is
 * reported once, from start(). stop() restores what start() changed. Bluetooth is not routed.
 * All calls come from the main thread.
 */
public class AppRTCAudioManager {
    public static final String TAG = "AppRTCAudioManager";

    /**
     * The engine reports the route as ordinal(), so the order is part of the API.
     */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    /**
     * The route in use; NONE before start() and after stop().
     */
    public AudioDevice selectedAudioDevice = AudioDevice.NONE;

    public final AudioManager mAudioManager;
    public AudioDevice mDefaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    public boolean mRunning = false;

    /**
     * Device state saved by start() and restored by stop().
     */
    public int mSavedAudioMode = AudioManager.MODE_INVALID;
    public boolean mSavedIsSpeakerPhoneOn = false;
    public boolean mSavedIsMicrophoneMute = false;

    public AppRTCAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        if (mRunning) {
            Log.w(TAG, "start() ignored: already running");
            return;
        }
        mRunning = true;

        mSavedAudioMode = mAudioManager.getMode();
        mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
        mSavedIsMicrophoneMute = mAudioManager.isMicrophoneMute();

        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setMicrophoneMute(false);

        // A plugged headset takes the place of the earpiece.
        final boolean headset = hasWiredHeadset();
        selectAudioDevice(headset ? AudioDevice.WIRED_HEADSET : mDefaultAudioDevice);
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE,
                headset ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE);
        Log.d(TAG, "start(): selected " + selectedAudioDevice + ", available " + available);

        if (events != null) {
            events.onAudioDeviceChanged(selectedAudioDevice, available);
        }
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;

        mAudioManager.setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
        setMicrophoneMute(mSavedIsMicrophoneMute);
        mAudioManager.setMode(mSavedAudioMode);
        selectedAudioDevice = AudioDevice.NONE;
        Log.d(TAG, "stop(): restored mode " + mSavedAudioMode);
    }

    public void setMicrophoneMute(boolean on) {
        if (mAudioManager.isMicrophoneMute() != on) {
            mAudioManager.setMicrophoneMute(on);
        }
    }

    /**
     * Only SPEAKER_PHONE and EARPIECE are accepted. While running without a headset, the route
     * switches at once; with a headset the new default waits until the next start().
     */
    public void setDefaultAudioDevice(AudioDevice device) {
        if (device != AudioDevice.SPEAKER_PHONE && device != AudioDevice.EARPIECE) {
            Log.w(TAG, "setDefaultAudioDevice() ignored: " + device);
            return;
        }
        mDefaultAudioDevice = device;
        if (mRunning && selectedAudioDevice != AudioDevice.WIRED_HEADSET) {
            selectAudioDevice(device);
        }
    }

    public AudioDevice getDefaultAudioDevice() {
        return mDefaultAudioDevice;
    }

    private void selectAudioDevice(AudioDevice device) {
        mAudioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
    }

    @SuppressWarnings("deprecation")
    private boolean hasWiredHeadset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mAudioManager.isWiredHeadsetOn();
        }
        for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            final int type = info.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }
}
