package com.evrevex.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.os.Binder;
import android.os.IInterface;
import android.view.View;

import com.android.apps.config.Config;
import com.android.library.chatapp.utils.ChatLibConstants;
import com.evrevex.common.utils.Prefs;
import com.evrevex.communication.mms.reosmms.DownloadFileService;
import com.evrevex.communication.mms.reosmms.UploadFileService;
import com.evrevex.communication.sms.IncomingSmsReceiver;
import com.evrevex.communication.sms.LoadSmsService;

import com.evrevex.threadpool.ThreadPoolManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ThreadPoolExecutor;

import server.ReplacementServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephony;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric leaves to the test: granted permissions, started services, waiting for the SMS import. */
public final class Host {

    private Host() {
    }

    /** The device: its SMS provider and the permissions the user granted. */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.SEND_SMS", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE");
        HostSmsProvider.install();
        installSmsService();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
    }

    // the platform's SMS service, which SmsManager asks for the SIM to send with: subscription 1
    @SuppressWarnings("unchecked")
    private static void installSmsService() {
        try {
            Class<? extends IInterface> isms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
            Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[]{isms}, (proxy, method, args) -> {
                if (method.getName().equals("asBinder")) {
                    return new Binder();
                }
                if (method.getName().equals("getPreferredSmsSubscription")) {
                    return 1;
                }
                Class<?> type = method.getReturnType();
                return type == int.class ? 0 : type == boolean.class ? false : type == long.class ? 0L : null;
            });
            ShadowServiceManager.addBinderService("isms", isms, (IInterface) service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user made the app the default SMS app, and one SIM (subscription 1) is in the phone. */
    public static void makeDefaultSmsAppWithSim() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    /** The radio delivers an SMS: the system broadcasts SMS_DELIVER to the app's receiver. */
    public static void deliverSms(String from, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent deliver = Radio.smsDeliver(from, text);
        deliver.setClass(app, IncomingSmsReceiver.class);
        app.sendBroadcast(deliver);
        settle();
    }

    /** Runs the services the app started, as the system would, and waits for a first SMS import to end. */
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
        while (running.containsKey(LoadSmsService.class.getName()) && !Prefs.syncState.isCompleted() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        settle();
    }

    /** The system binds the app's Reos-MMS upload and download services when the thread asks for them. */
    public static void bindReosMmsServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> bound : Arrays.asList(UploadFileService.class, DownloadFileService.class)) {
            Service service = Robolectric.buildService(bound).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, bound), new ComponentName(app, bound), service.onBind(null));
        }
    }

    /** The app's back ends: the replacement server in stubs/ on 127.0.0.1:8089, which the app's settings name. */
    public static ReplacementServer startServer() throws Exception {
        return ReplacementServer.start();
    }

    /** Another account on the chat server (the local prosody at the app's chat.host / chat.port), logged in. */
    public static XMPPTCPConnection chatAccount(String user, String password) throws Exception {
        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(ChatLibConstants.ServerConstants.DOMAIN).setHost(config.get("chat.host")).setPort(Integer.parseInt(config.get("chat.port")))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setUsernameAndPassword(user, password).build());
        connection.connect().login();
        return connection;
    }

    /** Settles until the condition holds: the server's answers come back on the main thread. */
    public static void await(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); settle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
        }
    }

    /** The view as the screen draws it (in a test class under {@code @GraphicsMode(NATIVE)}). */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lets the app's pools, AsyncTasks and the main thread finish what they were handed. */
    public static void settle() throws Exception {
        ThreadPoolExecutor executor = ThreadPoolManager.getInstance().executor;
        ThreadPoolExecutor background = ThreadPoolManager.getInstance().backgroundExecutor;
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000; quiet < 5 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
                    || background.getActiveCount() > 0 || !background.getQueue().isEmpty()
                    || asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }
}
