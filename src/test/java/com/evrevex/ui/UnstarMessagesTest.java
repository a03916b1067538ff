package com.evrevex.ui;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.StarredMessage;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class UnstarMessagesTest {

    // a starred message unstarred from the starred list leaves the list, which shows its empty view
    @Test
    public void unstarredMessageLeavesTheList() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Meet me at gate 4", 1700000000000L, 1, false);
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Host.runStartedServices();
        // starred as the thread's star action stars it
        try (Cursor cursor = ChatHistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT message_uuid FROM messages", null)) {
            cursor.moveToFirst();
            MessageStore.updateMessageStar("'" + cursor.getString(0) + "'", 1);
        }

        StarredMessageActivity starred = Robolectric.buildActivity(StarredMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) starred.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        starred.adapter.actionModeCallback.onActionItemClicked(starred.adapter.actionMode, new RoboMenuItem(R.id.action_star));
        Host.settle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, starred.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, StarredMessage.loadStarredMessages(starred).size());
    }
}
