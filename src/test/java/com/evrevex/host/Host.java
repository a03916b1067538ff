package com.evrevex.host;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.evrevex.common.utils.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric leaves to the test: granted permissions, started services, waiting for the SMS import. */
public final class Host {

    private Host() {
    }

    /** The user granted the app's permissions and its SMS provider is in place. */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.SEND_SMS", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE");
        HostSmsProvider.install();
    }

    /** Runs the services the app started, as the system would, and waits for the first SMS import to end. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        Intent intent;
        for (int startId = 1; (intent = shadowOf(app).getNextStartedService()) != null; startId++) {
            ServiceController<? extends Service> service = running.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                running.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, startId);
        }
        long end = System.currentTimeMillis() + 20000;
        while (!Prefs.syncState.isCompleted() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
