package com.evrevex.ui.homescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.contact.ContactPickerActivity;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private HomeScreenActivity activity;

    @Before
    public void startWithDeviceSms() throws Exception {
        Host.setUpDevice();
        // the app's database singleton outlives a test in this JVM: each test starts with a new install's
        ChatHistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        ChatHistoryDatabase.contextRef.get().deleteDatabase("chatHistory");
        long now = System.currentTimeMillis();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", now - 3600000, 1, false);
        HostSmsProvider.addSms("+919876543210", "Call me when you land", now - 3000000, 1, false);
        HostSmsProvider.addSms("VM-HDFCBK", "Your a/c XX1234 is debited with Rs 500.00", now - 7200000, 1, false);
        HostSmsProvider.addSms("AD-SHOPIN", "Big winter sale: 50% off on all shoes", now - 9000000, 1, true);
        activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();
    }

    // the device's SMS are imported and sorted into MAIN / NOTIFICATION / PROMO, each tab with its unread count
    @Test
    public void importedConversationsLandInTheirTabsWithUnreadCounts() {
        String[] badges = {"1", "1", null}; // conversations with unread messages
        for (int tab = 0; tab < 3; tab++) {
            ConversationListFragment fragment = (ConversationListFragment) activity.pagerAdapter.getItem(tab);
            assertEquals(1, fragment.adapter.getItemCount());
            TextView badge = (TextView) activity.tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.tabBadge);
            assertEquals(badges[tab], badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null);
        }
    }

    @Test
    public void composeButtonOpensTheContactPicker() {
        activity.composeButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactPickerActivity.class.getName(), started.getComponent().getClassName());
    }

    // three SMS sent in a row in a thread opened from home: back on home, its row shows the last one and its time
    @Test
    public void threadRowShowsTheLastOfThreeSentSms() throws Exception {
        Host.makeDefaultSmsAppWithSim();
        mainList().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Host.runStartedServices();
        for (String text : new String[]{"On my way", "Stuck in traffic", "Five minutes away"}) {
            ((EditText) thread.findViewById(R.id.chatThreadInput)).setText(text);
            thread.findViewById(R.id.chatThreadSendButton).performClick();
            Host.settle();
        }
        thread.finish();
        ConversationAdapter.ConversationViewHolder row = (ConversationAdapter.ConversationViewHolder) mainList().findViewHolderForAdapterPosition(0);
        assertEquals("Five minutes away", row.messagePreview.getText().toString());
        try (Cursor sent = activity.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"date"}, "body = 'Five minutes away'", null, null)) {
            sent.moveToFirst();
            assertEquals(UtilFunctions.formatRelativeDate(sent.getLong(0)), row.messageTime.getText().toString());
        }
    }

    // SMS from a listed sender and from a new one arrive while home shows MAIN: both rows go to the top, the badge counts them
    @Test
    public void arrivingSmsShowAtTheTopOfTheOpenTab() throws Exception {
        Host.makeDefaultSmsAppWithSim();
        Host.deliverSms("+919876543210", "Landed, taking a cab");
        Host.deliverSms("+919812345678", "Dinner at eight tonight");
        RecyclerView list = mainList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dinner at eight tonight", ((ConversationAdapter.ConversationViewHolder) list.findViewHolderForAdapterPosition(0)).messagePreview.getText().toString());
        assertEquals("Landed, taking a cab", ((ConversationAdapter.ConversationViewHolder) list.findViewHolderForAdapterPosition(1)).messagePreview.getText().toString());
        assertEquals("2", ((TextView) activity.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabBadge)).getText().toString());
    }

    // the MAIN tab's list, laid out as on a phone screen
    private RecyclerView mainList() {
        RecyclerView list = (RecyclerView) ((ConversationListFragment) activity.pagerAdapter.getItem(0)).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
