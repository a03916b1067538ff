package com.evrevex.common.chatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.evrevex.Global;
import com.evrevex.host.HostSmsProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Before
    public void installProvider() {
        HostSmsProvider.install();
    }

    // an SMS goes to the device's SMS provider and to the app's own database, with its conversation
    @Test
    public void smsStoredThroughMessageStoreReadsBackWithItsConversation() {
        Message sms = new Message();
        sms.setAddress("+919876543210");
        sms.setBody("See you at six");
        sms.setDate(1700000000000L);
        sms.setType(1);
        sms.setSmsType(0);
        sms.setThreadId("7");

        assertTrue(MessageStore.insertMessage(sms));

        try (Cursor provider = Global.getInstance().getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null)) {
            assertTrue(provider.moveToFirst());
            assertEquals("See you at six", provider.getString(provider.getColumnIndex("body")));
        }
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(Global.getInstance());
        List<Message> messages = database.getMessages("'7'", 10, -1);
        assertEquals(1, messages.size());
        assertEquals("See you at six", messages.get(0).getBody());
        assertEquals("+919876543210", messages.get(0).getAddress());
        Conversation conversation = database.getConversationByUuid("7");
        assertEquals("+919876543210", conversation.contactJid);
    }
}
