package com.android.library.http.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.android.apps.config.util.CLog;
import com.android.library.deviceData.utils.AdvertisingIdUtil;
import com.android.library.deviceData.utils.DeviceInfo;
import com.android.library.deviceData.utils.ImeiUtil;

import java.io.File;

public final class DeviceUtil {
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    public static String getImei(Context context) {
        if (ImeiUtil.getImeiList(context).size() > 0) {
            return (String) ImeiUtil.getImeiList(context).get(0);
        }
        return "-1";
    }

    public static final String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static final String getGaid(Context context) {
        return AdvertisingIdUtil.getAdvertisingId(context);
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
