package com.android.library.http.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.android.apps.config.util.CLog;
import com.android.library.deviceData.utils.CommonUtils;
import com.android.library.deviceData.utils.DeviceInfo;
import com.android.library.deviceData.utils.SubscriptionInfo2;

import java.io.File;

public final class DeviceUtil {
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    public static String getImei(Context context) {
        if (SubscriptionInfo2.getDeviceIds(context).size() > 0) {
            return SubscriptionInfo2.getDeviceIds(context).get(0);
        }
        return "-1";
    }

    public static final String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static final String getGaid(Context context) {
        return CommonUtils.getAdvertisingId(context);
    }

    public static void deleteOldEventFile(Context context) {
        try {
            File oldFile = new File((context.getCacheDir() + "/") + "HTTPLibraryEventsJSON.srl");
            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.debug("HTTPLibraryError", "Exception while deleting old file " + e);
        }
    }

    public static long getAvailableStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (stat.getBlockSize() * ((long) stat.getAvailableBlocks())) / 1048576;
    }
}
