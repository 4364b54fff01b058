/*
 * Plays a warm-up movie in a player view with a full-screen controller. The host sets the URL, the
 * auto-play choice and the listener before the fragment starts. onStart passes the URL and
 * auto-play choice to the player, and a tap on the player shows the controls.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.View;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.view.video.CHFullScreenVideoController;
import com.daldatia.view.video.CHPlayMovieView;

/**
 * 暖场视频播放页面
 */
public class CHLiveWarmVideoFragment extends BaseFragmentCH implements
        View.OnClickListener {

    public String movieUrl;

    public CHPlayMovieView playView;
    public CHFullScreenVideoController controller;
    public OnCHVideoListener listener;
    /**
     * Passed to playMovie in onStart. DocPageFragment derives it from the room's warm-up
     * frequency.
     */
    public boolean autoPlay;

    public static CHLiveWarmVideoFragment newInstance() {
        return new CHLiveWarmVideoFragment();
    }

    @Override
    public void initView(View view) {
        playView = (CHPlayMovieView) view.findViewById(R.id.live_warm_video_mp4);
        controller = (CHFullScreenVideoController) view
                .findViewById(R.id.live_warm_video_control);
        // The loading indicator is hidden from the start, and nothing in this fragment shows it
        // again.
        controller.hideLaoding();
        playView.setOnClickListener(this);
        // As on the live video page, setListener must be called before the view is built for the
        // listener to reach the controller.
        controller.setListener(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_warm_video;
    }

    public void stopMovie() {
        if (playView != null) {
            playView.stopMovie();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_warm_video_mp4:
                controller.showControllerView();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (playView != null) {
            playView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing plays without a URL, or before initView has found the player.
        if (!TextUtils.isEmpty(movieUrl) && playView != null) {
            playView.playMovie(movieUrl, autoPlay);
        }
    }

    /**
     * Only stores the values. They take effect on the next onStart, so a call made while the
     * fragment is running does not restart the player.
     */
    public void setMovieData(String movieUrl, boolean autoPlay) {
        this.movieUrl = movieUrl;
        this.autoPlay = autoPlay;
    }

    public void setListener(OnCHVideoListener listener) {
        this.listener = listener;
    }
}
