package com.android.library.rmnlibrary.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.apps.config.util.CLog;
import com.android.library.rmnlibrary.AbstractNotification;
import com.android.library.rmnlibrary.ResourceIds.LayoutIds;
import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.android.library.rmnlibrary.util.DealActions;
import com.android.library.rmnlibrary.util.ImageStorage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RichMediaVideoActivity extends Activity {

    VideoView videoView;
    String playedDuration;
    String totalDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_video);
        videoView = (VideoView) findViewById(ViewIds.vedio_view_rmn);

        AbstractNotification noti = getIntent().getExtras().getParcelable("Video");

        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            videoView.setVideoPath(ImageStorage.getDownloadDir(this)+ DealActions.getVideoFileName(noti.getResponse().getNotification_type()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer player) {

                videoView.start();

                // Broadcast the playback position every five seconds while playing
                ScheduledExecutorService result = Executors.newScheduledThreadPool(1);
                result.scheduleWithFixedDelay(new Runnable() {

                    @Override
                    public void run() {
                        if(player.isPlaying()) {
                            int currentPosition = player.getCurrentPosition();
                            int totalDuration = player.getDuration();

                            playedDuration = DealActions.formatDuration(currentPosition);
                            RichMediaVideoActivity.this.totalDuration = DealActions.formatDuration(totalDuration);
                            Intent intent = new Intent("com.android.library.rmnlibrary.INTENT_FILTER_VIDEO_DURATION");
                            intent.putExtra("com.android.library.rmnlibrary.KEY_VIDEO_DURATION", playedDuration);
                            LocalBroadcastManager.getInstance(RichMediaVideoActivity.this).sendBroadcast(intent);
                        }
                    }
                }, 100, 5000, TimeUnit.MILLISECONDS);

            }
        });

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
    public void onBackPressed() {
        videoView.stopPlayback();
        CLog.debug("RMNLibrary", "Duration played onBackPressed() : "+playedDuration);
        finish();
    }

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
}
