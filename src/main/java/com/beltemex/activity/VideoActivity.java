/*
 * Plays one replay part full screen. onCreate reads the "playpath" and "name" extras and hands
 * them to the VideoControllerView. Leaving the screen calls reset() in onStop, and returning calls
 * start() again in onRestart with a fresh Timer, re-reading the play path from the same intent.
 */
package com.beltemex.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.beltemex.R;
import com.beltemex.base.BaseActivity;
import com.beltemex.view.VideoControllerView;

import java.util.Timer;

public class VideoActivity extends BaseActivity {
    public VideoControllerView videoControllerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, because Android requires the no-title
        // feature to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video);

        String url = getIntent().getStringExtra("playpath");
        String name = getIntent().getStringExtra("name");
        videoControllerView = (VideoControllerView) findViewById(R.id.video_control);
        videoControllerView.start(url);
        videoControllerView.setVideoName(name);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoControllerView != null) {
            videoControllerView.reset();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // reset() at stop dropped the progress timer.
        videoControllerView.mTimer = new Timer();
        videoControllerView.start(getIntent().getStringExtra("playpath"));
    }
}
