/*
 * Singleton wrapper around the "chatlib_prefs" SharedPreferences file, storing the IM id, IM name,
 * referral code and two first-sync flags. Getters return null or false when a key was never
 * written.
 */
package com.android.library.chatlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatLibPrefUtils {
    private SharedPreferences mPref;
    /**
     * Created on the first getInstance call, so the context passed then supplies the preferences
     * for the rest of the process.
     */
    private static ChatLibPrefUtils prefs = null;
    private static final String IM_NAME = "im_name";
    private static final String IM_ID = "im_id";
    private static final String CHATAPP_PREFS = "chatlib_prefs";
    private static final String FIRST_TIME_SYNC = "first_time_sync";
    private static final String FIRST_TIME_ROSTER_GET_SYNC = "first_time_roster_get_sync";
    private static final String REFERRAL_CODE = "referral_code";

    /**
     * Leaves mPref null; instances come from the context constructor via getInstance.
     */
    private ChatLibPrefUtils() {
    }

    private ChatLibPrefUtils(Context context) {
        mPref = context.getSharedPreferences(CHATAPP_PREFS,
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ChatLibPrefUtils getInstance(Context context) {
        if (prefs == null) {
            prefs = new ChatLibPrefUtils(context);
        }
        return prefs;
    }

    public void saveRegerralCode(String code) {
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        mPref.edit().putString(REFERRAL_CODE, code).commit();
    }

    public String getRegerralCode() {
        return mPref.getString(REFERRAL_CODE, null);
    }

    public void saveImId(String name) {
        // Despite the parameter name, the value is stored under the IM id key.
        mPref.edit().putString(IM_ID, name).commit();
    }

    public String getImId() {
        return mPref.getString(IM_ID, null);
    }

    public void saveImName(String name) {
        mPref.edit().putString(IM_NAME, name).commit();
    }

    public String getImName() {
        return mPref.getString(IM_NAME, null);
    }

    public void setFirstTimeFinished(boolean isTrue) {
        // Read back by getFirstTimeFinished, which reports false until this has stored true.
        mPref.edit().putBoolean(FIRST_TIME_SYNC, isTrue).commit();
    }

    public boolean getFirstTimeFinished() {
        return mPref.getBoolean(FIRST_TIME_SYNC, false);
    }

    public void setFirstTimeRosterGetFinished(boolean isTrue) {
        // A separate flag from the first-sync one, so each can be completed on its own.
        mPref.edit().putBoolean(FIRST_TIME_ROSTER_GET_SYNC, isTrue).commit();
    }

    public boolean getFirstTimeRosterGetFinished() {
        return mPref.getBoolean(FIRST_TIME_ROSTER_GET_SYNC, false);
    }

}
