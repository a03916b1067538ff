package com.evrevex.communication.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.evrevex.common.chatstore.MessageStore;

/**
 * Records what became of an SMS sent by SmsSender.sendSmsParts: "com.evrevex.send.sms" marks it
 * sent (2, out of the provider's queue) or failed (64), "com.evrevex.deliver.sms" marks it delivered (0).
 * The thread on screen hears of the change through the chat-history database.
 */
public class SmsStatusReceiver extends BroadcastReceiver {

    private static final String TAG = SmsStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String smsId = intent.getStringExtra("key_sms_id");
        CLog.debug(TAG, intent.getAction() + " " + smsId + " result " + getResultCode());
        if (TextUtils.isEmpty(smsId)) {
            return;
        }
        if ("com.evrevex.send.sms".equals(intent.getAction())) {
            if (getResultCode() != Activity.RESULT_OK) {
                MessageStore.updateMessageStatus(smsId, 64);
            } else {
                MessageStore.updateMessageStatus(smsId, 2);
                final ContentValues sent = new ContentValues();
                sent.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
                context.getContentResolver().update(Uri.parse("content://sms/" + smsId), sent, null, null);
            }
        } else if ("com.evrevex.deliver.sms".equals(intent.getAction())) {
            if (getResultCode() == Activity.RESULT_OK) {
                MessageStore.updateMessageStatus(smsId, 0);
            }
        }
    }
}
