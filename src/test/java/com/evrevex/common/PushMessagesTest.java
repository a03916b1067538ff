package com.evrevex.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.apps.config.Config;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    // a push with config_refetch, handed to the service the app declares for OneSignal, fetches the server's settings
    @Test
    public void configPushFetchesNewSettings() throws Exception {
        ReplacementServer server = Host.startServer();
        server.config.addProperty("message.updateFrequency", "WEEKLY");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, app.getPackageManager().queryIntentServices(
                new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName()), 0).size());
        push("{\"config_refetch\":\"true\"}");
        Host.await(() -> "WEEKLY".equals(Config.getInstance(app).get("message.updateFrequency")));
    }

    // an app-update push while the home screen is open shows the update banner
    @Test
    public void appUpdatePushShowsTheUpdateBanner() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", System.currentTimeMillis(), 1, true);
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Host.runStartedServices();
        push("{\"response\":{\"versionName\":\"75\",\"enableUpdatePrompt\":\"true\",\"banner\":\"http://127.0.0.1:8089/banner.png\","
                + "\"notifications\":[{\"title\":\"Update available\",\"message\":\"Faster sync\"}]}}");
        Host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(R.id.changeFontHeaderTv)).getText().toString());
        assertEquals("Faster sync", ((TextView) dialog.findViewById(R.id.dialogBody)).getText().toString());
    }

    // OneSignal hands the push to the app's NotificationExtenderService; additionalData is the "a" of its custom payload
    private static void push(String additionalData) {
        OSNotificationReceivedResult push = new OSNotificationReceivedResult();
        push.payload = new OSNotificationPayload();
        push.payload.rawPayload = "{\"custom\":{\"i\":\"1\",\"a\":" + additionalData + "}}";
        Robolectric.buildService(PushNotificationReaderService.class).create().get().onNotificationProcessing(push);
    }
}
