// Stand-in for Digits (com.digits.sdk.android:digits): not served here; only the members this app calls.
package com.digits.sdk.android;

public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
