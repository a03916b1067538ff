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
 * sent (2, out of the provider's queue) or failed (64, the provider's failed box), "com.evrevex.deliver.sms" marks it delivered (0).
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
            final boolean sent = getResultCode() == Activity.RESULT_OK;
            MessageStore.updateMessageStatus(smsId, sent ? 2 : 64);
            final ContentValues type = new ContentValues();
            type.put(Telephony.Sms.TYPE, sent ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_FAILED);
            context.getContentResolver().update(Uri.parse("content://sms/" + smsId), type, null, null);
        } else if ("com.evrevex.deliver.sms".equals(intent.getAction())) {
            if (getResultCode() == Activity.RESULT_OK) {
                MessageStore.updateMessageStatus(smsId, 0);
            }
        }
    }
}
