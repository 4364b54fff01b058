/*
 * Fragment holding one video view that plays the URL given through setVideoUrl each time the
 * fragment starts.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.View;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.view.video.CHPlayVideoView;

/**
 * 电影模式
 */
public class CHClassMovieFragment extends BaseFragmentCH {

    public String videoUrl;
    public CHPlayVideoView videoView;
    public static CHClassMovieFragment newInstance() {
        return new CHClassMovieFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class_movie;
    }

    @Override
    public void initView(View contentView) {
        videoView = contentView.findViewById(R.id.class_movie_mp4);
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
        // setVideoUrl must be called before onStart for playback; a URL set later plays only on
        // the next start.
        if (!TextUtils.isEmpty(videoUrl) && videoView != null) {
            videoView.playVideo(videoUrl);
        }
    }
}
