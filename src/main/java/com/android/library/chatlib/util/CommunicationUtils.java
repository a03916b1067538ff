/*
 * Builds and sends message-update broadcasts. A Bundle made by getMessageUpdateBundle is wrapped
 * in an ACTION_MESSAGE_UPDATE intent under BUNDLE_EXTRA and delivered through
 * LocalBroadcastManager. Receivers therefore read BUNDLE_EXTRA first and then the two key
 * constants.
 */
package com.android.library.chatlib.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class CommunicationUtils{
    public static String ACTION_MESSAGE_UPDATE = "action_message_update";
    public static String BUNDLE_EXTRA= "bundle_extra";
    public static String BUNDLE_KEY_MESSAGE_SERVERID = "key_message_serverid";
    public static String BUNDLE_KEY_IS_MESSAGE_ADDED = "key_is_message_added";
    public static void sendMessageUpdateBroadcast(Context context,Bundle bundle){
        Intent intent = new Intent(ACTION_MESSAGE_UPDATE);
        // With a null bundle the intent still goes out, just with no extra.
        if (bundle != null) {
            intent.putExtra(BUNDLE_EXTRA,bundle);
        }
        // Always local, so only receivers registered in this process with LocalBroadcastManager
        // see the update.
        sendBrodcast(context,true,intent);
    }

    public static void sendBrodcast(Context context,boolean isLocal,Intent intent){
        if (isLocal) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // The global path reaches any registered receiver, including those in other apps.
            context.sendBroadcast(intent);
        }
    }

    public static Bundle getMessageUpdateBundle(boolean isMessageAdded,String serverId){
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_MESSAGE_ADDED,isMessageAdded);
        bundle.putString(BUNDLE_KEY_MESSAGE_SERVERID,serverId);
        return bundle;
    }
}
