package com.evrevex.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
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
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class ComposeDualSimTest {

    // on a phone with two SIMs, a new message to one picked phone contact (not a chat user) goes out through a SIM
    @Test
    public void messageToOnePickedContactIsSentOnATwoSimPhone() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        HostContactsProvider.install();
        HostContactsProvider.putContact(1, "Asha Rao", "+91 98111 11111");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();

        home.findViewById(R.id.composeFab).performClick();
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ComposeMessageTest.layOut((ListView) picker.findViewById(R.id.contactList)).getChildAt(0).findViewById(R.id.rootView).performClick();
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        Host.runStartedServices();
        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText("Dinner at eight?");
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();

        assertEquals("+919811111111", shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams().getDestinationAddress());
    }
}
