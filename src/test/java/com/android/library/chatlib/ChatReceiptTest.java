package com.android.library.chatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatReceiptTest {

    // a sent chat message asks for a receipt: the server's ack marks it sent (2), the other account's receipt marks it delivered (0)
    @Test
    public void receiptsUpdateTheMessageStatus() throws Exception {
        Host.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        CommunicationManager.getInstance(app).init("+919812345678", "secret");
        CommunicationService service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Host.await(() -> service.connectAndAuthenticate);
        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        DeliveryReceiptManager.getInstanceFor(peer).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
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
        message.setBody("Did the parcel arrive?");
        message.setAddress("+919876543210");
        message.setThreadId(threadId);
        message.setConversation(conversation);
        message.setType(2);
        message.setTimestamp(System.currentTimeMillis());
        service.sendMessage(message);
        Host.await(() -> !received.isEmpty());
        assertTrue(DeliveryReceiptManager.hasDeliveryReceiptRequest(received.get(0)));
        assertEquals(message.getUuid(), received.get(0).getStanzaId());
        Host.await(() -> status(app, threadId) == 2);

        peer.sendStanza(DeliveryReceiptManager.receiptMessageFor(received.get(0)));
        Host.await(() -> status(app, threadId) == 0);
        Intent update = updates.get(updates.size() - 1);
        assertFalse(update.getBundleExtra(CommunicationUtils.BUNDLE_EXTRA).getBoolean(CommunicationUtils.BUNDLE_KEY_IS_MESSAGE_ADDED));
        assertEquals(message.getUuid(), update.getBundleExtra(CommunicationUtils.BUNDLE_EXTRA).getString(CommunicationUtils.BUNDLE_KEY_MESSAGE_SERVERID));
        peer.disconnect();
    }

    private static int status(Application app, String threadId) {
        List<Message> messages = ChatHistoryDatabase.getInstance(app).getMessages("'" + threadId + "'", -1, -1);
        return messages.isEmpty() ? -1 : messages.get(0).getStatus();
    }
}
