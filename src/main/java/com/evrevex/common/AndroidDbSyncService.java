package com.evrevex.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.Nullable;

public class AndroidDbSyncService extends Service {
    private boolean registered = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registered) {
            registered = true;
            getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, new SmsObserver(new Handler(Looper.getMainLooper())));
            // the device's contacts: copied into the app's contacts table now and after each change
            ContactsObserver contactsObserver = new ContactsObserver(new Handler(Looper.getMainLooper()));
            getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactsObserver);
            contactsObserver.onChange(false);
        }
        return START_STICKY;
    }

    @Nullable @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
