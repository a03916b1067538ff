/*
 * Handles the reply action sent from a notification: it reads the typed reply from the RemoteInput
 * results and shows toasts with the message id and text, then "Sent".
 */
package com.evrevex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.evrevex.notification.utils.NotificationsUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra names read from the incoming intent; they must match the names used when the reply
     * intent was built.
     */
    private static String notificationIdKey = "key_noticiation_id";
    private static String messageIdKey = "key_message_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.debug("testNotReply","onReceive");
        // Any other action is ignored.
        if("com.evrevex.notification.utils.REPLY_ACTION".equals(intent.getAction())){

            // Null when the intent carries no remote-input results, in which case the toast shows
            // "null" as the message.
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            CharSequence replyMessage = null;
            if(results != null)
                replyMessage = results.getCharSequence(NotificationsUtil.replyMessageKey);


            Toast.makeText(context, "Message ID: "+intent.getIntExtra(messageIdKey,0)+"\nMessage: "+replyMessage, Toast.LENGTH_SHORT).show();

            intent.getIntExtra(notificationIdKey,1);
            Toast.makeText(context, "Sent", Toast.LENGTH_LONG).show();

        }
    }
}
