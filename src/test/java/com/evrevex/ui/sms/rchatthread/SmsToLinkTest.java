package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevex.host.Host;
import com.evrevex.host.HostContactsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsToLinkTest {

    // an smsto: link with a body, from another app, opens the contact's new message holding the body, which is sent
    @Test
    public void smsToLinkOpensANewMessageWithItsBody() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        HostContactsProvider.install();
        HostContactsProvider.putContact(1, "Asha Rao", "+91 98111 11111");
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Host.runStartedServices();

        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+919811111111")).putExtra("sms_body", "Running late, start without me");
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, link).setup().get();
        Host.runStartedServices();

        assertEquals("Asha Rao", ((TextView) thread.findViewById(R.id.title)).getText().toString());
        EditText input = (EditText) thread.findViewById(R.id.chatThreadInput);
        assertEquals("Running late, start without me", input.getText().toString());
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        assertEquals("+919811111111", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Running late, start without me", sms.getLastSentTextMessageParams().getText());
    }

    // a link whose number holds a broken %-escape opens an empty new message instead of crashing the screen
    @Test
    public void linkWithABrokenEscapeOpensAnEmptyMessage() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:%zz9811111111"));
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, link).setup().get();
        Host.settle();

        assertFalse(thread.isFinishing());
        assertEquals(0, thread.messages.size());
    }
}
