package com.evrevex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrevex.Global;
import com.evrevex.common.model.AppUpdateEventModel;
import com.evrevex.notification.inbox.NotificationEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class Prefs {

    private static final String KEY_COUNTRY_ISO = "com.evrevex.key.countryiso";
    private static final String KEY_NOTIFICATION_IDS = "com.evrevex.key.notificationids";
    private static final String KEY_SAVED_NOTIFICATIONS = "com.evrevex.key.savednotifications";
    private static final String KEY_PENDING_NOTIFICATIONS = "com.evrevex.key.pendingnotifications";
    private static final String KEY_SIM_IDS = "com.evrevex.key.simids";
    private static final String KEY_SYNC_COMPLETED = "com.evrevex.osp.message.syncCompleted";
    private static final String KEY_BATCH_COMPLETED = "com.evrevex.osp.message.batchCompleted";

    public static final Type notificationListType = new TypeToken<ArrayList<NotificationEntry>>() {
    }.getType();
    public static final Type pendingNotificationsType = notificationListType;
    private static final Type stringListType = new TypeToken<ArrayList<String>>() {
    }.getType();

    public static final Prefs instance = new Prefs();
    public static final AtomicInteger popUpCounter = new AtomicInteger();
    public static final SyncState syncState = new SyncState();

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Global.getInstance());
    }

    // writes what is pending to disk now
    public void commit() {
        getPreferences().edit().commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> def) {
        return getPreferences().getStringSet(key, def);
    }

    public static void putStringSet(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    // The country is written once (CountryDetector) and read as the region of phone numbers.
    public static void setCountryIso(String countryIso) {
        putString(KEY_COUNTRY_ISO, countryIso == null ? null : countryIso.toUpperCase());
    }

    // until CountryDetector has run, the country of the device's locale (its own last fallback)
    public static String getCountryIso() {
        return getString(KEY_COUNTRY_ISO, Locale.getDefault().getCountry());
    }

    public static String getCountryCode() {
        return getCountryIso();
    }

    public static String getSIMCountryIso() {
        return getCountryIso();
    }

    public static String getDefaultRegion() {
        return getCountryIso();
    }

    public static String getDefaultAccountUuid() {
        return getCountryIso();
    }

    // ids of the message notifications on show, cancelled together
    public static ArrayList<String> getNotificationIds() {
        return readList(KEY_NOTIFICATION_IDS);
    }

    public static void saveNotificationIds(ArrayList<String> ids) {
        putString(KEY_NOTIFICATION_IDS, new Gson().toJson(ids));
    }

    public static ArrayList<String> getDeliveredNotificationIds() {
        return getNotificationIds();
    }

    public static void setDeliveredNotificationIds(ArrayList<String> ids) {
        saveNotificationIds(ids);
    }

    // the notifications were cleared: the list that the inbox notification is built from starts again
    public static void saveDeliveredNotificationState(Object state) {
        remove(KEY_SAVED_NOTIFICATIONS);
    }

    public static void savePref(ArrayList<NotificationEntry> notifications) {
        putString(KEY_SAVED_NOTIFICATIONS, new Gson().toJson(notifications, notificationListType));
    }

    public static String getSavedNotificationsJson() {
        return getString(KEY_SAVED_NOTIFICATIONS, null);
    }

    public static String getPendingNotifications() {
        return getString(KEY_PENDING_NOTIFICATIONS, null);
    }

    public static Object getPref(String json, Type type) {
        return readObject(json, type);
    }

    public static Object readObject(String json, Type type) {
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void setGroupSyncPending(boolean pending) {
        putBoolean("com.evrevex.key.groupsyncpending", pending);
    }

    public static void setReadPending(boolean pending) {
        putBoolean("com.evrevex.key.readpending", pending);
    }

    public static ArrayList<String> getSimIdList() {
        return readList(KEY_SIM_IDS);
    }

    public static void saveSimIdList(ArrayList<String> simIds) {
        putString(KEY_SIM_IDS, new Gson().toJson(simIds));
    }

    public static void setHasUserRated(boolean rated) {
        putBoolean("com.evrevex.key.hasuserrated", rated);
    }

    public static AppUpdateEventModel getAppUpdateEvent() {
        return (AppUpdateEventModel) readObject(getString("com.evrevex.reosmessage.key.appUpdateModel", null), AppUpdateEventModel.class);
    }

    public static void setGroupSubmitted(String contactJid, boolean submitted) {
        putBoolean("com.evrevex.key.groupsubmitted." + contactJid, submitted);
    }

    public static void setTotalUploadBytes(long bytes) {
        putLong("com.evrevex.key.totaluploadbytes", bytes);
    }

    public static void setDownloadTimeout(long seconds) {
        putLong("com.evrevex.key.downloadtimeout", seconds);
    }

    private static ArrayList<String> readList(String key) {
        ArrayList<String> list = (ArrayList<String>) readObject(getString(key, null), stringListType);
        return list == null ? new ArrayList<String>() : list;
    }

    public static final class SyncState {

        public boolean isCompleted() {
            return getBoolean(KEY_SYNC_COMPLETED, false);
        }

        public void setCompleted(boolean completed) {
            putBoolean(KEY_SYNC_COMPLETED, completed);
        }
    }

    public static final class Flags {

        // new SMS are imported once the first batch of the provider's SMS is in
        public static boolean isEnabled() {
            return getBoolean(KEY_BATCH_COMPLETED, false);
        }
    }
}
