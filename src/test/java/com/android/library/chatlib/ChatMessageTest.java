package com.android.library.chatlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chatlib.util.CommunicationUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.host.Host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    // a chat message sent as the quick reply sends it reaches the other account; the other account's answer is stored in the chat history and announced
    @Test
    public void sendsAChatMessageAndStoresTheAnswer() throws Exception {
        Host.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        CommunicationManager.getInstance(app).init("+919812345678", "secret");
        CommunicationService service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Host.await(() -> service.connectAndAuthenticate);
        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        List<org.jivesoftware.smack.packet.Message> received = new CopyOnWriteArrayList<>();
        peer.addAsyncStanzaListener(packet -> received.add((org.jivesoftware.smack.packet.Message) packet), MessageWithBodiesFilter.INSTANCE);
        List<Intent> updates = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(CommunicationUtils.ACTION_MESSAGE_UPDATE));

        String threadId = String.valueOf(UtilFunctions.getThreadIdForPhone("+919876543210"));
        Conversation conversation = new Conversation();
        conversation.setThreadId(threadId);
        Message message = new Message();
        message.setBody("Running ten minutes late");
        message.setAddress("+919876543210");
        message.setThreadId(threadId);
        message.setConversation(conversation);
        message.setType(2);
        message.setTimestamp(System.currentTimeMillis());
        service.sendMessage(message);
        Host.await(() -> !received.isEmpty());
        assertEquals("Running ten minutes late", received.get(0).getBody());
        assertEquals("+919812345678@chatservice.example/Android", received.get(0).getFrom());

        org.jivesoftware.smack.packet.Message answer = new org.jivesoftware.smack.packet.Message("+919812345678@chatservice.example", org.jivesoftware.smack.packet.Message.Type.chat);
        answer.setBody("No problem, see you soon");
        peer.sendStanza(answer);
        Host.await(() -> ChatHistoryDatabase.getInstance(app).getMessages("'" + threadId + "'", -1, -1).size() == 2);
        Message stored = ChatHistoryDatabase.getInstance(app).getMessages("'" + threadId + "'", -1, -1).get(0);
        assertEquals("No problem, see you soon", stored.getBody());
        assertEquals("+919876543210", stored.getCounterpart());
        assertEquals(1, stored.getType());
        Host.await(() -> updates.stream().anyMatch(update -> update.getBundleExtra(CommunicationUtils.BUNDLE_EXTRA).getBoolean(CommunicationUtils.BUNDLE_KEY_IS_MESSAGE_ADDED)
                && answer.getStanzaId().equals(update.getBundleExtra(CommunicationUtils.BUNDLE_EXTRA).getString(CommunicationUtils.BUNDLE_KEY_MESSAGE_SERVERID))));
        peer.disconnect();
    }
}
