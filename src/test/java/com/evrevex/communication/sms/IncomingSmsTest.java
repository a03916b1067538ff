package com.evrevex.communication.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Message;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    // as the default SMS app, an SMS from the radio is stored, counted in its tab and notified
    @Test
    public void incomingSmsIsStoredAndNotified() throws Exception {
        Host.setUpDevice();
        Context app = Global.getInstance();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());

        Host.deliverSms("+919812345678", "Dinner at eight tonight");

        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(app);
        List<Message> messages = database.getMessages("SELECT uuid FROM conversations", 10, -1);
        assertEquals(1, messages.size());
        assertEquals("Dinner at eight tonight", messages.get(0).getBody());
        assertEquals(0, messages.get(0).getSmsType()); // MAIN
        assertEquals(1, DatabaseUtils.longForQuery(database.getReadableDatabase(), "SELECT main_count FROM conversations WHERE uuid = ?",
                new String[]{messages.get(0).getConversationUuid()}));
        try (Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"type"}, "body = ?", new String[]{"Dinner at eight tonight"}, null)) {
            inbox.moveToFirst();
            assertEquals(1, inbox.getInt(0)); // the provider's inbox, not sent
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().size() > 0);
        // the first SMS marks its conversation as not yet opened
        Host.await(() -> Prefs.getStringSet("KEY_UNOPENED_TABS", new HashSet<String>()).size() == 1);
    }
}
