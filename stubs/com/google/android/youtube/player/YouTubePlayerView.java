// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar): not served here; only the members this app calls.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view; initialize() answers on the main thread after the call: DEVELOPER_KEY_INVALID
 * for an empty key, else a player that counts play time from loadVideo (a cued video
 * is not playing). No video is fetched, so its duration stays unknown (0).
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.trim().isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                }
            }
        });
    }

    private static final class Player implements YouTubePlayer {

        private volatile long startedAt = -1;

        @Override
        public void cueVideo(String videoId) {
            startedAt = -1;
        }

        @Override
        public void loadVideo(String videoId) {
            startedAt = SystemClock.uptimeMillis();
        }

        @Override
        public int getCurrentTimeMillis() {
            long started = startedAt;
            return started < 0 ? 0 : (int) (SystemClock.uptimeMillis() - started);
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }
    }
}
