// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar): not served here; only the members this app calls.
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity that hosts YouTubePlayerViews; the stand-in needs nothing beyond Activity. */
public class YouTubeBaseActivity extends Activity {
}
