package com.evrevex.communication.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.telephony.SmsManager;
import android.view.View;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.host.Host;
import com.evrevex.notification.utils.NotificationsUtil;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    private Context app;

    @Before
    public void defaultSmsAppOnAPhone() {
        Host.setUpDevice();
        app = Global.getInstance();
        Host.makeDefaultSmsAppWithSim();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void blockedSenderRaisesNoNotification() throws Exception {
        MessageStore.setBlockOrMute("+919800000001", 0);
        Host.deliverSms("+919800000001", "Are you ignoring me?");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    // the message notification opens the thread, replies by SMS and marks the thread read
    @Test
    public void notificationOpensRepliesAndMarksRead() throws Exception {
        Host.deliverSms("+919812345678", "Dinner at eight tonight");
        Notification shown = null;
        for (Notification posted : shadowOf(notifications()).getAllNotifications()) {
            if (posted.actions != null) { // the message's own notification, not the group summary
                shown = posted;
            }
        }

        shown.contentIntent.send();
        Host.settle();
        String started = "";
        for (Intent opened; (opened = shadowOf(Global.getInstance()).getNextStartedActivity()) != null; ) {
            started += opened.getComponent().getClassName() + " ";
        }
        assertTrue(started, started.contains(RChatThreadActivity.class.getName()));

        Notification.Action reply = action(shown, R.string.reply_notification);
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(NotificationsUtil.replyMessageKey, "See you there");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(app, 0, answer);
        Host.runStartedServices();
        assertEquals("See you there", shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams().getText());

        action(shown, R.string.mark_read).actionIntent.send();
        Host.runStartedServices();
        try (Cursor unread = ChatHistoryDatabase.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT uuid FROM conversations WHERE unread_messages = 0 AND uuid IN "
                        + "(SELECT conversation_uuid FROM messages WHERE body = 'Dinner at eight tonight')", null)) {
            assertEquals(0, unread.getCount());
        }
        // the reply is filed in the sender's thread, and home opened from the launcher shows no unread badge
        try (Cursor threads = ChatHistoryDatabase.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT DISTINCT conversation_uuid FROM messages WHERE body IN ('Dinner at eight tonight', 'See you there')", null)) {
            assertEquals(1, threads.getCount());
        }
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.settle();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tabBadge).getVisibility());
    }

    private Notification.Action action(Notification notification, int title) {
        for (Notification.Action action : notification.actions) {
            if (app.getString(title).contentEquals(action.title)) {
                return action;
            }
        }
        throw new AssertionError("no action " + app.getString(title));
    }
}
