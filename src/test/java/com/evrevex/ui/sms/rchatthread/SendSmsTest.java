package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    // a text typed in the thread goes out through the SIM's SmsManager and is kept in the SMS provider and the thread
    @Test
    public void typedSmsIsSentStoredAndShown() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", 1700000000000L, 1, false);
        Host.makeDefaultSmsAppWithSim();
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();

        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText("On my way");
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();

        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        assertEquals("+919876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", sms.getLastSentTextMessageParams().getText());
        try (Cursor sent = thread.getContentResolver().query(Uri.parse("content://sms/"), null, "body = ?", new String[]{"On my way"}, null)) {
            assertEquals(1, sent.getCount());
        }
        assertEquals("On my way", thread.messages.get(thread.messages.size() - 1).getBody());
    }

    // an empty box sends nothing; a text longer than one SMS goes out in parts
    @Test
    public void emptyTextIsRefusedAndLongTextGoesInParts() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", 1700000000000L, 1, false);
        Host.makeDefaultSmsAppWithSim();
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));

        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        assertNull(sms.getLastSentTextMessageParams());
        assertNull(sms.getLastSentMultipartTextMessageParams());

        String longText = new String(new char[200]).replace('\0', 'a');
        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText(longText);
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size());
    }
}
