package com.android.cardlibrary.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.apps.config.Config;
import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.evrevex.Global;
import com.evrevex.host.Host;
import com.evrevex.notification.TakeNumberAsInputActivity;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CardConfigRefreshTest {

    private static final String PARSERS = "{\"version\":\"2\",\"parser\":[{\"cat_id\":\"1\",\"bId\":\"1\",\"senders\":[\"+919800000009\"],"
            + "\"filters\":[{\"id\":\"9\",\"regex\":\"(?i)your order (\\\\w+) is out for delivery\",\"XmlId\":\"1\","
            + "\"Htext\":[\"&h1_Delivery_\"],\"Btext\":[\"&b1_Order $1_\"],\"SHtext\":[\"&h1_Delivery_\",\"&b2_Order $1 today_\"],"
            + "\"TTL\":\"3600\",\"TTRInMin\":\"-1\",\"cta\":[]}]},"
            // a bill parser that takes the amount and due date, no number
            + "{\"cat_id\":\"1\",\"bId\":\"1\",\"senders\":[\"POWERCO\"],\"filters\":[{\"id\":\"10\",\"regex\":\"(?i)bill of rs\\\\.? ([\\\\d,.]+) is due on (\\\\d{2}/\\\\d{2}/\\\\d{4})\","
            + "\"XmlId\":\"2\",\"Htext\":[\"&h1_Bill Payment_\"],\"Btext\":[\"&b1_Rs. $1_\"],\"SHtext\":[\"&h1_Bill Payment_\",\"&b2_Rs. $1 due on $2_\"],"
            + "\"TTL\":\"86400\",\"TTRInMin\":\"-1\",\"cta\":[\"2\"]}]}]}";

    // the config alarm fetches the server's settings; a newer parsers version there downloads its parsers, which make cards of SMS they match;
    // Pay on a downloaded bill card without a number asks for it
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

        // its bill card has no number: Pay opens the bill payment with the amount, which asks for the number
        Host.deliverSms("AD-POWERCO", "Your bill of Rs. 840.50 is due on 20/01/2031. Pay online.");
        Host.await(() -> DatabaseHelper.getInstance(app).getCards().size() == 2);
        BaseCardModel bill = DatabaseHelper.getInstance(app).getCards().get(1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(bill.getCardId()).bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.card_action_icon).performClick();
        Host.settle();
        TakeNumberAsInputActivity payment = Robolectric.buildActivity(TakeNumberAsInputActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(payment.getString(R.string.take_number_bill_amount, "840.50"), ((TextView) payment.findViewById(R.id.billAmountTv)).getText().toString());
        assertEquals("", ((EditText) payment.findViewById(R.id.billNumberEt)).getText().toString());
        payment.findViewById(R.id.payBillBtn).performClick();
        assertEquals(payment.getString(R.string.take_number_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) payment.findViewById(R.id.billNumberEt)).setText("9812345678");
        payment.findViewById(R.id.payBillBtn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.paytmContainer));
    }
}
