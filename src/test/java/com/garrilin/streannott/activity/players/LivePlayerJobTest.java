package com.garrilin.streannott.activity.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerJobTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void channelPlays() {
        AppDriver.signIn("demouser", "demo1234");
        ChannelDTO dto = new com.google.gson.Gson().fromJson("{\"id\":\"ch-news\",\"name\":\"News 24\"}", ChannelDTO.class);
        Intent intent = LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(), new Channel(dto));
        LivePlayerWithAdsActivity player = AppDriver.launch(intent);
        for (int i = 0; i < 20; i++) {
            AppDriver.settle(500);
            System.out.println("STATE " + player.mVideoView.getPlaybackState() + " pwr " + player.mVideoView.getPlayWhenReady() + " url " + player.mVideoView.getCurrentUrl()
                + " pos " + player.mVideoView.getCurrentPosition());
        }
        assertEquals(3, player.mVideoView.getPlaybackState());
    }
}
