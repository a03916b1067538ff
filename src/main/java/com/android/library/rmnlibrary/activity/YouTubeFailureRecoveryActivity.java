package com.android.library.rmnlibrary.activity;

import android.content.Intent;
import android.widget.Toast;

import com.android.library.rmnlibrary.ResourceIds.StringIds;
import com.android.library.rmnlibrary.util.PreferenceHelper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeBaseActivity;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    protected abstract YouTubePlayer.Provider getPlayerView();

    @Override
    public final void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    getString(StringIds.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    // Retry player initialization after the user resolved the error dialog
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            String key = PreferenceHelper.getStringPref("sharedprefs.key.youtubekey", null, this);
            getPlayerView().initialize(key, this);
        }
    }
}
