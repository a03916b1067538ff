package com.android.library.rmnlibrary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.android.apps.config.util.CLog;
import com.android.library.rmnlibrary.AbstractNotification;
import com.android.library.rmnlibrary.ResourceIds.LayoutIds;
import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.android.library.rmnlibrary.util.DealActions;
import com.android.library.rmnlibrary.util.PreferenceHelper;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RichMediaYouTubeActivity extends YouTubeFailureRecoveryActivity {

    private String playedDuration;
    private String totalDuration;
    private AbstractNotification notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_youtube_player);

        YouTubePlayerView pv = (YouTubePlayerView) findViewById(ViewIds.youtube_view);
        String key = PreferenceHelper.getStringPref("sharedprefs.key.youtubekey", null, this);
        pv.initialize(key, this);
        notification = getIntent().getExtras().getParcelable("Video");
    }

    @Override
    protected final YouTubePlayer.Provider getPlayerView() {
        return (YouTubePlayerView) findViewById(ViewIds.youtube_view);
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        if (!wasRestored) {
            player.loadVideo(notification.getResponse().getItem_url());
        }
        addListeners(player);
    }

    // Broadcast the playback position every five seconds
    private void addListeners(final YouTubePlayer player) {
        ScheduledExecutorService result = Executors.newScheduledThreadPool(1);
        result.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                int currentPosition = player.getCurrentTimeMillis();
                int totalDuration = player.getDurationMillis();
                playedDuration = DealActions.formatDuration(currentPosition);
                RichMediaYouTubeActivity.this.totalDuration = DealActions.formatDuration(totalDuration);
                Intent intent = new Intent("com.android.library.rmnlibrary.INTENT_FILTER_VIDEO_DURATION");
                intent.putExtra("com.android.library.rmnlibrary.KEY_VIDEO_DURATION", playedDuration);
                LocalBroadcastManager.getInstance(RichMediaYouTubeActivity.this).sendBroadcast(intent);

            }
        }, 100, 5000, TimeUnit.MILLISECONDS);
    }

    private BroadcastReceiver durationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String duration= intent.getStringExtra("com.android.library.rmnlibrary.KEY_VIDEO_DURATION");
            playedDuration = duration;
            CLog.debug("RMNLibrary", "Duration played : "+playedDuration);
        }
    };

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(durationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(durationReceiver, new IntentFilter("com.android.library.rmnlibrary.INTENT_FILTER_VIDEO_DURATION"));
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        CLog.debug("RMNLibrary", "Duration played onBackPressed() for youtube : "+playedDuration);
        finish();
    }

}
