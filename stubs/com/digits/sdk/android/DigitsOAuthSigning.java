// Stand-in for Digits (com.digits.sdk.android:digits): not served here; only the members this app calls.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.HashMap;
import java.util.Map;

/** OAuth echo headers naming the signed-in session's token; no signing service stands behind them. */
public class DigitsOAuthSigning {

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public DigitsOAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", "digits-stand-in");
        headers.put("X-Verify-Credentials-Authorization", "OAuth oauth_consumer_key=\"" + authConfig.getConsumerKey()
                + "\", oauth_token=\"" + authToken.token + "\"");
        return headers;
    }
}
