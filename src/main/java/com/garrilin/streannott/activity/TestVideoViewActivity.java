/*
 * Plays, in a single VideoView, the video at the path passed as the "test" string extra, starting
 * playback from init right after onCreate sets the layout.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.VideoView;

import com.garrilin.streannott.R;

public class TestVideoViewActivity extends BaseActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_video_view);

        init();

    }

    private void init() {
        mVideoView = (VideoView) findViewById(R.id.player_vv);

        mVideoView.setVideoPath(getIntent().getStringExtra("test"));
        mVideoView.start();
    }
}
