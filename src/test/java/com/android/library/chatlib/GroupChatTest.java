package com.android.library.chatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.library.chatapp.listener.GroupCreatedListener;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Message;
import com.evrevex.host.Host;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    // a group chat is created on the server's group chat service with the other account invited; a message to the
    // group reaches the member, and the member's message is stored in the group's conversation
    @Test
    public void groupIsCreatedAndMessaged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunicationManager.getInstance(app).init("+919812345678", "secret");
        CommunicationService service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Host.await(() -> service.connectAndAuthenticate);
        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        List<MultiUserChat> invitations = new CopyOnWriteArrayList<>();
        MultiUserChatManager.getInstanceFor(peer).addInvitationListener((conn, room, inviter, reason, password, message) -> invitations.add(room));

        String groupId = "family" + System.currentTimeMillis();
        List<Boolean> created = new CopyOnWriteArrayList<>();
        service.getController().createGroup(groupId, "Family", "Weekend plans", Collections.singletonList(
                new RosterItem("+919876543210", "Ravi", RosterItem.ACTION.ADD)), new GroupCreatedListener() {
            @Override
            public void onGroupCreatedSucessfully() {
                created.add(true);
            }

            @Override
            public void onGroupCreationFailed() {
                created.add(false);
            }
        });
        Host.await(() -> !created.isEmpty() && !invitations.isEmpty());
        assertTrue(created.get(0));
        MultiUserChat room = invitations.get(0);
        assertEquals(groupId + "@conference.chatservice.example", room.getRoom());
        List<org.jivesoftware.smack.packet.Message> groupMessages = new CopyOnWriteArrayList<>();
        room.addMessageListener(message -> {
            if (message.getBody() != null) {
                groupMessages.add(message);
            }
        });
        room.join("Ravi");

        service.sendMessage(groupId, "Lunch at noon on Sunday", ChatMessage.MESSAGE_TYPE.GROUP);
        Host.await(() -> !groupMessages.isEmpty());
        assertEquals("Lunch at noon on Sunday", ChatMessage.fromJson(groupMessages.get(0).getBody()).getBody());

        room.sendMessage("I will bring dessert");
        Host.await(() -> bodies(app, groupId).contains("I will bring dessert"));
        peer.disconnect();
    }

    private static List<String> bodies(Application app, String conversation) {
        List<String> bodies = new CopyOnWriteArrayList<>();
        for (Message message : ChatHistoryDatabase.getInstance(app).getMessages("'" + conversation + "'", -1, -1)) {
            bodies.add(message.getBody());
        }
        return bodies;
    }
}
