package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.library.chathistory.entities.ThreadStatus;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadBlockTest {

    // the thread's menu blocks the sender and marks it as spam (the mute list)
    @Test
    public void senderIsBlockedAndMarkedSpamFromTheThread() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", 1700000000000L, 1, false);
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();

        shadowOf(thread).clickMenuItem(R.id.action_block);
        Host.settle();
        shadowOf(thread).clickMenuItem(R.id.action_spam);
        Host.settle();

        List<ThreadStatus> blocked = MessageStore.getBlockedList(0);
        List<ThreadStatus> muted = MessageStore.getBlockedList(1);
        assertEquals(1, blocked.size());
        assertTrue(blocked.get(0).address.endsWith("9876543210"));
        assertEquals(1, muted.size());
        assertTrue(muted.get(0).address.endsWith("9876543210"));
    }
}
