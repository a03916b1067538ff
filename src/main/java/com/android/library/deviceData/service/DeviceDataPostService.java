/*
 * IntentService whose worker thread is named "DeviceDataPostService"; intents started for it run
 * one at a time off the main thread in onHandleIntent.
 */
package com.android.library.deviceData.service;

import android.app.IntentService;
import android.content.Intent;

public class DeviceDataPostService extends IntentService {
    private static String deviceDataLibName = "deviceDataLib";

    public DeviceDataPostService() {
        super("DeviceDataPostService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
