package com.android.cardlibrary.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.evrevex.Global;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class BillCardTest {

    // a bill SMS becomes a card; its alarm takes the notification away when the card expires and brings it back a day before the due date
    @Test
    public void billSmsBecomesACardWithAReminderBeforeItsDueDate() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Global app = Global.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Host.deliverSms("AD-BILLER", "Your bill of Rs. 1,250.00 is generated. Amount due on 25/12/2030. Pay now to avoid late fee.");
        Host.await(() -> DatabaseHelper.getInstance(app).getCards().size() == 1 && cardAlarm(alarms) != null);
        BaseCardModel card = DatabaseHelper.getInstance(app).getCards().get(0);
        assertTrue(card.getBodyText().toString().contains("1,250.00"));
        assertNotNull(shadowOf(notifications).getNotification(card.getCardId()));

        ScheduledAlarm expiry = cardAlarm(alarms);
        assertEquals(card.getCardId(), shadowOf(expiry.operation).getSavedIntent().getIntExtra("cardId", -1));
        assertTrue(Math.abs(expiry.getTriggerAtMs() - (System.currentTimeMillis() + 86400000L)) < 60000);
        shadowOf(alarms).fireAlarm(expiry);
        Host.settle();
        assertNull(shadowOf(notifications).getNotification(card.getCardId()));

        ScheduledAlarm reminder = cardAlarm(alarms);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("25/12/2030").getTime() - 1440L * 60000, reminder.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(reminder);
        Host.settle();
        assertNotNull(shadowOf(notifications).getNotification(card.getCardId()));
    }

    private static ScheduledAlarm cardAlarm(AlarmManager alarms) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("cardId")) {
                return alarm;
            }
        }
        return null;
    }
}
