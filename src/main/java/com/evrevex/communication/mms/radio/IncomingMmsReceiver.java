/*
 * Logs the action and MIME type of each broadcast it receives and checks whether the action is the
 * WAP-push received action.
 */
package com.evrevex.communication.mms.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.android.apps.config.util.CLog;

/**
 * <p>IncomingMmsReceiver class receives WAP-push broadcasts and logs them.
 */
public class IncomingMmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both log lines share one fixed tag; a null action or type is printed as the text "null"
        // by string concatenation.
        CLog.log("message.IncomingMmsRece", " received action is " + intent.getAction());

        CLog.log("message.IncomingMmsRece", "Intent action " + intent.getAction() + " " + intent.getType());
        boolean isWAPPush = Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(intent.getAction());
    }
}
