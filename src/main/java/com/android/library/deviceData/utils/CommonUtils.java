package com.android.library.deviceData.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Utils class contains few common util methods and string definitions
 */
public class CommonUtils {
    public static final String ALARM_SETUP_KEY = "com.android.library.deviceData".concat("is_alarm_setted_up_once");
    public static final String SENT_TIME_KEY   = "com.android.library.deviceData".concat("device_data_sent_time");
    public static final String ADVERTISING_ID_KEY =  "com.android.library.deviceData".concat("advertising_value");
    private static final String TAG = CommonUtils.class.getName();

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isClassAvailable(String name) {
        try
        {
            //checking if class is available
            Class.forName(name);
            return true;
        }
        catch (ClassNotFoundException | IncompatibleClassChangeError ex) {
            return false;
        }
    }

    public static String getAdvertisingId(Context context) {
        final SharedPreferences localPreferences = context.getSharedPreferences("com.android.library.deviceData", Context.MODE_PRIVATE);
        String advertisingId = localPreferences.getString(ADVERTISING_ID_KEY, "");
        if(advertisingId.isEmpty()){
            fetchAdvertisingId(context);
        }
        return advertisingId;
    }

    public static synchronized void fetchAdvertisingId(Context context) {
        final Context appContext = context.getApplicationContext();
        final SharedPreferences localPreferences = context.getSharedPreferences("com.android.library.deviceData", Context.MODE_PRIVATE);
        String advertisingId = localPreferences.getString(ADVERTISING_ID_KEY, "");

        if(advertisingId.isEmpty()){
            new AdvertisingIdTask(appContext).execute(new Void[0]);
        }
    }

    public static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * <p>Null safe check on the strings to see if this is null or empty.</p>
     *
     * @param value string to test
     * @return Is the string null or empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return !(value != null && !value.isEmpty());
    }
}
