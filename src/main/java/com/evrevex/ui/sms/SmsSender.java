/*
 * Writes outgoing SMS to the provider and the local chat store, then hands the text to SmsManager
 * with broadcast PendingIntents for sent and delivered reports. queueMessages creates one message
 * per recipient and returns at once, doing the insert and send on the thread pool. sendMessage
 * inserts and saves on the calling thread, then sends to every number. Both end in sendSmsParts,
 * which splits the text, picks the SIM, and sets status 64 on the stored message if sending
 * throws. The stored id travels in each PendingIntent as key_sms_id.
 */
package com.evrevex.ui.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.library.chathistory.entities.Message;
import com.evrevex.Global;
import com.evrevex.common.HandledSmsIds;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.chatstore.SmsProviderHelper;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.mms.reosmms.MmsUtils;
import com.evrevex.communication.sms.SimUtil;
import com.evrevex.osp.message.R;
import com.evrevex.settings.AppSettings;
import com.evrevex.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsSender {
    private static final String TAG = SmsSender.class.getSimpleName();
    /**
     * Seeded from the clock cast to int and incremented once per PendingIntent, so each sent and
     * delivery intent gets its own request code. With flags 0, a matching action and request code
     * would return the earlier PendingIntent with its old extras and the wrong sms id.
     */
    private static final AtomicInteger sRequestCode = new AtomicInteger((int) System.currentTimeMillis());

    public static Message queueMessages(final String messageContent,
                                        final long threadId, final Set<String> mNumbersSet, final int simSlot, final String screenType) {
        // A null or empty set queues nothing and returns null.
        if (mNumbersSet == null || mNumbersSet.isEmpty()) {
            return null;
        }

        Message msg = null;
        // True for two or more numbers, and passed unchanged to every send.
        final boolean sentToGroup = mNumbersSet.size() > 1;
        int count = 0;
        final int size = mNumbersSet.size();
        for (final String recipient : mNumbersSet) {
            // The lookup uses the whole set, not the recipient, so either every recipient is
            // skipped or none is. When all are skipped, null is returned.
            if (threadId < 1 && UtilFunctions.getThreadIdForNumbers(mNumbersSet) < 0) {
                continue;
            }

            // Each recipient gets its own Message, and so its own provider row and id.
            msg = new Message();
            msg.setBody(messageContent);
            msg.setRead(true);
            msg.setType(2);
            msg.setTimestamp(System.currentTimeMillis());
            msg.setSmsType(UtilFunctions.smsTypeToIndex(UtilFunctions.SMS_TYPE.MAIN));
            // A given thread id of 1 or more is kept; a lower one is replaced by the id looked up
            // for the whole set.
            msg.setThreadId(String.valueOf(threadId < 1 ? UtilFunctions.getThreadIdForNumbers(mNumbersSet) : threadId));
            msg.setFromMe(1);
            msg.setAddress(recipient);
            msg.setStatus(2);
            msg.setAttachedAnimation(Prefs.getString("key_text_animations", null));
            msg.simId = simSlot;

            // A final copy for the runnable, since msg is reassigned and cleared below.
            final Message msg1 = msg;

            // Returns before the insert runs, so the caller's Message has no id until the pool
            // task sets it while holding the message's lock.
            ThreadPoolManager.getInstance().executor.submit(
                    new Runnable() {
                        @Override
                        public final void run() {
                            String messageId = null;
                            // Sending starts only after a non-empty id comes back, and an empty id
                            // sends nothing. An exception thrown once the id is known sets that
                            // row to status 64.
                            try {
                                messageId = SmsProviderHelper.getInstance().insertSms(msg1, recipient);
                                if (!TextUtils.isEmpty(messageId)) {
                                    HandledSmsIds.getInstance().markHandled(Long.parseLong(messageId));
                                    synchronized (msg1) {
                                        msg1.setId(messageId);
                                        ChatHistoryDatabase.getInstance(Global.getInstance()).saveMessage(msg1);
                                        UtilFunctions.broadcastThreadTag(msg1.getThreadId());
                                        SmsSender.sendSmsParts(msg1, recipient, simSlot, sentToGroup, screenType);
                                    }
                                }
                            } catch (Exception e) {
                                if (!TextUtils.isEmpty(messageId)) {
                                    MessageStore.updateMessageStatus(messageId, 64);
                                }
                            }
                        }
                    }
            );
            // only the message queued for the last recipient is returned
            if (++count != size) {
                msg = null;
            }
        }
        return msg;
    }

    public static Message queueMessagesNow(final String messageContent,
                                           final Set<String> mNumbersSet, final int simSlot, final String screenType) {
        // Passing -1 makes queueMessages look up the thread id from the numbers.
        return queueMessages(messageContent,  -1, mNumbersSet, simSlot, screenType);
    }

    /**
     * Runs on the calling thread. mNumbersSet must hold at least one number, since its first
     * element is taken unchecked. It returns null without sending when the message has no address,
     * no thread is found, or the insert fails.
     */
    public static Message sendMessage(final Message msg, Set<String> mNumbersSet, final String screenType, final int simSlot) {
        if (msg.getAddress() == null || msg.getAddress().isEmpty()) {
            return null;
        }
        long threadId;
        String id = msg.getThreadId();

        // The thread is looked up only when the id is missing, empty or "-1", and only from the
        // message's own address.
        if (id == null || id.isEmpty() || id.equals("-1")) {
            threadId = UtilFunctions.getThreadIdForPhone(msg.getAddress());
            if (threadId < 0) {
                return null;
            }
            msg.setThreadId(Long.toString(threadId));
        }
        final String recipient = mNumbersSet.iterator().next();

        // Set before the insert, so insertSms receives the message with its media extra.
        if (msg instanceof MapViewChatModel) {
            msg.setMediaExtra(MmsUtils.mapModelToJson((MapViewChatModel) msg));
        }
        // The row is written with the set's first number as recipient; a null id shows a toast and
        // stops.
        id = SmsProviderHelper.getInstance().insertSms(msg, recipient);
        if (id == null) {
            Toast.makeText(Global.getInstance(), R.string.fail_to_send_msg, Toast.LENGTH_LONG).show();
            return null;
        }
        msg.setId(id);
        // For {"a","b"} the builder holds ",a,b" and substring(1) gives "a,b". A single number is
        // saved to the chat database instead.
        if ((mNumbersSet.size() > 1)) {
            final StringBuilder forGroup = new StringBuilder();
            for (final String number : mNumbersSet) {
                forGroup.append(",").append(number);
            }
            MessageStore.saveGroupMessage(msg, forGroup.substring(1));
        } else {
            ChatHistoryDatabase.getInstance(Global.getInstance()).saveMessage(msg);
        }

        // The id must parse as a long, or NumberFormatException reaches the caller.
        HandledSmsIds.getInstance().markHandled(Long.parseLong(msg.getId()));

        if (msg.getThreadId() != null) {
            // HomeScreenPresenter receives this action and recounts its tab badges.
            final Intent intent = new Intent("action_thread_id_updated");
            intent.putExtra("tag_type", UtilFunctions.indexToSmsTypeName(msg.getSmsType()));
            intent.putExtra("key_thread_id", msg.getThreadId());
            LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(intent);
        }

        final boolean groupMessage = mNumbersSet.size() > 1;

        // Every number gets its own send, all sharing this message and its id.
        for (final String numbers : mNumbersSet) {
            sendSmsParts(msg, numbers, simSlot, groupMessage, screenType);
        }

        return msg;
    }

    public static void sendSmsParts(final Message msg, String mobileNumber,
                                    final int simSlot, boolean sentToGroup, String screenType) {
        // These stay null if building them throws, and sending still proceeds with null intents.
        PendingIntent sentIntent = null;
        PendingIntent deliverIntent = null;
        try {
            final Intent intentSent = new Intent("com.evrevex.send.sms");
            intentSent.putExtra("key_sms_id", msg.getId());
            intentSent.putExtra("SentToGroup", sentToGroup);
            intentSent.putExtra("ScreenType", screenType);
            final Intent intentDeliver = new Intent("com.evrevex.deliver.sms");
            intentDeliver.putExtra("key_sms_id", msg.getId());
            intentDeliver.putExtra("SentToGroup", sentToGroup);
            intentDeliver.putExtra("ScreenType", screenType);

            sentIntent = PendingIntent.getBroadcast(Global.getInstance(), sRequestCode.incrementAndGet(), intentSent, 0);
            deliverIntent = PendingIntent.getBroadcast(Global.getInstance(), sRequestCode.incrementAndGet(), intentDeliver, 0);
        } catch (Exception ex) {
            CLog.debug("testNotReply", "exception : " + ex);
        }

        try {
            String meessgeToSend = msg.getBody();
            if (!TextUtils.isEmpty(msg.getAttachedAnimation())) {
                // The animation text goes on its own line and is included when the text is split
                // into parts.
                meessgeToSend = meessgeToSend + "\n" + msg.getAttachedAnimationText();
            }
            final SmsManager smsManager = SmsManager.getDefault();
            final ArrayList<String> parts = smsManager.divideMessage(meessgeToSend);
            // From API 22, the SIM is chosen from the active subscriptions. With two or more,
            // simSlot indexes that list, so slot 1 picks the second id. With one, that id is used
            // and simSlot is ignored. An out-of-range slot or an empty list throws and ends in the
            // catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager localSubscriptionManager = SubscriptionManager.from(Global.getInstance());
                List<SubscriptionInfo> localList = localSubscriptionManager.getActiveSubscriptionInfoList();
                List<Integer> subscriptionList = new ArrayList<>();
                for (SubscriptionInfo subscriptionInfo : localList) {
                    int subscriptionId = subscriptionInfo.getSubscriptionId();
                    subscriptionList.add(subscriptionId);
                }
                if (subscriptionList.size() > 1) {
                    SmsManager smgr = SmsManager.getSmsManagerForSubscriptionId(subscriptionList.get(simSlot));
                    if (parts.size() > 1) {
                        // Every part gets the same two PendingIntents, so all part reports carry
                        // the same id.
                        final ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                        final ArrayList<PendingIntent> deliverIntents = new ArrayList<>();
                        for (int x = 0; x < parts.size(); x++) {
                            deliverIntents.add(deliverIntent);
                            sentIntents.add(sentIntent);
                        }
                        smgr.sendMultipartTextMessage(mobileNumber, null, parts, sentIntents, deliverIntents);
                    } else {
                        smgr.sendTextMessage(mobileNumber, null, meessgeToSend, sentIntent, deliverIntent);
                    }
                } else {
                    SmsManager smgr = SmsManager.getSmsManagerForSubscriptionId(subscriptionList.get(0));
                    if (parts.size() > 1) {
                        final ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                        final ArrayList<PendingIntent> deliverIntents = new ArrayList<>();
                        for (int x = 0; x < parts.size(); x++) {
                            deliverIntents.add(deliverIntent);
                            sentIntents.add(sentIntent);
                        }
                        smgr.sendMultipartTextMessage(mobileNumber, null, parts, sentIntents, deliverIntents);
                    } else {
                        smgr.sendTextMessage(mobileNumber, null, meessgeToSend, sentIntent, deliverIntent);
                    }
                }
            } else {
                // Before API 22, SimUtil sends on the given slot. The multipart call gets no
                // PendingIntents, and the returned boolean is only logged.
                boolean dualSimSupported;
                if (parts.size() > 1) {
                    dualSimSupported = SimUtil.sendMultipartSms(Global.getInstance(), simSlot, mobileNumber, parts);
                } else {
                    dualSimSupported = SimUtil.sendSms(Global.getInstance(), simSlot, mobileNumber, meessgeToSend, sentIntent, deliverIntent);
                }
                CLog.debug("testNotReply", " Dual Sim Debug " + dualSimSupported + "simSlot ->" + simSlot);
            }
            // The sound plays only when nothing above threw.
            if (AppSettings.getInstance().isOutgoingSoundEnabled()) {
                UtilFunctions.playDefaultRingtone(Global.getInstance());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            CLog.debug("testNotReply", "exception : " + ex);
            // Only a message that already has an id is set to status 64.
            if (!TextUtils.isEmpty(msg.getId())) {
                MessageStore.updateMessageStatus(msg.getId(), 64);
            }
        }
    }

    /**
     * Wraps the message under "com.evrevex.defaultsmskey" with the action HomeScreenPresenter
     * registers for. The intent is returned, not sent.
     */
    public static Intent buildPromoTagIntent(final Message msg) {
        final Intent intent = new Intent("new_main_promo_tag_msg");
        intent.putExtra("com.evrevex.defaultsmskey",
                msg);
        return intent;
    }
}
