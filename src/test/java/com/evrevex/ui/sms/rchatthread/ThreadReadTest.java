package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadReadTest {

    // an SMS arriving in the open thread is read there: read = 1 is written back into the device's SMS provider
    @Test
    public void readingAThreadMarksItReadInTheProvider() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", System.currentTimeMillis() - 60000, 1, true);
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();

        Host.deliverSms("+919876543210", "Running late");
        Host.settle();

        assertEquals("Running late", thread.messages.get(thread.messages.size() - 1).getBody());
        try (Cursor sms = thread.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"read"}, "body = ?", new String[]{"Running late"}, null)) {
            sms.moveToFirst();
            assertEquals(1, sms.getInt(0));
        }

        // a reply sent in the thread keeps it read: home, opened again from the launcher, counts no unread thread
        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText("No problem");
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.settle();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tabBadge).getVisibility());
    }
}
