package com.evrevex.common.utils;

import android.os.Build;

public final class Constants {

    // words that mark an SMS from a known sender as a notification (OTP, bank, travel, orders)
    public static final String keywordRegex = "\\b(otp|one time password|verification code|debited|credited|a/c|acct|balance|txn|transaction|pnr|booking|booked|order|shipped|delivered|due date|bill)\\b";

    public static final int sdkVersion = Build.VERSION.SDK_INT;

    // how often the config alarm fires (DAILY, WEEKLY, MONTHLY), from Config "message.updateFrequency"
    public static String updateFrequency;

    public enum SelectedSimOption {
    }
}
