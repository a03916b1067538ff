package com.android.cardlibrary.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.android.apps.config.Config;
import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.evrevex.Global;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CardConfigRefreshTest {

    private static final String PARSERS = "{\"version\":\"2\",\"parser\":[{\"cat_id\":\"1\",\"bId\":\"1\",\"senders\":[\"+919800000009\"],"
            + "\"filters\":[{\"id\":\"9\",\"regex\":\"(?i)your order (\\\\w+) is out for delivery\",\"XmlId\":\"1\","
            + "\"Htext\":[\"&h1_Delivery_\"],\"Btext\":[\"&b1_Order $1_\"],\"SHtext\":[\"&h1_Delivery_\",\"&b2_Order $1 today_\"],"
            + "\"TTL\":\"3600\",\"TTRInMin\":\"-1\",\"cta\":[]}]}]}";

    // the config alarm fetches the server's settings; a newer parsers version there downloads its parsers, which make cards of SMS they match
    @Test
    public void configAlarmFetchesSettingsAndNewParsers() throws Exception {
        ReplacementServer server = Host.startServer();
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Global app = Global.getInstance();
        server.cardFiles.put("parsers.json", PARSERS);
        server.config.addProperty("smsCardLib.parsers", "2");
        Host.deliverSms("+919800000009", "Your order AB1234 is out for delivery today");
        assertTrue(DatabaseHelper.getInstance(app).getCards().isEmpty());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("setAlarmForJsonDownload".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("NeonMessageAlarmFrom"))) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        Host.await(() -> app.getSharedPreferences("parserInfo", 0).getInt("version_parsers.json", 1) == 2);
        assertEquals("2", Config.getInstance(app).get("smsCardLib.parsers"));

        Host.deliverSms("+919800000009", "Your order AB1234 is out for delivery today");
        Host.await(() -> DatabaseHelper.getInstance(app).getCards().size() == 1);
        assertTrue(DatabaseHelper.getInstance(app).getCards().get(0).getBodyText().toString().contains("AB1234"));
    }
}
