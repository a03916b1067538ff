package com.android.library.deviceData.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

// Per-SIM-slot values: device ids (IMEI), MCC and MNC, and the slot count
public final class SubscriptionInfo2 {

    public static int getSimCount(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return Build.VERSION.SDK_INT >= 23 ? telephonyManager.getPhoneCount() : 1;
    }

    public static List<String> getDeviceIds(Context context) {
        List<String> ids = new ArrayList<>();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            for (int slot = 0; slot < getSimCount(context); slot++) {
                String id = Build.VERSION.SDK_INT >= 26 ? telephonyManager.getImei(slot) : telephonyManager.getDeviceId();
                if (id != null) {
                    ids.add(id);
                }
            }
        } catch (SecurityException e) {
            // no READ_PHONE_STATE: no ids
        }
        return ids;
    }

    public static String getMccForSlot(Context context, int slot) {
        SubscriptionInfo info = getInfo(context, slot);
        return info == null ? "-2" : String.valueOf(info.getMcc());
    }

    public static String getMncForSlot(Context context, int slot) {
        SubscriptionInfo info = getInfo(context, slot);
        return info == null ? "-2" : String.valueOf(info.getMnc());
    }

    private static SubscriptionInfo getInfo(Context context, int slot) {
        try {
            return SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (SecurityException e) {
            return null;
        }
    }
}
