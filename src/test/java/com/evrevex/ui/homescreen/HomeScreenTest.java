package com.evrevex.ui.homescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrevex.contact.ContactPickerActivity;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private HomeScreenActivity activity;

    @Before
    public void startWithDeviceSms() throws Exception {
        Host.setUpDevice();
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
}
