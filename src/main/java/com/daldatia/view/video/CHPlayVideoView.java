/*
 * A renderer view that shows a remote video stream, chosen by id, through the RoomInterface
 * singleton. The id is kept so stopVideo stops the same stream, and the result of that stop call
 * is logged.
 */
package com.daldatia.view.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.room.RoomInterface;

import org.chwebrtc.RendererCommon;

public class CHPlayVideoView extends RtcSurfaceViewRenderer {
    public String mStreamId;
    public CHPlayVideoView(Context context) {
        this(context,null);
    }

    public CHPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scales the frames to fit inside the view and keeps their aspect ratio.
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    public void playVideo(String streamId){
        // The id is stored even when it is empty, so an empty id also turns a later stopVideo into
        // a no-op.
        this.mStreamId = streamId;
        if(!TextUtils.isEmpty(mStreamId)) {
            // This view is passed in as the render target for the stream.
            RoomInterface.getInstance().startPlayRemoteVideo(streamId, this, 2, 2);
        }
    }

    public void stopVideo(){
        if(!TextUtils.isEmpty(mStreamId)) {
            int value = RoomInterface.getInstance().stopPlayRemoteVideo(mStreamId);
            Log.e("mxl","stopPlayRemoteVideo:======"+value);
        }
    }
}
