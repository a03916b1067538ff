// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core): not served here; only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumerKey = consumerKey.trim();
        this.consumerSecret = consumerSecret.trim();
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
