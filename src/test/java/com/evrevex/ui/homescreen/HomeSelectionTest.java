package com.evrevex.ui.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.chathistory.entities.ThreadStatus;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class HomeSelectionTest {

    private HomeScreenActivity activity;

    // threads picked with a long press are marked read, blocked, muted and deleted from the action mode
    @Test
    public void selectedThreadsAreMarkedReadBlockedMutedAndDeleted() throws Exception {
        Host.setUpDevice();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        long now = System.currentTimeMillis();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", now - 3600000, 1, false);
        HostSmsProvider.addSms("VM-HDFCBK", "Your a/c XX1234 is debited with Rs 500.00", now - 7200000, 1, false);
        HostSmsProvider.addSms("AD-SHOPIN", "Big winter sale: 50% off on all shoes", now - 9000000, 1, false);
        activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();

        act(0, R.id.action_mark_read);
        assertEquals(View.GONE, activity.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabBadge).getVisibility());
        try (Cursor unread = activity.getContentResolver().query(Uri.parse("content://sms/"), null, "read = 0 AND address = '+919876543210'", null, null)) {
            assertEquals(0, unread.getCount());
        }

        act(1, R.id.action_block);
        assertTrue(listed(MessageStore.getBlockedList(0), "VM-HDFCBK"));
        act(2, R.id.action_mute);
        assertTrue(listed(MessageStore.getBlockedList(1), "AD-SHOPIN"));

        act(0, R.id.action_delete);
        assertEquals(0, tab(0).adapter.getItemCount());
        try (Cursor left = activity.getContentResolver().query(Uri.parse("content://sms/"), null, "address = '+919876543210'", null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    private ConversationListFragment tab(int index) {
        return (ConversationListFragment) activity.pagerAdapter.getItem(index);
    }

    // long-presses the first thread of the tab, then picks the action mode's item
    private void act(int tabIndex, int action) throws Exception {
        ConversationListFragment fragment = tab(tabIndex);
        RecyclerView list = (RecyclerView) fragment.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        Host.settle();
        fragment.adapter.selection.actionMode.getMenu().performIdentifierAction(action, 0);
        Host.settle();
    }

    private static boolean listed(java.util.List<ThreadStatus> entries, String address) {
        for (ThreadStatus entry : entries) {
            if (entry.address != null && entry.address.contains(address.substring(3))) {
                return true;
            }
        }
        return false;
    }
}
