package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.evrevex.contact.ContactPickerActivity;
import com.evrevex.host.Host;
import com.evrevex.host.HostContactsProvider;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {

    // a message forwarded from its thread to a contact picked from the list is sent to that contact
    @Test
    public void forwardedMessageIsSentToThePickedContact() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        HostContactsProvider.install();
        HostContactsProvider.putContact(1, "Asha Rao", "+91 98111 11111");
        HostSmsProvider.addSms("+919876543210", "The gate code is 4521", 1700000000000L, 1, false);
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();
        RecyclerView messages = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 480, 800);
        messages.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        thread.adapter.actionModeCallback.onActionItemClicked(thread.adapter.actionMode, new RoboMenuItem(R.id.action_forward));

        Intent forward = shadowOf(thread).getNextStartedActivity();
        assertEquals("com.evrevex.forward.message", forward.getAction());
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, forward).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.contactList);
        contacts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        contacts.layout(0, 0, 480, 800);
        contacts.getChildAt(0).findViewById(R.id.rootView).performClick();
        Robolectric.buildActivity(RChatThreadActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        Host.runStartedServices();

        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        assertEquals("+919811111111", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("The gate code is 4521", sms.getLastSentTextMessageParams().getText());
    }
}
