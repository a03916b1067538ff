// Stand-in for Digits (com.digits.sdk.android:digits): not served here; only the members this app calls.
package com.digits.sdk.android;

/**
 * Holds the signed-in session. There is no SMS code step here: the phone number that a
 * user would type is given by {@link #setPhoneNumber(String)} (stand-in only).
 */
public class Digits {

    private static String phoneNumber;
    private static DigitsSession activeSession;

    private Digits() {
    }

    /** Stand-in only: the phone number the next sign-in uses. */
    public static synchronized void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    static synchronized String getPhoneNumber() {
        return phoneNumber;
    }

    static synchronized void setActiveSession(DigitsSession session) {
        activeSession = session;
    }

    public static synchronized DigitsSession getActiveSession() {
        return activeSession;
    }

    public static synchronized void logout() {
        activeSession = null;
    }
}
