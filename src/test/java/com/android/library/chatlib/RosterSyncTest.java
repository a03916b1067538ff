package com.android.library.chatlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.evrevex.host.Host;

import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RosterSyncTest {

    // the contacts with an international number go to the chat server's roster once logged in; the server's notice
    // syncs the roster back, and the contacts in it get the chat account
    @Test
    public void contactsSyncToTheRoster() throws Exception {
        ReplacementServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Contact friend = new Contact("+919876543210");
        friend.setSystemName("Ravi");
        friend.setActualNumber("+91 98765 43210");
        Contact local = new Contact("98100 12345");
        local.setSystemName("Asha");
        local.setActualNumber("98100 12345");
        ChatHistoryDatabase.ContactQueries.insertContacts(app, Arrays.asList(friend, local));

        CommunicationManager.getInstance(app).init("+919812345678", "secret");
        CommunicationService service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Host.await(() -> service.connectAndAuthenticate);
        Host.await(() -> server.rosters.containsKey("+919812345678@chatservice.example"));
        assertEquals("[\"+919876543210\"]", server.rosters.get("+919812345678@chatservice.example").toString());
        Host.await(() -> imAdded(app, "+919876543210") == 1);

        // the other account is in the user's roster on the chat server; the server's admin asks for a roster sync
        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("+919812345678@chatservice.example");
        peer.sendStanza(subscribe);
        XMPPTCPConnection admin = Host.chatAccount("admin", "secret");
        Message notice = new Message("+919812345678@chatservice.example", Message.Type.chat);
        notice.setBody("{\"status\":200,\"notification_type\":1}");
        admin.sendStanza(notice);
        Host.await(() -> "+919812345678".equals(ChatHistoryDatabase.ContactQueries.findContactByJid(app, "+919876543210").getAccountUuid()));
        assertEquals(null, ChatHistoryDatabase.ContactQueries.findContactByJid(app, "98100 12345").getAccountUuid());
        peer.disconnect();
        admin.disconnect();
    }

    private static int imAdded(Application app, String jid) {
        try (Cursor c = ChatHistoryDatabase.getInstance(app).getReadableDatabase().query("contacts", new String[]{"im_is_added"}, "jid = ?", new String[]{jid}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
