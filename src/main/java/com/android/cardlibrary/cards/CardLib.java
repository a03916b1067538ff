/*
 * Entry point that sets up the card library and fans card changes out to registered listeners.
 * init registers the in-process notification-action receiver and reads config values for
 * downloads. It then copies assets, hooks a config-update callback that refreshes JSON versions
 * and re-downloads resources, starts an initial download and initialises the JSONs. The
 * application context and the listener list are kept in statics that init fills, so the other
 * methods rely on init having run. The notification on/off flag lives in the "card_lib_prefs" file
 * and defaults to on.
 */
package com.android.cardlibrary.cards;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.android.apps.config.Config;
import com.android.cardlibrary.cards.analytics.EventsListener;
import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.notifications.AlarmHelper;
import com.android.cardlibrary.cards.notifications.NotificationHelper;
import com.android.cardlibrary.cards.receivers.NotificationActionIntentReceiver;
import com.android.cardlibrary.cards.utils.DownloadHelper;
import com.android.cardlibrary.cards.utils.JsonFileHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Lib class that initializes requirements for the card lib to work
 * call {@code init} to setup the library
 */
public class CardLib {
    /**
     * Extra keys carried by the broadcast that notifyParentAppToHandleNotification sends.
     */
    public static final String SHOULD_HANDLE_MESSAGE = "should_handle_message";

    public static final String MESSAGE_BODY = "message_body";
    public static final String MESSAGE_SENDER_ADDRESS = "message_sender_address";
    public static final String MESSAGE_INTENT = "message_intent";

    /**
     * Action of that broadcast; it is sent through LocalBroadcastManager, so only receivers in the
     * same process registered for this action get it.
     */
    public static final String HANDLE_MESSAGE_NOTIFICATION = "handle message_notification";
    public static final String REOS_APP_PACKAGE_NAME = "com.evrevex.osp.message";

    public static EventsListener eventsListener;
    public static int notificationIconResource;
    /**
     * Assigned only in init; getAppContext, notifyParentAppToHandleNotification and removeCard
     * depend on it.
     */
    private static Context appContext;

    /**
     * Created in init; addListener and removeListener lock on CardLib.class, the same lock that
     * updateListeners holds while it copies the list.
     */
    private static ArrayList<CardListener> listeners;

    protected CardLib() {
    }

    /**
     * Set true only after every init step, so a second init returns at once and keeps the first
     * context and icon.
     */
    private static boolean isInit = false;

    public static void setEventsListener(EventsListener listener) {
        eventsListener = listener;
    }

    /**
     * Pass the application context to initialise card library.
     *
     * @param context  The application context of parent application
     * @param iconRes  drawable resource id that will be displayed in the notification
     */

    public static void init(Context context, int iconRes) {
        if (isInit) {
            return;
        }
        notificationIconResource = iconRes;
        appContext = context;
        // Local registration means only in-process broadcasts with action "card_action_intent"
        // reach this receiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(new NotificationActionIntentReceiver(), new IntentFilter("card_action_intent"));
        final Config config = Config.getInstance(context);
        // Runs before the first download at updateCardResources below, so DownloadHelper's base
        // URL and key already hold the config values.
        initConfigParams(config);

        JsonFileHelper.copyAssets(context);

        // refresh json versions and card resources whenever the config changes
        config.registerConfigUpdateCallback(new Config.UpdateConfigCallback() {
            @Override
            public void onConfigUpdate() {
                // Versions are re-read before downloading so that the candidate list reflects the
                // new config. initConfigParams is not re-run, so the base URL and key keep the
                // values they had at init.
                JsonFileHelper.getConfigJsonVersions(config);
                updateCardResources(context);
            }
        });

        updateCardResources(context);
        SmsProcessor.initJsons(context);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        isInit = true;
    }

    private static void initConfigParams(Config config) {
        JsonFileHelper.getConfigJsonVersions(config);

        DownloadHelper.BASE_URL = config.get("smsCardLib.configBaseUrl");
        DownloadHelper.KEY_CARD_DECRYPTION = config.get("smsCardLib.decryptKey");
    }

    /**
     * A listener interface that reports cards being added or removed
     * Register it using {@code addListener}
     */
    public interface CardListener {
        public void onCardAdded(BaseCardModel card);

        public void onCardRemoved(BaseCardModel card);
    }

    /**
     * Duplicates are detected with equals and ignored, so registering the same listener twice
     * yields one callback per card.
     */
    public static synchronized void addListener(CardListener cardListener) {
        if (listeners.contains(cardListener)) {
            return;
        } else {
            listeners.add(cardListener);
        }
    }

    public static synchronized void removeListener(CardListener cardListener) {
        listeners.remove(cardListener);
    }

    /**
     * The list is copied under the lock and callbacks run outside it, so a listener may add or
     * remove listeners from inside a callback without altering the loop. Before init, the list is
     * null and nothing is notified.
     */
    public static void updateListeners(final BaseCardModel card, boolean addToList) {
        if (listeners == null) {
            return;
        }
        ArrayList<CardListener> snapshot;
        synchronized (CardLib.class) {
            snapshot = new ArrayList<>(listeners);
        }
        for (CardListener listener : snapshot) {
            if (addToList) {
                listener.onCardAdded(card);
            } else {
                listener.onCardRemoved(card);
            }
        }
    }

    /**
     * Reschedules the next card alarm, since Android drops scheduled alarms on reboot.
     */
    public static void onBoot(Context context) {
        AlarmHelper.with(context).setNextAlarm();
    }

    public static boolean isNotifEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("card_lib_prefs", Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written, so notifications start enabled.
        return preferences.getBoolean("is_notif_enabled", true);
    }

    public static void notifyParentAppToHandleNotification(Intent smsIntent, String address, String smsText, boolean handleSms) {
        Intent intent = new Intent(HANDLE_MESSAGE_NOTIFICATION);
        intent.putExtra(MESSAGE_SENDER_ADDRESS, address);
        intent.putExtra(MESSAGE_BODY, smsText);
        intent.putExtra(MESSAGE_INTENT, smsIntent);
        intent.putExtra(CardLib.SHOULD_HANDLE_MESSAGE, handleSms);
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    public static ArrayList<BaseCardModel> getCards(Context appContext) {
        return DatabaseHelper.getInstance(appContext).getCards();
    }

    /**
     * Downloads only the files that getJsonCandidatesForUpdate selects, while
     * forceUpdateCardResources downloads the full list from getCardResourceJsons.
     */
    public static void updateCardResources(Context appContext) {
        Logger.log("updating card resources");
        ArrayList<String> assetsJsonsPath = JsonFileHelper.getJsonCandidatesForUpdate(appContext);
        try {
            DownloadHelper.getInstance(appContext).downloadFiles(assetsJsonsPath);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void forceUpdateCardResources(Context appContext) {
        Logger.log("force updating card resources");
        ArrayList<String> assetJsonsPath = JsonFileHelper.getCardResourceJsons();
        try {
            DownloadHelper.getInstance(appContext).downloadFiles(assetJsonsPath);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void enableNotification(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("card_lib_prefs", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("is_notif_enabled", true).apply();
    }

    public static void disableNotification(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("card_lib_prefs", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("is_notif_enabled", false).apply();
    }

    /**
     * Listeners get the stored card, so it is read before its row is deleted. The notification is
     * then dismissed, and the alarm is moved on only when it was set for this card.
     */
    public static void removeCard(final int cardId) {
        updateListeners(DatabaseHelper.getInstance(getAppContext()).getCard(cardId), false);
        DatabaseHelper.getInstance(getAppContext()).removeCard(cardId);
        NotificationHelper.dismissNotification(getAppContext(), cardId);
        if (AlarmHelper.with(appContext).getCardIdForAlarmSet() == cardId) {
            AlarmHelper.with(appContext).setNextAlarm();
        }
    }
}
