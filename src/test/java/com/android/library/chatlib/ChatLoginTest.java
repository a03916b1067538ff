package com.android.library.chatlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evrevex.host.Host;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {

    // after sign-in the chat service connects to the chat server and logs in: its session answers another account's ping
    @Test
    public void signedInUserLogsInToTheChatServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunicationManager.getInstance(app).init("+919812345678", "secret");
        CommunicationService service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Host.await(() -> service.connectAndAuthenticate);

        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        assertTrue(PingManager.getInstanceFor(peer).ping("+919812345678@chatservice.example/Android"));
        peer.disconnect();
    }
}
