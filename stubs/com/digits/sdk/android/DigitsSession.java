// Stand-in for Digits (com.digits.sdk.android:digits): not served here; only the members this app calls.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class DigitsSession {

    private final TwitterAuthToken authToken;
    private final String phoneNumber;

    public DigitsSession(TwitterAuthToken authToken, String phoneNumber) {
        this.authToken = authToken;
        this.phoneNumber = phoneNumber;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
