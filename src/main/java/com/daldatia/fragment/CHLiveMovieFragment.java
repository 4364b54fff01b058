/*
 * Plays one movie with a full-screen controller overlay. setVideoUrl supplies the URL that onStart
 * plays, and tapping the video shows the controller. The controller starts with its loading
 * indicator hidden and is given the listener set beforehand.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.View;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.view.video.CHFullScreenVideoController;
import com.daldatia.view.video.CHPlayVideoView;

/**
 * 电影播放（带全屏控制栏）
 */
public class CHLiveMovieFragment extends BaseFragmentCH implements View.OnClickListener {

    public String videoUrl;
    /**
     * setListener must be called before initView, because the listener is handed to the
     * controller only there. Later changes do not reach the controller.
     */
    public OnCHVideoListener listener;
    public CHPlayVideoView videoView;
    public CHFullScreenVideoController controller;

    public static CHLiveMovieFragment newInstance() {
        return new CHLiveMovieFragment();
    }

    @Override
    public void initView(View contentView) {
        videoView = contentView.findViewById(R.id.live_movie_mp4);
        controller = contentView.findViewById(R.id.live_movie_control);
        controller.hideLaoding();
        videoView.setOnClickListener(this);
        controller.setListener(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_movie;
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) videoView = null;
        super.onDestroyView();
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; with an empty URL or no view nothing plays.
        if (!TextUtils.isEmpty(videoUrl) && videoView != null) {
            videoView.playVideo(videoUrl);
        }
    }

    public void stopVideo() {
        // Does nothing after onDestroyView has cleared videoView.
        if (videoView != null) videoView.stopVideo();
    }

    public void setListener(OnCHVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the video view is registered for clicks, in initView.
        if (v.getId() == R.id.live_movie_mp4) {
            controller.showControllerView();
        }
    }
}
