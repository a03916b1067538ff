package com.evrevex.communication.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.evrevex.Global;
import com.evrevex.host.Host;
import com.evrevex.notification.quickreply.PopUpReplyActivity;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyPopupTest {

    // the quick-reply popup (the reply screen before Android N) sends the typed reply by SMS
    @Test
    public void popupSendsTheReply() throws Exception {
        Host.setUpDevice();
        Context app = Global.getInstance();
        Host.makeDefaultSmsAppWithSim();
        Host.deliverSms("+919812345678", "Dinner at eight tonight");

        // the reply action's extras, opened in the popup as the pre-N notification does
        Intent reply = null;
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (posted.actions != null) {
                reply = new Intent(shadowOf(posted.actions[0].actionIntent).getSavedIntent());
            }
        }
        reply.setClass(app, PopUpReplyActivity.class).setAction(Intent.ACTION_MAIN);
        PopUpReplyActivity popup = Robolectric.buildActivity(PopUpReplyActivity.class, reply).setup().get();
        Host.settle();
        ((EditText) popup.findViewById(R.id.messageEdit)).setText("See you there");
        popup.findViewById(R.id.chatSendButton).performClick();
        Host.settle();

        assertEquals("See you there", shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams().getText());
    }
}
