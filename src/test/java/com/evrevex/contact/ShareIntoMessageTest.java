package com.evrevex.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevex.host.Host;
import com.evrevex.host.HostContactsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoMessageTest {

    // text shared from another app opens the contact picker; the picked contact's new message holds it and sends it
    @Test
    public void sharedTextIsSentToThePickedContact() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        HostContactsProvider.install();
        HostContactsProvider.putContact(1, "Asha Rao", "+91 98111 11111");
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Host.runStartedServices();

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/menu");
        share.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.getComponentName());
        assertEquals(ContactPickerActivity.class.getName(), share.getComponent().getClassName());
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, share).setup().get();
        ComposeMessageTest.layOut((ListView) picker.findViewById(R.id.contactList)).getChildAt(0).findViewById(R.id.rootView).performClick();
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        Host.runStartedServices();

        EditText input = (EditText) thread.findViewById(R.id.chatThreadInput);
        assertEquals("https://example.org/menu", input.getText().toString());
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        assertEquals("+919811111111", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("https://example.org/menu", sms.getLastSentTextMessageParams().getText());
    }
}
