/*
 * A renderer view that plays a media file through the RoomInterface singleton and draws the output
 * into itself. The shorter overloads fill the missing flags with false. The file name is kept so
 * stopMovie can stop the same file later.
 */
package com.daldatia.view.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.room.RoomInterface;

import org.chwebrtc.RendererCommon;

public class CHPlayMovieView extends RtcSurfaceViewRenderer {
    public String mMediaFile;
    public CHPlayMovieView(Context context) {
        this(context,null);
    }

    public CHPlayMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scales the frames to fit inside the view and keeps their aspect ratio.
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    public void playMovie(String file){
        playMovie(file,false);
    }

    public void playMovie(String file,boolean isRepeat){
        // Calls the full form with isPlayBoth and isVolume set to false.
        playMovie(file,false,isRepeat,false);
    }

    public void playMovie(String file,boolean isPlayBoth,boolean isRepeat,boolean isVolume){
        // Stored before playback starts so stopMovie targets this file. Until a non-empty name is
        // stored, stopMovie does nothing.
        this.mMediaFile = file;
        RoomInterface.getInstance().startPlayingMovie(file,isPlayBoth,isRepeat,isVolume,this);
    }

    public void stopMovie(){
        if(!TextUtils.isEmpty(mMediaFile)) {
            RoomInterface.getInstance().stopPlayingMovie(mMediaFile);
        }
    }
}
