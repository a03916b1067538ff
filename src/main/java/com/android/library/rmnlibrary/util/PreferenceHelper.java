package com.android.library.rmnlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

    private static final String PREFS_NAME = "com.android.library.rmnlibrary.SHARED_PREFS";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putStringPref(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntPref(String key, Context context) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putIntPref(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBooleanPref(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
