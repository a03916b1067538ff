package com.evrevex.communication.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.apps.config.util.CLog;
import com.evrevex.notification.utils.NotificationsUtil;

/**
 * Takes the actions of the new-message notification on Android N and later, where the reply is typed
 * into the notification itself (direct reply): "com.evrevex.notification.utils.REPLY_ACTION" sends the
 * typed text, "action_mark_read" marks the thread read. Both are handled as the notification's
 * broadcast actions are before N, by NotificationsUtil.actionButtonListener; on the main thread,
 * as it shows toasts.
 */
public class NotificaionReplyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.debug("testNotReply", "NotificaionReplyService " + (intent == null ? null : intent.getAction()));
        try {
            new NotificationsUtil.actionButtonListener().onReceive(this, intent);
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
