package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.StarredMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StarredMessagesTest {

    // a message starred in its thread is in the starred list, which opens the thread at it
    @Test
    public void starredMessageIsListedAndOpensItsThread() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Meet me at gate 4", 1700000000000L, 1, false);
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();
        String id = thread.messages.get(0).getSmsId();
        RecyclerView messages = layOut((RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView));
        messages.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        thread.adapter.actionModeCallback.onActionItemClicked(thread.adapter.actionMode, new RoboMenuItem(R.id.action_star));
        Host.settle();

        StarredMessageActivity starred = Robolectric.buildActivity(StarredMessageActivity.class).setup().get();
        RecyclerView list = layOut((RecyclerView) starred.findViewById(R.id.recyclerView));
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Host.settle();
        Intent open = shadowOf(starred).getNextStartedActivity();
        assertEquals(RChatThreadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("key_sms_id"));
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
