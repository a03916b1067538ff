package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    // a text left in the box when the thread is closed is there again when it is opened
    @Test
    public void draftLeftInTheBoxComesBack() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", 1700000000000L, 1, false);
        Intent open = ThreadScreenTest.openFromHome().getIntent();

        ActivityController<RChatThreadActivity> first = Robolectric.buildActivity(RChatThreadActivity.class, open).setup();
        Host.settle();
        ((EditText) first.get().findViewById(R.id.chatThreadInput)).setText("Half-written reply");
        first.pause().stop().destroy();
        Host.settle();

        RChatThreadActivity again = Robolectric.buildActivity(RChatThreadActivity.class, open).setup().get();
        Host.settle();
        assertEquals("Half-written reply", ((EditText) again.findViewById(R.id.chatThreadInput)).getText().toString());
    }
}
