package com.evrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.apps.config.Config;
import com.android.library.http.executor.ExecutorHolder;
import com.evrevex.common.utils.CountryDetector;
import com.evrevex.common.utils.Prefs;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    // the app starts with its settings, its pools and the push SDK (whose state exists once its init has read the manifest's app id)
    @Test
    public void appStartsWithItsSettingsAndPools() {
        assertSame(RuntimeEnvironment.getApplication(), Global.getInstance());
        assertNotNull(ExecutorHolder.executor);
        assertEquals("http://127.0.0.1:8089/cgroups/", Config.getInstance(Global.getInstance()).get("message.commercialGroupUrl"));
        assertNotNull(OneSignal.getPermissionSubscriptionState());
    }

    // the country is written once and read as the region of phone numbers under other names
    @Test
    public void countryWrittenOnceIsReadAsRegion() {
        TelephonyManager telephonyManager = (TelephonyManager) Global.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephonyManager).setNetworkCountryIso("in");
        CountryDetector.detectAndStoreCountry();
        assertEquals("IN", Prefs.getDefaultRegion());
        assertEquals("IN", Prefs.getSIMCountryIso());
        assertEquals("IN", Prefs.getCountryCode());
    }
}
