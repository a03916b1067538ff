// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar): not served here; only the members this app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void loadVideo(String videoId);

    int getCurrentTimeMillis();

    int getDurationMillis();

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }
}
