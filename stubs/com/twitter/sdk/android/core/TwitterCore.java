// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core): not served here; only the members this app calls.
package com.twitter.sdk.android.core;

/**
 * Holds the app's auth config. The app never starts the kit itself, so the first
 * getInstance() makes one with an empty consumer key and secret.
 */
public class TwitterCore {

    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        synchronized (TwitterCore.class) {
            instance = this;
        }
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            new TwitterCore(new TwitterAuthConfig("", ""));
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
