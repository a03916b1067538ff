package com.evrevex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.analytics.EventsListener;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.notification.utils.NotificationsUtil;
import com.evrevex.osp.message.R;

import com.android.library.http.executor.ExecutorHolder;
import com.evrevex.threadpool.ThreadPoolManager;

public class Global extends Application {

    private static Global instance;

    public boolean interfaceLoaded;
    public int interfaceStatus;
    public boolean batchMigrated;

    public static Global getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the HTTP library runs its uploads and download saves on the app's pool
        ExecutorHolder.executor = ThreadPoolManager.getInstance().executor;

        // cards made from SMS; an SMS that makes no card is handed back for the usual notification
        CardLib.setEventsListener(new EventsListener() {
            @Override
            public void postEvent(String type, String category, String subCategory, String event) {
                AnalyticsEvents.postAnalyticsEvent(type, category, subCategory, event, new AnalyticsEvent());
            }
        });
        CardLib.init(this, R.drawable.ic_notification_white_small);
        UtilFunctions.initConfigAlarms(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent smsIntent = intent.getParcelableExtra(CardLib.MESSAGE_INTENT);
                if (intent.getBooleanExtra(CardLib.SHOULD_HANDLE_MESSAGE, true) && smsIntent != null) {
                    Message sms = smsIntent.getParcelableExtra("com.evrevex.sms");
                    if (sms != null) {
                        NotificationsUtil.getInstance(context).onMessageReceived(sms);
                    }
                }
            }
        }, new IntentFilter(CardLib.HANDLE_MESSAGE_NOTIFICATION));
    }

    // true once the SMS classifier has been initialised (InterfaceClass.initClassifiers returned 1)
    public boolean needsInterfaceInit() {
        return interfaceStatus == 1;
    }
}
