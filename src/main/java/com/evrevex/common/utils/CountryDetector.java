/*
 * Determines the device's country ISO code and saves it through Prefs.setCountryIso. Sources are
 * tried in order: the platform country detector service through reflection, then the mobile
 * network, then the SIM, then the default locale. Each stage runs only when the one before yields
 * null, an empty string or an exception.
 */
package com.evrevex.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;

import java.lang.reflect.Method;
import java.util.Locale;

public final class CountryDetector {

    public static void detectAndStoreCountry() {
        String countryIso = getCountryFromDetector();
        // Null here covers both an absent service and a detector that reported no ISO. The
        // fallback chain does not return null, so the value stored is never null.
        if (countryIso != null) {
            Prefs.setCountryIso(countryIso);
        } else {
            String networkCountryIso = fetchCarrierIso();
            Prefs.setCountryIso(networkCountryIso);
            CLog.debug("countryDebug", "result iso from fallback is " + networkCountryIso);
        }
    }

    /**
     * An exception anywhere, including a null TelephonyManager, skips straight to the locale
     * country. That country can itself be empty, for example when the default locale was built
     * from a language code only, as LanguageManager.setLanguage does.
     */
    private static String fetchCarrierIso() {
        String countryIso;
        try {
            TelephonyManager tm = (TelephonyManager) Global.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            CLog.debug("countryDebug", "fetching iso from mobileNetwork");
            countryIso = tm.getNetworkCountryIso();
            // TextUtils.isEmpty treats null and "" alike, so a network ISO of either kind falls
            // through to the SIM.
            if (TextUtils.isEmpty(countryIso)) {
                CLog.debug("countryDebug", "mobile netwrk returned null iso ");
                TelephonyManager tm1 = (TelephonyManager) Global.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                CLog.debug("countryDebug", "fetching iso from mobile sim");
                String simCountryIso = tm1.getSimCountryIso();
                countryIso = simCountryIso;
                if (TextUtils.isEmpty(simCountryIso)) {
                    CLog.debug("countryDebug", " sim net also returned null,fallback to locale");
                    countryIso = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            CLog.debug("countryDebug", "exception in get iso fallback, fallback to locale " + e);
            countryIso = Locale.getDefault().getCountry();
        }
        return countryIso;
    }

    // Reads the country through the hidden CountryDetector service via reflection
    private static String getCountryFromDetector() {
        try {
            CLog.debug("countryDebug", "country detection initiated");
            Object countryDetectorObject = Global.getInstance().getSystemService("country_detector");
            if (countryDetectorObject != null) {
                CLog.debug("countryDebug", " CountryDetector OBJECT RETURNED  IS NOT NULL ,YIPPE!!");
                // getDeclaredMethod finds only methods declared on the runtime class, not
                // inherited ones; a missing method throws and ends in the null return.
                Method countryMethod = countryDetectorObject.getClass().getDeclaredMethod("detectCountry");
                Object countryObject = countryMethod.invoke(countryDetectorObject);
                if (countryObject != null) {
                    CLog.debug("countryDebug", "country object returned is not null too, we are going smooth like a smoothie!!");
                    Method getCountryIso = countryObject.getClass().getDeclaredMethod("getCountryIso");
                    final String iso = (String) getCountryIso.invoke(countryObject);
                    CLog.debug("countryDebug", "REPORTING!!** somewhow we managed to pull out iso from android hidden api, that was close!! iso we got is-> " + iso);
                    return iso;
                }
            }
        } catch (Exception e) {
            CLog.debug("countryDebug", "Exception in getting iso from hidden api " + e);
        }
        return null;
    }
}
