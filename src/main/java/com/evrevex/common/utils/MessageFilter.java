package com.evrevex.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Tells senders that can be a person (a full phone number) from business senders
 * (alphanumeric sender ids and short codes), which the classifier never puts in MAIN.
 */
public final class MessageFilter {

    private static String region;

    /**
     * Reads once the country the device's numbers are dialled from.
     */
    public static synchronized void init(Context context) {
        if (region != null) {
            return;
        }
        String country = null;
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        region = country.toUpperCase(Locale.US);
    }

    /**
     * @return true if the sender is a phone number long enough to belong to a person
     */
    public static boolean isWhitelisted(String sender) {
        if (sender == null || !sender.trim().matches("\\+?[0-9 ()./-]+")) {
            return false;
        }
        return PhoneNumberUtil.getInstance().isPossibleNumber(sender.trim(), region == null ? "ZZ" : region);
    }
}
