/*
 * Drives the commercial conversation page. It reads a Conversation from the launching intent,
 * pushes its tag, ids, avatar and details into the view, and submits background tasks that load
 * messages, block and mute status, and contacts. The choice of loading path depends on the
 * "key_from" extra. The conversation field must be set before any task is submitted, because every
 * task reads it when it runs. Background results reach the view through the weak reference, and
 * most of them are dropped once the view is gone.
 */
package com.evrevex.ui.sms.commercial;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.ThreadStatus;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.sms.rchatthread.DefaultMessageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommercialPagePresenter extends WeakViewPresenter<CommercialView> {
    private final DefaultMessageLoader chatThreadLoader = new DefaultMessageLoader();
    Conversation conversation;
    private String tag;
    /**
     * These flags are atomic because loadConversationDetails writes them on a background thread
     * and its main-thread callback reads them.
     */
    final AtomicBoolean blocked = new AtomicBoolean(false);
    final AtomicBoolean muted = new AtomicBoolean(false);
    /**
     * Comma-split ids of the group, with duplicates dropped by the set; for example "a,b,a"
     * becomes {a, b}.
     */
    Set<String> conversationIds;
    /**
     * Replaced with a new list on each loadConversationDetails run and filled on a background
     * thread.
     */
    ArrayList<Contact> contacts;
    boolean autoRefresh = true;
    boolean hasMore = false;
    /**
     * Timestamp of the last requested page. handleIntent resets it to 0 so the next request is
     * never skipped as a repeat.
     */
    private long lastTimestamp;

    /**
     * Skips a request that repeats the previous timestamp. Calling this twice with 1000 submits
     * one task, and -1 after a reset to 0 submits one.
     */
    public final void loadMessagesFrom(long timestamp) {
        if (timestamp != lastTimestamp) {
            lastTimestamp = timestamp;
            ThreadPoolManager.getInstance().backgroundExecutor.submit(new LoadMessagePageTask(this, Priority.HIGH, timestamp));
        }
    }

    /**
     * Resets paging and clears shown messages before loading. A "tag_type" extra is kept unless
     * the conversation's category replaces it.
     */
    public final void handleIntent(Intent intent) {
        lastTimestamp = 0L;
        getView().clearMessages();
        String from = intent.getStringExtra("key_from");
        String tagType = intent.getStringExtra("tag_type");
        if (tagType != null) {
            tag = tagType;
        }

        getView().showSource(from);
        // No case can match an empty source, so nothing is loaded and only a report carrying the
        // intent's details is sent.
        if (TextUtils.isEmpty(from)) {
            StringBuilder message = new StringBuilder();
            message.append("from is null in CommercialPagePresenter, onNewIntent, it will not match any" + "of the cases, it should never be null at this line, Fix me urgently");
            if (intent != null) {
                message.append(" intent action - > " + intent.getAction());
                message.append(" intent scheme " + intent.getScheme());
                message.append(" intent extra type " + intent.getType());
                message.append(" intent extra data " + intent.getData());
            }

            RuntimeException exception = new RuntimeException(message + "");

            // The catch keeps a failure to report from breaking intent handling.
            try {
                Crashlytics.logException(exception);
            } catch (IllegalStateException ignored) {
                ;
            }
        } else {
            switch(from) {
                case "from_commercial_group_list":
                    this.loadConversation(intent);
                    break;
                case "from_notification":
                    this.loadConversation(intent);
                    // Scrolls only when a conversation was actually read from the intent.
                    if (conversation != null) {
                        getView().scrollToLatest();
                    }
                    break;
                // Like loadConversation, but instead of a 50-message page from -1 it loads through
                // LoadAndHighlightTask to mark the message named by "key_sms_id". It also skips
                // search highlighting.
                case "from_starred_commercial":
                    conversation = intent.getParcelableExtra("conversation");
                    RuntimeException exception;
                    if (conversation == null) {
                        exception = new RuntimeException("Converversation from intent is null in CommercialgroupActivity  from is -> " + intent.getStringExtra("key_from"));

                        try {
                            Crashlytics.logException(exception);
                        } catch (IllegalStateException e) {
                            ;
                        }
                        break;
                    }

                    tag = conversation.getCategory();
                    if (tag != null) {
                        getView().setTagLabel(tag);
                    }

                    getView().setConversationIds(conversation.commercialGroupConversationIds);
                    conversationIds = new HashSet(Arrays.asList(conversation.commercialGroupConversationIds.split(",")));
                    int notificationId = intent.getIntExtra("KEY_NOTIFICATION_ID", -1);
                    getView().showConversation(conversation);
                    getView().setAvatar(conversation.groups.icon != null ? Uri.parse(conversation.groups.icon) : null);
                    intent.getLongExtra("com.evrevex.key.timestamp", -1L);
                    String smsId = intent.getStringExtra("key_sms_id");
                    ThreadPoolManager.getInstance().backgroundExecutor.submit(new LoadAndHighlightTask(this, Priority.HIGH, smsId));
                    // Runs after conversation is assigned, since both detail tasks read that
                    // field.
                    this.loadConversationDetails();
                    UtilFunctions.closeNotificationWithId(notificationId, "DeliverdNotif");
            }

            // Shows the "tag_type" tag when no category replaced it, including when the intent had
            // no conversation.
            if (tag != null) {
                getView().setTagLabel(tag);
            }

        }
    }

    private void loadConversation(Intent intent) {
        conversation = intent.getParcelableExtra("conversation");
        RuntimeException exception;
        if (conversation == null) {
            exception = new RuntimeException("Converversation from intent is null in CommercialgroupActivity  from is -> " + intent.getStringExtra("key_from"));

            try {
                Crashlytics.logException(exception);
            } catch (IllegalStateException e) {
                ;
            }

        } else {
            tag = conversation.getCategory();
            if (tag != null) {
                getView().setTagLabel(tag);
            }

            getView().setConversationIds(conversation.commercialGroupConversationIds);
            conversationIds = new HashSet(Arrays.asList(conversation.commercialGroupConversationIds.split(",")));
            int notificationId = intent.getIntExtra("KEY_NOTIFICATION_ID", -1);
            getView().showConversation(conversation);
            getView().setAvatar(conversation.groups.icon != null ? Uri.parse(conversation.groups.icon) : null);
            // After handleIntent's reset to 0, -1 differs from lastTimestamp, so the first page is
            // always submitted.
            this.loadMessagesFrom(-1L);
            this.loadConversationDetails();
            String searchQuery = intent.getStringExtra("searchQuery");
            if (!TextUtils.isEmpty(searchQuery)) {
                getView().highlightSearch(searchQuery);
            }

            // A missing "KEY_NOTIFICATION_ID" extra gives -1.
            UtilFunctions.closeNotificationWithId(notificationId, "DeliverdNotif");
        }
    }

    /**
     * Submits two independent tasks, one for status and one for contacts, with no ordering between
     * them.
     */
    private void loadConversationDetails() {
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
            public final void run() {
                ThreadStatus status = MessageStore.getBlockStatusEntry(conversation.commercialGroupConversationIds);
                // Clears both flags first so each run reflects only the stored status.
                blocked.set(false);
                muted.set(false);
                // In effect blocked follows status.blocked and muted follows status.spam. For
                // example, blocked=false with spam=true gives blocked false and muted true.
                if (status.blocked && status.spam) {
                    blocked.set(true);
                    muted.set(true);
                } else if (status.blocked) {
                    blocked.set(true);
                } else if (status.spam) {
                    muted.set(true);
                }

                // View calls are posted to the main thread. The view may be gone by then, which is
                // why it is checked for null.
                ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
                    public final void run() {
                        if (getView() != null) {
                            getView().setBlockedState(blocked.get());
                            getView().setMutedState(muted.get());
                        }

                    }
                });
            }
        });
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
            public final void run() {
                contacts = new ArrayList();
                HashSet seenJids = new HashSet();
                // one contact per distinct jid, compared case-insensitively
                for (Conversation groupConversation : ChatHistoryDatabase.getInstance(Global.getInstance()).getConversationsByUuids(conversation.commercialGroupConversationIds)) {
                    if (!seenJids.contains(groupConversation.contactJid.toLowerCase())) {
                        seenJids.add(groupConversation.contactJid.toLowerCase());
                        // Each contact uses the jid as both id and system name, and
                        // commercialGroup as its number.
                        Contact contact = new Contact(groupConversation.contactJid);
                        contact.setSystemName(groupConversation.contactJid);
                        contact.setActualNumber(groupConversation.commercialGroup);
                        contacts.add(contact);
                    }
                }

            }
        });
    }

    /**
     * Updates local state and the view immediately, without waiting for the background store write
     * with flag 0.
     */
    public final void setBlocked(boolean value) {
        updateFlag(value, 0);
        blocked.set(value);
        getView().setBlockedState(blocked.get());
    }

    /**
     * Same as setBlocked but with flag 1, and it also refreshes the menu.
     */
    public final void setMuted(boolean value) {
        updateFlag(value, 1);
        muted.set(value);
        getView().refreshMenu();
        getView().setMutedState(muted.get());
    }

    /**
     * A true value sets the flag and false unsets it, for all ids of the group.
     */
    private void updateFlag(final boolean value, final int flag) {
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
            public final void run() {
                if (value) {
                    MessageStore.setConversationBlockOrMute(conversation.commercialGroupConversationIds, flag);
                } else {
                    MessageStore.unsetConversationBlockOrMute(conversation.commercialGroupConversationIds, flag);
                }

            }
        });
    }
}
