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
import com.android.library.rmnlibrary.ResourceIds;
import com.android.library.rmnlibrary.util.PreferenceHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.SendAnalyticsJob;
import com.evrevex.common.analytics.ServerSendingJob;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.utils.DetectCountryTask;
import com.evrevex.common.utils.PopUpConfigCallback;
import com.evrevex.common.utils.AppRatedCallback;
import com.evrevex.common.utils.SignOutCallback;
import com.evrevex.common.utils.UpdatePromptCallback;
import com.evrevex.common.utils.RmnCallbacks;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.notification.utils.NotificationsUtil;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.onesignal.OneSignal;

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

        // the analytics batch senders, by tag (android-job asks again in each new process)
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                switch (tag) {
                    case SendAnalyticsJob.TAG: return new SendAnalyticsJob();
                    case ServerSendingJob.TAG: return new ServerSendingJob();
                    default: return null;
                }
            }
        });
        // the country of phone numbers; a change re-formats the stored contacts
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new DetectCountryTask(Priority.MEDIUM));
        // the app's push messages (PushNotificationReaderService): popup, rating, sign-out, app update
        RmnCallbacks.register(new PopUpConfigCallback());
        RmnCallbacks.register(new AppRatedCallback(this));
        RmnCallbacks.register(new SignOutCallback());
        RmnCallbacks.register(new UpdatePromptCallback());
        // rich media notifications: the icon of a deal that comes without one
        PreferenceHelper.putIntPref("sharedprefs.key.keynotidefaulticon", ResourceIds.DrawableIds.ic_noti_rmn_default, this);
        // the push SDK, with the app id of the manifest's meta-data; its pushes reach PushNotificationReaderService
        OneSignal.startInit(this).init();
    }

    // true once the SMS classifier has been initialised (InterfaceClass.initClassifiers returned 1)
    public boolean needsInterfaceInit() {
        return interfaceStatus == 1;
    }
}
