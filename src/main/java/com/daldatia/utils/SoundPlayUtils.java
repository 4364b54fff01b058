/*
 * Plays the trophy and timer sounds through one shared SoundPool. A load method records the
 * resource id and starts loading a sample under a fixed name. The play method then either plays
 * that sample or, if nothing is recorded under the name, loads it and plays it once loading
 * completes. A play call before the matching load finds the resource at -1 and does nothing.
 * release returns everything to that state and drops the singleton so getInstance builds a fresh
 * pool.
 */
package com.daldatia.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.daldatia.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayUtils {
    public static SoundPlayUtils instance;
    /**
     * The pool is static and shared. The load methods and playSoundIfLoaded rebuild it when it is
     * null.
     */
    public static SoundPool soundPool;
    /**
     * Sample ids from SoundPool.load and stream ids from play, both keyed by the fixed sound
     * names.
     */
    public Map<String, Integer> loadedSoundIds = new HashMap<>();
    public Map<String, Integer> playingStreamIds = new HashMap<>();
    public int trophySoundRes = -1;//奖杯动画音效
    public int timerSoundRes = -1;//计时器音效

    public SoundPlayUtils() {
        initSoundPool();
    }

    public static synchronized SoundPlayUtils getInstance() {
        if (instance == null) {
            instance = new SoundPlayUtils();
        }
        return instance;
    }

    public void initSoundPool() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // Up to 10 sounds can play at once, routed to the music stream on both API paths.
            builder.setMaxStreams(10);//设置允许同时播放的流的最大值
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if(instance!=null){
            instance=null;
        }
        loadedSoundIds.clear();
        playingStreamIds.clear();
        trophySoundRes = -1;
        timerSoundRes = -1;
    }

    public void playTrophySound(Context context) {
        String soundName = "ys_trophy_tones";
        playSoundIfLoaded(context, soundName, trophySoundRes);
    }

    /**
     * setOnLoadCompleteListener replaces the pool's single listener, so only the most recent
     * loadAndPlay call plays when its sample finishes. A status of 0 means the load succeeded.
     */
    public final void loadAndPlay(Context context, final String soundName, int soundRes) {
        if (soundRes == -1) return;
        final int soundId = soundPool.load(context, soundRes, 1);
        loadedSoundIds.put(soundName, soundId);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (sampleId == soundId && status == 0) {
                    // Both channels play at half volume, with priority 0, no looping and normal
                    // rate.
                    int streamId = pool.play(sampleId, 0.5f, 0.5f, 0, 0, 1);
                    playingStreamIds.put(soundName, streamId);
                }
            }
        });
    }

    public void loadTimerSound(Context context) {
        if (soundPool == null) {
            initSoundPool();
        }
        String soundName = "ys_timer_sound";
        timerSoundRes = R.raw.ys_timer;
        int soundId = soundPool.load(context, timerSoundRes, 1);
        loadedSoundIds.put(soundName, soundId);
    }

    /**
     * A soundRes of -1 means the matching load method was never called or release has run, so
     * nothing plays.
     */
    public final void playSoundIfLoaded(Context context, String soundName, int soundRes) {
        if (soundRes == -1) return;
        if (soundPool == null) {
            initSoundPool();
        }
        if (loadedSoundIds.size() > 0 && loadedSoundIds.containsKey(soundName)) {
            Integer soundId = loadedSoundIds.get(soundName);
            if (soundId != null) {
                int streamId = soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);
                playingStreamIds.put(soundName, streamId);
            } else {
                loadAndPlay(context, soundName, soundRes);
            }
        } else {
            loadAndPlay(context, soundName, soundRes);
        }
    }

    public void playTimerSound(Context context) {
        String soundName = "ys_timer_sound";
        playSoundIfLoaded(context, soundName, timerSoundRes);
    }

    public void loadTrophySound(Context context) {
        if (soundPool == null) {
            initSoundPool();
        }
        String soundName = "ys_trophy_tones";
        trophySoundRes = R.raw.ys_trophy_tones;
        int soundId = soundPool.load(context, trophySoundRes, 1);
        loadedSoundIds.put(soundName, soundId);
    }

}
