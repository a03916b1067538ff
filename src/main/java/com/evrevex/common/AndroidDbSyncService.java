package com.evrevex.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.support.annotation.Nullable;

public class AndroidDbSyncService extends Service {
    private boolean registered = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registered) {
            registered = true;
            getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, new SmsObserver(new Handler(Looper.getMainLooper())));
        }
        return START_STICKY;
    }

    @Nullable @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
