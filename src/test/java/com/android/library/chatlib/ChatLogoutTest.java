package com.android.library.chatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.evrevex.common.utils.RmnCallbacks;
import com.evrevex.host.Host;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChatLogoutTest {

    // a sign-out push logs the user out: the chat service stops and disconnects, the chat account is forgotten
    @Test
    public void signOutDisconnectsFromTheChatServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunicationManager.getInstance(app).init("+919812345678", "secret");
        ServiceController<CommunicationService> controller = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        CommunicationService service = controller.get();
        Host.await(() -> service.connectAndAuthenticate && ChatHistoryDatabase.getInstance(app).getAccountByUsername("+919812345678") != null);
        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        assertTrue(PingManager.getInstanceFor(peer).ping("+919812345678@chatservice.example/Android"));

        // the push's {"response": ...} as PushNotificationReaderService hands it to the app's push callbacks
        RmnCallbacks.dispatch("", "{\"response\":{\"signout\":true}}");
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(CommunicationService.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        Host.await(() -> !service.connectAndAuthenticate);

        assertFalse(PingManager.getInstanceFor(peer).ping("+919812345678@chatservice.example/Android"));
        assertNull(ChatAppPrefUtils.getInstance(app).getUsername());
        assertNull(ChatHistoryDatabase.getInstance(app).getAccountByUsername("+919812345678"));
        peer.disconnect();
    }
}
