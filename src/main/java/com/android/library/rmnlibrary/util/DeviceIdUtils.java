package com.android.library.rmnlibrary.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.library.deviceData.utils.DeviceInfo;

public final class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        String appVersion = DeviceInfo.getAppVersion(context);
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "-1";
        }
        return appVersion;
    }
}
