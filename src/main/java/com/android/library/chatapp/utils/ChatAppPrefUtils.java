/*
 * Wraps one private SharedPreferences file holding the login name and password, the MUC service,
 * the MUC room list, subscribed channels, a roster-updated flag and a message counter. A single
 * shared instance is created lazily from the first Context passed in, and later contexts are
 * ignored. Writes use commit, which blocks until the data is stored, except saveMessageCount,
 * which uses apply and returns before the disk write.
 */
package com.android.library.chatapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class ChatAppPrefUtils {

    private static final String CHATAPP_PREFS = "chatapp_prefs";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String MUC_SERVICE = "muc_service";
    private static final String MUC_LIST = "muc_list";
    private static final String IS_ROSTER_UPDATED = "is_roster_updated";
    private static final String SUBSCRIBED_ROOMS = "subscribed_rooms";
    private static final String MESSAGE_COUNT = "message_count";


    private static ChatAppPrefUtils prefs = null;
    private SharedPreferences mPref;

    private ChatAppPrefUtils() {

    }

    private ChatAppPrefUtils(Context context) {
        mPref = context.getSharedPreferences(CHATAPP_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ChatAppPrefUtils getInstance(Context context) {
        if (prefs == null) prefs = new ChatAppPrefUtils(context);
        return prefs;
    }

    public void saveUsername(String userName) {
        mPref.edit().putString(USERNAME, userName).commit();
    }

    public void removeUsername() {
        mPref.edit().remove(USERNAME).commit();
    }

    public String getUsername() {
        // Returns null when no name has been saved, as after removeUsername.
        return mPref.getString(USERNAME, null);
    }

    public void saveUserpassword(String password) {
        mPref.edit().putString(PASSWORD, password).commit();
    }

    public void removePassword() {
        mPref.edit().remove(PASSWORD).commit();
    }

    public String getUserpassword() {
        return mPref.getString(PASSWORD, null);
    }

    public void setIsRosterUpdated(boolean status) {
        mPref.edit().putBoolean(IS_ROSTER_UPDATED, status).commit();
    }

    public boolean getIsRosterUpdated() {
        return mPref.getBoolean(IS_ROSTER_UPDATED, false);
    }

    public String getMucService() {
        return mPref.getString(MUC_SERVICE, null);
    }

    public void saveMucService(String mucService) {
        mPref.edit().putString(MUC_SERVICE, mucService).commit();
    }


    public int getMessageCount() {
        // Starts at 0 when no count has been stored.
        return mPref.getInt(MESSAGE_COUNT, 0);
    }

    public void saveMessageCount(int messageCount) {
        mPref.edit().putInt(MESSAGE_COUNT, messageCount).apply();
    }

    public Set<String> getMucList() {
        return mPref.getStringSet(MUC_LIST, null);
    }

    /**
     * Merges rather than replaces: the stored names are added into the caller's set, which is
     * changed in place, and the union is written. Example: stored {a, b} and argument {c} leave
     * {a, b, c}. A null argument writes nothing.
     */
    public void updateMuc(Set<String> mucList) {

        if (mucList != null) {
            Set<String> existingMucList = getMucList();
            if (existingMucList != null) {
                mucList.addAll(existingMucList);
            }
            mPref.edit().putStringSet(MUC_LIST, mucList).commit();
        }
    }

    /**
     * Replaces the stored list outright; null leaves it as it is.
     */
    public void renewMuc(Set<String> mucList) {
        if (mucList != null) {
            mPref.edit().putStringSet(MUC_LIST, mucList).commit();
        }
    }

    /**
     * Returns null until a channel set has been stored.
     */
    public Set<String> getSubscribedChannels() {
        return mPref.getStringSet(SUBSCRIBED_ROOMS, null);
    }

    /**
     * Applies the same union rule as updateMuc to the subscribed channel set.
     */
    public void updateSubscribedChannels(Set<String> channels) {
        if (channels != null) {
            Set<String> subscribedChannels = getSubscribedChannels();
            if (subscribedChannels != null) {
                channels.addAll(subscribedChannels);
            }
            mPref.edit().putStringSet(SUBSCRIBED_ROOMS, channels).commit();
        }
    }

    public void renewSubscribedChannels(Set<String> channelList) {
        if (channelList != null) {
            mPref.edit().putStringSet(SUBSCRIBED_ROOMS, channelList).commit();
        }
    }


}
