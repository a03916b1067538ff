/*
 * Handles incoming SMS broadcasts. It rebuilds the text from the PDUs, stops for senders on the
 * blocklist, and resolves the conversation thread. It then sets the attachment type, taken from
 * MmsClassifier when the body holds the configured download link or a map link, and the classified
 * SMS type. Next it marks the thread as unopened, may pass the message to the card SmsProcessor,
 * and broadcasts a promo tag intent locally. When it receives the delivery meant for the default
 * SMS app, it also stores the message itself, and any exception inside onReceive is logged rather
 * than thrown.
 */
package com.evrevex.communication.sms;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.cardlibrary.cards.SmsProcessor;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.entities.ThreadStatus;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.PhoneNumberHelper;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.TelephonyInfoNew;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.mms.reosmms.MmsClassifier;
import com.evrevex.neonmessage.InterfaceClass;
import com.evrevex.settings.AppSettings;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.sms.SmsSender;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives incoming sms, classifies them and broadcasts them locally
 */
public class IncomingSmsReceiver extends BroadcastReceiver {

    /**
     * Blocklist entry for the sender of the SMS being processed. It is replaced on every
     * processSms call and read again later in that call for cardsDisabled.
     */
    private ThreadStatus contact;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) {
            return;
        }

        try {
            // SMS_DELIVER_ACTION reaches only the default SMS app, so true marks that this
            // receiver must store the message itself. The general SMS_RECEIVED_ACTION is handled
            // only when this app is not the default, so one SMS is never processed twice.
            if (intent.getAction().equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
                processSms(context, intent, true);
            } else if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION) && !UtilFunctions.isDefaultSmsApp()) {

                processSms(context, intent, false);
            }
        } catch (Exception e) {
            CLog.error("message.IncomingSms", "crash while calling card library in incoming receiver ");
            // Each Crashlytics call is wrapped on its own, so an IllegalStateException from the
            // first call does not skip the second or escape the receiver.
            try {
                Crashlytics.log("crash while calling card library in incoming receiver");
            }catch (IllegalStateException e1){}
            try {
                Crashlytics.logException(e);
            }catch (IllegalStateException e1){}

        }

    }

    private void processSms(Context context, Intent intent, boolean sentOnDefSms) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // -1 means no slot was found. The slot comes from a "slot" or "simId" extra, matched
        // without regard to case; if both are present, whichever key the set yields last wins.
        int simId = -1;
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            if ("slot".equalsIgnoreCase(key) || "simId".equalsIgnoreCase(key)) {
                simId = bundle.getInt(key, -1);
            }
        }

        // Asset files are loaded on demand here, before any classification below runs.
        if (!UtilFunctions.areAssetFilesLoaded()) {
            UtilFunctions.loadAssetFiles();
        }

        Object[] pdus = (Object[]) bundle.get("pdus");

        SmsMessage[] smsMessages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later, the platform parses the intent, and element i of its result
                // fills slot i.
                smsMessages[i] = Telephony.Sms.Intents.getMessagesFromIntent(intent)[i];
            } else {
                smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
        }
        /**
         * Concatenate to a single message.
         */
        SmsMessage firstMsg = smsMessages[0];
        // A single-part or replace message uses the first part's display body. Otherwise the parts
        // are joined, so parts "Hello " and "world" give "Hello world".
        String msgBody = smsMessages.length == 1 || firstMsg.isReplace()
                ? firstMsg.getDisplayMessageBody()
                : getMessageBodyFromPdus(smsMessages);


        String mno = smsMessages[0].getOriginatingAddress();

        String mnoCuleed = PhoneNumberHelper.normalizePhoneNumber(mno);
        // The value looked up here, not the raw sender, is the key for both the blocklist check
        // and the thread lookup below. The normalized number is what gets stored as the message
        // address.
        String destinationAddress = UtilFunctions.lookupContactName(mno);

        contact = MessageStore.getBlocklistEntry(destinationAddress);

        // A sender with no blocklist entry gets a default ThreadStatus, so the blocked and
        // cardsDisabled checks below always have an object.
        if (contact == null) {
            contact = new ThreadStatus();
        }

        if (!contact.blocked) {

            // The classifiers are initialized once per process through the Global flag, and this
            // has to happen before classifySms runs.
            if (!Global.getInstance().interfaceLoaded) {
                InterfaceClass.initClassifiers();
                Global.getInstance().interfaceLoaded = true;
            }

            Message message;
            // Only bodies that contain the configured download URL or a map link are passed to
            // MmsClassifier. Every other body, and any body the classifier cannot parse, becomes a
            // plain message with attachment type 0 and status 4.
            boolean foundMatch = !TextUtils.isEmpty(msgBody) && (msgBody.contains(Config.getInstance(Global.getInstance()).get("message.reosMMSDownloadURl")) || msgBody.contains("http://maps.google.com/?q"));
            if (foundMatch) {
                message = MmsClassifier.parseMessage(msgBody);
                if (message == null) {
                    message = new Message();
                    message.setAttachmentType(0);
                    message.setStatus(4);
                }
            } else {
                message = new Message();
                message.setAttachmentType(0);
                message.setStatus(4);
            }


            long thread = UtilFunctions.getThreadIdForPhone(destinationAddress);
            // A negative thread id stops processing: nothing is stored, processed into cards or
            // broadcast.
            if (thread >= 0) {
                String threadId = String.valueOf(thread);
                Conversation conv = new Conversation();
                conv.setId(threadId);
                message.setConversation(conv);
                message.setThreadId(threadId);

                // the sim slot is only recorded when more than one subscription can be active
                if (UtilFunctions.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyInfoNew.refresh();
                    boolean multipleSim = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        // The slot is kept unless the device reports a maximum of exactly one
                        // active subscription. Below Lollipop MR1, multipleSim stays false, so
                        // simId is never set.
                        multipleSim = subscriptionManager.getActiveSubscriptionInfoCountMax() != 1;
                    }
                    if (multipleSim) {
                        message.simId = simId;
                    }
                }

                message.setRead(false);
                message.setBody(msgBody);
                message.setDate(System.currentTimeMillis());
                message.setType(1);
                message.setAddress(mnoCuleed);

                /**
                 * classify message
                 */
                UtilFunctions.SMS_TYPE type = InterfaceClass.classifySms(message.getAddress(), message.getBody(), Global.getInstance());
                // The classified enum is stored as an index, and its name is used for the
                // analytics event.
                message.setSmsType(UtilFunctions.smsTypeToIndex(type));

                AnalyticsEvent event = new AnalyticsEvent();
                event.category = AnalyticsEvents.getCategory();
                event.sender = message.getAddress();
                event.smsType = type.name();
                // When this app is not the default SMS app, the message is not inserted into
                // MessageStore, and SmsProcessor receives the normalized address and a null
                // message id.
                if (!sentOnDefSms) {
                    saveUnopenedTab(message);
                    AppSettings.getInstance();
                    boolean isCLPlusEnable = AppSettings.isClPlusEnabled();
                    if (isCLPlusEnable && !contact.cardsDisabled) {
                        Intent convertIntent = new Intent();
                        convertIntent.putExtra("com.evrevex.sms", message);
                        SmsProcessor.processMessage(context, message.getAddress(), message.getBody(), Long.parseLong(message.getThreadId()), convertIntent, !contact.cardsDisabled, null);
                    }

                    Intent promoIntent = SmsSender.buildPromoTagIntent(message);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(promoIntent);

                } else {
                    saveUnopenedTab(message);
                    Intent convertIntent = new Intent();
                    convertIntent.putExtra("com.evrevex.sms", message);
                    // The message is inserted before the thread tag broadcast and before card
                    // processing, and message.getId() is read only after this insert.
                    MessageStore.insertMessage(message);
                    UtilFunctions.broadcastThreadTag(message.getThreadId());
                    AppSettings.getInstance();
                    boolean isCLPlusEnable = AppSettings.isClPlusEnabled();
                    if (isCLPlusEnable && !contact.cardsDisabled) {
                        // This branch passes the raw sender mno rather than the normalized address
                        // used in the other branch.
                        SmsProcessor.processMessage(context, mno, msgBody, Long.parseLong(message.getThreadId()), convertIntent, !contact.cardsDisabled, message.getId());
                    }

                    Intent promoIntent = SmsSender.buildPromoTagIntent(message);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(promoIntent);

                }


            }

        }


    }

    /**
     * Appends each part's getMessageBody in array order with no separator.
     */
    private static String getMessageBodyFromPdus(SmsMessage[] smsMessages) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage smsMessage : smsMessages) {
            body.append(smsMessage.getMessageBody());
        }
        return body.toString();
    }


    /**
     * Runs on the shared thread pool at IMMEDIATE priority, so the preference write happens off
     * the receiver thread and may finish after onReceive returns.
     */
    private void saveUnopenedTab(final Message message) {
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.IMMEDIATE) {
            @Override
            public void run() {
                // The stored set is copied into a new HashSet before the add, so the set returned
                // by Prefs is never changed in place. Adding an id that is already there leaves
                // the set as it was.
                Set<String> unOpenedTabList = new HashSet<String>(Prefs.getStringSet("KEY_UNOPENED_TABS", new HashSet<String>()));
                unOpenedTabList.add(MessageStore.getConversationIds(message.getThreadId()));
                Prefs.putStringSet("KEY_UNOPENED_TABS", unOpenedTabList);
            }
        });
    }

}
