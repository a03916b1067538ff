package com.android.library.deviceData.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Gathers basic information about the device and the app, such as model, manufacturer, Android Id and app version.
 */
public class DeviceInfo {

    private static String TAG = DeviceInfo.class.getName();

    /**
     * <p>Returns the model (displayed) information from {@link Build#MODEL}.</p>
     *
     * @return Model information from {@link Build#MODEL} (not null).
     */
    public static String getDeviceModel() {
        return CommonUtils.nullToEmpty(Build.MODEL);
    }

    public static String getManufacturer() {
        return CommonUtils.nullToEmpty(Build.MANUFACTURER);
    }

    /**
     * <p>Returns the {@link Settings.Secure#ANDROID_ID} associated with the device.</p>
     *
     * @param context used to get this value (not null).
     * @return Android Id from {@link Settings.Secure#ANDROID_ID} (not null).
     * @see Settings.Secure#ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        return CommonUtils.nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    public static String getAppVersion(Context context){
        String versionName = "-2";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionName;
    }
}
