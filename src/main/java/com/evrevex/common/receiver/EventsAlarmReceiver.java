package com.evrevex.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.cardlibrary.cards.CardLib;
import com.evrevex.common.utils.UtilFunctions;

/**
 * Receives the alarms that UtilFunctions.scheduleAlarm sets (extra NeonMessageAlarmType): the one for
 * the config download fetches the newest config. The config callback registered by
 * UtilFunctions.initConfigAlarms then sets the alarm again for the new "message.updateJsonFrequency".
 * Alarms don't survive a reboot: on BOOT_COMPLETED they are set again.
 */
public class EventsAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            UtilFunctions.setAlarmOnBoot(context, "setAlarmForJsonDownload");
            CardLib.onBoot(context);
            return;
        }
        if (!"AlarmTypeNeonMessage".equals(intent.getStringExtra("NeonMessageAlarmType"))) {
            return;
        }
        final String alarmFrom = intent.getStringExtra("NeonMessageAlarmFrom");
        CLog.debug("ReosMessageEventsTag", "alarm received : " + alarmFrom);
        if ("setAlarmForJsonDownload".equals(alarmFrom)) {
            Config.getInstance(context).updateConfigNow(context);
        }
    }
}
