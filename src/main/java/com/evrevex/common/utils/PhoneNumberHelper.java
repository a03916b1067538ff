package com.evrevex.common.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberHelper extends PhoneNumberUtils {

    /**
     * Checks if a string is a valid phone number.
     *
     * @param number to be checked.
     * @return true if the argument is a valid phone number and false otherwise.
     */
    public static boolean isPhoneNumber(final String number) {
        return Patterns.PHONE.matcher(number).matches();
    }

    /**
     * Removes non-phone-number characters from a phone number.
     *
     * @param number to be formatted.
     * @return the number without whitespace, and without separators if it looks like a phone number.
     */
    public static String normalizePhoneNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            number = number.replaceAll("\\s+", "");
            if (number.matches("^\\+?[\\/.()-]*([0-9][\\/.()-]*){8,}$")) {
                number = PhoneNumberUtils.stripSeparators(number);
            }
        }
        return number;
    }

    /**
     * Formats a phone number into E164 format.
     *
     * @param number   The phone number to format.
     * @param iso1Code The country to base the formatting rules.
     * @return The formatted phone number, or the number without whitespace and separators if it can't be formatted.
     */
    public static String formatToE164(String number, String iso1Code) {
        if (!TextUtils.isEmpty(number)) {
            number = number.replaceAll("\\s+", "");
            if (number.matches("^\\+?[\\/.()-]*([0-9][\\/.()-]*){8,}$")) {
                number = PhoneNumberUtils.stripSeparators(number);
                if (!number.startsWith("+")) {
                    String numberToParse = number.startsWith("00") ? number.replaceFirst("^00", "+") : number;
                    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    String e164Number;
                    try {
                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(numberToParse, iso1Code);
                        if (phoneUtil.isValidNumber(phoneNumber)){
                            e164Number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                        } else {
                            return number;
                        }
                    } catch (NumberParseException e) {
                        return number;
                    }
                    if (!e164Number.matches(".*[A-Z].*")) {
                        number = e164Number;
                    }
                }
            }
        }
        return number;
    }

    /**
     * Compare two phone numbers for loose equality (one could be E164 and the other not for example)
     */
    public static boolean phoneNumbersMatch(final String firstPhoneNumber, final String secondPhoneNumber) {
        return compare(firstPhoneNumber, secondPhoneNumber);
    }
}
