package com.android.cardlibrary.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.evrevex.Global;
import com.evrevex.host.Host;
import com.evrevex.notification.TakeNumberAsInputActivity;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class BillCardTest {

    // a bill SMS becomes a card; its alarm takes the notification away when the card expires and brings it back a day before the due date;
    // its Pay opens the app's bill payment with the amount and number, which refuses an empty number and takes one to the recharge choice
    @Test
    public void billSmsBecomesACardWithAReminderBeforeItsDueDate() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Global app = Global.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Host.deliverSms("AD-BILLER", "Your bill of Rs. 1,250.00 is generated. Amount due on 25/12/2030 for mobile 9812345678. Pay now to avoid late fee.");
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

        shadowOf(notifications).getNotification(card.getCardId()).bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.card_action_icon).performClick();
        Host.settle();
        TakeNumberAsInputActivity payment = Robolectric.buildActivity(TakeNumberAsInputActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(payment.getString(R.string.take_number_bill_amount, "1,250.00"), ((TextView) payment.findViewById(R.id.billAmountTv)).getText().toString());
        EditText number = (EditText) payment.findViewById(R.id.billNumberEt);
        assertEquals("9812345678", number.getText().toString());
        number.setText("");
        payment.findViewById(R.id.payBillBtn).performClick();
        assertEquals(payment.getString(R.string.take_number_empty), ShadowToast.getTextOfLatestToast());
        number.setText("9812345678");
        payment.findViewById(R.id.payBillBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.paytmContainer));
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
