/*
 * Shows a remote video stream in an aspect-fit renderer that can be pinch-zoomed. One shared
 * instance is handed out by getInstance and cleared in onDestroyView, so the next request builds a
 * new fragment. setStreamId must come before onStart, which starts playback of that stream into
 * the renderer; stopRemoteVideo stops it, and a null stream id makes both calls do nothing.
 */
package com.daldatia.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.ralvovo.listener.GestureViewBinder;

import org.chwebrtc.RendererCommon;

public class ScreenFragment extends BaseFragmentCH {

    public RtcSurfaceViewRenderer videoRenderer;
    public String streamId;
    public static ScreenFragment instance;


    @Override
    public void initView(View view) {
        RelativeLayout rootLayout = (RelativeLayout)rootView.findViewById(R.id.root_layout);
        videoRenderer = (RtcSurfaceViewRenderer)rootView.findViewById(R.id.suf_mp4);
        // Aspect-fit keeps the whole frame visible, letterboxing rather than cropping.
        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // The binder ties gestures on rootLayout to the renderer; it can be null, in which case
        // scaling is simply not enabled.
        final GestureViewBinder gestureViewBinder = GestureViewBinder.create(getActivity(), rootLayout, videoRenderer);
        if (gestureViewBinder != null){
            gestureViewBinder.setScaling(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_screen_ys;
    }
    /**
     * Lazily creates the shared instance and returns the same one until onDestroyView clears it.
     */
    public static ScreenFragment getInstance(){
        synchronized ("") {
            if(instance == null){
                instance = new ScreenFragment();
            }
            return instance;
        }
    }
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void stopRemoteVideo(){
        if(streamId != null){
            RoomInterface.getInstance().stopPlayRemoteVideo(streamId);
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference lets the next getInstance call create a new fragment
        // instead of returning one whose views are gone.
        instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(streamId != null){
            RoomInterface.getInstance().startPlayRemoteVideo(streamId,videoRenderer, 2, 2);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
