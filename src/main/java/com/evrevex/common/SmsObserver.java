package com.evrevex.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.Prefs;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

public class SmsObserver extends ContentObserver {

    final static String TAG = SmsObserver.class.getSimpleName();

    public SmsObserver(Handler handler) {
        super(handler);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (Prefs.Flags.isEnabled()) {
                    ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.MEDIUM) {
                        @Override
                        public final void run() {
                            MessageStore.importNewSms();
                        }
                    });
                }
            }
        }, 5000);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

        if (!selfChange) {
            String id = uri.getLastPathSegment();

            if (TextUtils.isEmpty(id)) return;

            Context context = Global.getInstance();
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_DENIED) {
                CLog.debug(TAG, "sms id received " + id);
                ThreadPoolManager.getInstance().executor.submit(new SmsSyncTask(Priority.HIGH, id));
            }
        }
    }

}
