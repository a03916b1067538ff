package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.chathistory.entities.Message;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.ConversationListFragment;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThreadScreenTest {

    // a conversation opened from the home list shows its messages in order, with a date header per day
    @Test
    public void conversationOpensWithItsMessagesInOrder() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", 1700000000000L, 1, false);
        HostSmsProvider.addSms("+919876543210", "Yes, at the station", 1700000600000L, 2, true);
        HostSmsProvider.addSms("+919876543210", "Running late", System.currentTimeMillis() - 86400000L, 1, false); // yesterday
        Host.makeDefaultSmsAppWithSim();
        RChatThreadActivity thread = openFromHome();

        StringBuilder bodies = new StringBuilder();
        int dateHeaders = 0;
        for (int i = 0; i < thread.messages.size(); i++) {
            Message message = thread.messages.get(i);
            if (message.getBody() != null) {
                bodies.append(message.getBody()).append('|');
            }
            if (message.dateVisible) {
                dateHeaders++;
            }
        }
        assertEquals("Are we still meeting at six?|Yes, at the station|Running late|", bodies.toString());
        assertTrue(dateHeaders >= 2);

        // a message sent today gets its own "Today" header
        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText("On my way");
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView header = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_chat_date_indicator);
        assertEquals("Today", header.getVisibility() == View.VISIBLE ? header.getText().toString() : null);
    }

    // the user taps the MAIN tab's first conversation on the home screen
    static RChatThreadActivity openFromHome() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();

        RecyclerView list = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ConversationListFragment && "MAIN".equals(((ConversationListFragment) tab).getTagType())) {
                list = (RecyclerView) tab.getView();
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(home).getNextStartedActivity();
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, open).setup().get();
        Host.runStartedServices();

        return thread;
    }
}
