package com.evrevex.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.library.deviceData.utils.TelephonyInfo;
import com.evrevex.Global;

/**
 * State of the SIM slots, read when first asked for and again on refresh().
 * Unlike deviceData's TelephonyInfo (read once, per-slot state kept package-private) it can be refreshed
 * when an SMS arrives; it reuses TelephonyInfo.isDualSim.
 */
public final class TelephonyInfoNew {

    private static TelephonyInfoNew instance;

    private boolean sim1Ready;
    private boolean sim2Ready;
    private boolean dualSim;

    private TelephonyInfoNew() {
    }

    public static synchronized TelephonyInfoNew getInstance() {
        if (instance == null) {
            instance = new TelephonyInfoNew();
            instance.readSimState();
        }
        return instance;
    }

    /**
     * Reads the SIM state again (a SIM may have been inserted or removed).
     */
    public static synchronized void refresh() {
        if (instance == null) {
            instance = new TelephonyInfoNew();
        }
        instance.readSimState();
    }

    private void readSimState() {
        final Context context = Global.getInstance();
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        dualSim = TelephonyInfo.isDualSim(context);
        sim1Ready = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        sim2Ready = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sim1Ready = telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
            sim2Ready = dualSim && telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && dualSim) {
            try {
                final SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                sim1Ready = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0) != null;
                sim2Ready = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1) != null;
            } catch (SecurityException e) {
                // no READ_PHONE_STATE: keep the default state of the first slot
            }
        }
    }

    public boolean isSim1Ready() {
        return sim1Ready;
    }

    public boolean isSim2Ready() {
        return sim2Ready;
    }

    /**
     * @return true if a SIM in either slot can send
     */
    public boolean isSimReady() {
        return sim1Ready || sim2Ready;
    }

    public boolean isDualSim() {
        return dualSim;
    }
}
