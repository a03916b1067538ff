// Stand-in for Digits (com.digits.sdk.android:digits): not served here; only the members this app calls.
package com.digits.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.TwitterAuthToken;

import java.security.SecureRandom;

/**
 * A click signs in with the number set by {@link Digits#setPhoneNumber(String)}: the callback
 * gets a new session with a fresh random token, on the main thread after the click, or a
 * failure when no number is set.
 */
public class DigitsAuthButton extends Button {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthCallback callback;

    public DigitsAuthButton(Context context) {
        super(context);
        init();
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DigitsAuthButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate();
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    private void authenticate() {
        final AuthCallback target = callback;
        if (target == null) {
            throw new IllegalArgumentException("AuthCallback must not be null");
        }
        final String number = Digits.getPhoneNumber();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (number == null || number.trim().isEmpty()) {
                    target.failure(new DigitsException("No phone number to sign in with"));
                    return;
                }
                DigitsSession session = new DigitsSession(
                        new TwitterAuthToken(randomHex(), randomHex()), number.trim());
                Digits.setActiveSession(session);
                target.success(session, session.getPhoneNumber());
            }
        });
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
