package com.evrevex.settings;

import android.content.SharedPreferences;

import com.evrevex.common.utils.Prefs;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's settings (Settings screen), kept in the app's preferences.
 * The on/off keys are the ones SettingActivity writes through Prefs when a category dialog is closed,
 * and the delete-dialog key is the one the delete dialogs' "don't show again" box writes.
 */
public final class AppSettings {

    private static final String KEY_NOTIFICATION = "com.evrevex.notificationkey";
    private static final String KEY_SOUND = "com.evrevex.notificationsoundkey";
    private static final String KEY_VIBRATION = "com.evrevex.vibrationkey";
    private static final String KEY_RINGTONE_URI = "com.evrevex.osp.message.ringtoneuri";
    private static final String KEY_DELIVERY_REPORT = "com.evrevex.osp.message.deliveryreport";
    private static final String KEY_SHOW_DELETE = "KEY_SHOW_DELETE_DIALOGE";
    private static final String KEY_OUTGOING_SOUND = "com.evrevex.osp.message.outgoingsound";
    private static final String KEY_CL_PLUS = "com.evrevex.osp.message.clplus";

    private static AppSettings instance;

    // toggles set on this instance and not yet saved by putAppSettings
    private SharedPreferences.Editor pendingChanges;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Saves the toggles changed on the given settings.
     */
    public static void putAppSettings(AppSettings settings) {
        synchronized (settings) {
            if (settings.pendingChanges != null) {
                settings.pendingChanges.apply();
                settings.pendingChanges = null;
            }
        }
    }

    /**
     * @return whether cards are made from incoming SMS (card library)
     */
    public static boolean isClPlusEnabled() {
        return getPreferences().getBoolean(KEY_CL_PLUS, true);
    }

    /**
     * @param key one of com.evrevex.osp.message.{notifymefor, soundfor, vibrfor}
     * @return the SMS types (MAIN / NOTIFICATION / PROMO) the setting applies to
     */
    public Set<String> getCategories(String key) {
        Set<String> categories = getPreferences().getStringSet(key, null);
        if (categories == null) {
            categories = new HashSet<>();
            categories.add("MAIN");
            categories.add("NOTIFICATION");
            return categories;
        }
        return new HashSet<>(categories);
    }

    public void setCategories(String key, Set<String> categories) {
        getPreferences().edit().putStringSet(key, new HashSet<>(categories)).apply();
    }

    /**
     * @return the notification sound chosen by the user, or an empty string for the default one
     */
    public String getRingtoneUri() {
        return getPreferences().getString(KEY_RINGTONE_URI, "");
    }

    public void setRingtoneUri(String ringtoneUri) {
        getPreferences().edit().putString(KEY_RINGTONE_URI, ringtoneUri).apply();
    }

    public boolean isNotificationEnabled() {
        return getPreferences().getBoolean(KEY_NOTIFICATION, true);
    }

    public boolean isSoundEnabled() {
        return getPreferences().getBoolean(KEY_SOUND, true);
    }

    public boolean isVibrationEnabled() {
        return getPreferences().getBoolean(KEY_VIBRATION, true);
    }

    public void disableNotifications() {
        getPreferences().edit().putBoolean(KEY_NOTIFICATION, false).apply();
    }

    public void disableSound() {
        getPreferences().edit().putBoolean(KEY_SOUND, false).apply();
    }

    public void disableVibration() {
        getPreferences().edit().putBoolean(KEY_VIBRATION, false).apply();
    }

    public boolean isDeliveryReportEnabled() {
        return getPreferences().getBoolean(KEY_DELIVERY_REPORT, false);
    }

    public void setDeliveryReportEnabled(boolean enabled) {
        edit().putBoolean(KEY_DELIVERY_REPORT, enabled);
    }

    /**
     * @return whether a confirmation dialog is shown before deleting
     */
    public boolean isShowDeleteEnabled() {
        return getPreferences().getBoolean(KEY_SHOW_DELETE, true);
    }

    public void setShowDeleteEnabled(boolean enabled) {
        edit().putBoolean(KEY_SHOW_DELETE, enabled);
    }

    /**
     * @return whether a sound is played when an SMS is sent
     */
    public boolean isOutgoingSoundEnabled() {
        return getPreferences().getBoolean(KEY_OUTGOING_SOUND, false);
    }

    public void setOutgoingSoundEnabled(boolean enabled) {
        edit().putBoolean(KEY_OUTGOING_SOUND, enabled);
    }

    private synchronized SharedPreferences.Editor edit() {
        if (pendingChanges == null) {
            pendingChanges = getPreferences().edit();
        }
        return pendingChanges;
    }

    private static SharedPreferences getPreferences() {
        return Prefs.getPreferences();
    }
}
