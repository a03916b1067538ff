/*
 * Static debug helpers: log writes under tag "cardlogger" via android.util.Log, and logTime
 * appends epoch milliseconds and logs via CLog.
 */
package com.android.cardlibrary.cards;

import android.util.Log;

import com.android.apps.config.util.CLog;

/**
 * Debug logger for the card library
 */
public class Logger {
    public static final String TAG = "cardlogger";

    public static void logTime(String msg) {
        CLog.log("timeLogger", msg + " " + System.currentTimeMillis());
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
