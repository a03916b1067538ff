// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): not served here; only the members this app calls.
package com.crashlytics.android;

import android.util.Log;

/** Crash reports and breadcrumbs go to the Android log. */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
