package com.evrevex.common.utils;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.common.services.ReFormatContactsService;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

public final class DetectCountryTask extends PriorityTask {

    public DetectCountryTask(Priority priority) {
        super(priority);
    }

    public final void run() {
        CLog.debug("countryDebug", "starting iso fetching in background thread");
        String existingCountry = Prefs.getCountryIso();
        CountryDetector.detectAndStoreCountry();
        String newCountry = Prefs.getCountryIso();
        try {
            if (!existingCountry.equals(newCountry)) {
                ReFormatContactsService.start(Global.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
