/*
 * Receives phone-state broadcasts and pauses room audio during a call. When the phone rings or a
 * call is active, the local microphone is disabled and all remote audio muted. When the call ends,
 * remote audio is unmuted, the speakerphone enabled, and the local microphone re-enabled only for
 * a user whose publishstate is 1.
 */
package com.daldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import gardavex.signal.room.RoomInterface;

public class ReceiverMgr extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only phone-state changes are handled; any other action is ignored.
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            handlePhoneState(context, intent);
        }
    }

    public void handlePhoneState(Context context, Intent intent) {
        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is read from TelephonyManager rather than from the intent extras.
        int callState = tm.getCallState();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                RoomInterface.getInstance().enableLocalAudio(false);
                RoomInterface.getInstance().muteAllRemoteAudioStreams(true);

                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Local audio returns only for a current user publishing with state 1; a null self
                // leaves it off.
                if (RoomInterface.getInstance().getMySelf() != null && RoomInterface.getInstance().getMySelf().publishstate == 1) {
                    RoomInterface.getInstance().enableLocalAudio(true);
                }
                RoomInterface.getInstance().muteAllRemoteAudioStreams(false);
                RoomInterface.getInstance().setEnableSpeakerphone(true);

                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                // Sets the voice-call volume to its own current value, passing 0 as flags so no
                // volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            // An answered or outgoing call gets the same muting as ringing, so a call that never
            // rings is still covered.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                RoomInterface.getInstance().enableLocalAudio(false);
                RoomInterface.getInstance().muteAllRemoteAudioStreams(true);
                break;
            default:
                break;
        }
    }
}
