package com.evrevex.communication.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.android.apps.config.util.CLog;

import java.util.ArrayList;

/**
 * Sends an SMS from the given SIM slot (0 or 1): through the SmsManager of the subscription in
 * that slot, or the default SmsManager when the slot has none.
 *
 * @return true when the SmsManager took the message
 */
public final class SimUtil {

    private static final String TAG = SimUtil.class.getSimpleName();

    public static boolean sendSms(Context context, int simSlot, String number, String text,
                                  PendingIntent sentIntent, PendingIntent deliverIntent) {
        try {
            getSmsManager(context, simSlot).sendTextMessage(number, null, text, sentIntent, deliverIntent);
            return true;
        } catch (Exception e) {
            CLog.debug(TAG, "sendSms failed : " + e);
            return false;
        }
    }

    public static boolean sendMultipartSms(Context context, int simSlot, String number, ArrayList<String> parts) {
        try {
            getSmsManager(context, simSlot).sendMultipartTextMessage(number, null, parts, null, null);
            return true;
        } catch (Exception e) {
            CLog.debug(TAG, "sendMultipartSms failed : " + e);
            return false;
        }
    }

    private static SmsManager getSmsManager(Context context, int simSlot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(simSlot);
                if (info != null) {
                    return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
                }
            } catch (SecurityException e) {
                CLog.debug(TAG, "no access to the subscriptions : " + e);
            }
        }
        return SmsManager.getDefault();
    }
}
