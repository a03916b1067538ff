/*
 * Sends an intent either in-process through LocalBroadcastManager when isLocal is true, or
 * system-wide through the Context otherwise.
 */
package com.android.library.chatapp.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ChatLibUtils {

    public static void sendBrodcast(Context context, boolean isLocal, Intent received_Message) {
        if (isLocal) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(received_Message);
        } else {
            context.sendBroadcast(received_Message);
        }
    }


}
