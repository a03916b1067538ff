/*
 * Drives a chat-thread screen. onNewIntent reads either an sms/mms link or a "key_from" extra,
 * fills the shared state (conversation, contacts, phoneNumbers, threadTag, reosContact, simSlot),
 * and pushes the title, avatar, thread id and tag to the view. Message loading, block status, tag
 * lookup, draft loading, read marking and block/spam writes are submitted to the thread pool's
 * background executor; loadDraft and loadBlockStatus post their results back through its
 * main-thread executor. Sending starts in sendMessage, which checks preconditions and then either
 * hands built messages to the view, lets the view send and record a shared link, or queues the
 * text through sendSms. sendMessage, sendMmsAttachments and saveDraft dereference fields that only
 * onNewIntent sets, so onNewIntent has to run first for each thread shown.
 */
package com.evrevex.ui.sms.rchatthread;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Draft;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.entities.ThreadStatus;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.ContentViewEvent;
import com.evrevex.Global;
import com.evrevex.common.ThreadReadTask;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.TelephonyInfoNew;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.sms.SmsSender;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class RchatThreadPresenter {
    static final String TAG = RchatThreadPresenter.class.getSimpleName();
    ChatThreadContracts.MessageLoader messageLoader;
    /**
     * Marks the recipients as reos contacts. It is set from Contact.isValid, a contact status, a
     * message media URL or a conversation accountUuid. When true, loadDefaultSim sets simSlot to
     * -1, so sendMessage takes the queueMessages path, and hasNoRecentSharedLink returns false.
     */
    boolean reosContact = false;
    boolean pendingSend = false;
    /**
     * SIM index used for sending: 0 or 1 for a SIM, or -1 when sends go through queueMessages and
     * the view instead of SmsSender. It is written by selectSim, loadDefaultSim and the compose
     * and search paths.
     */
    int simSlot = 0;
    /**
     * Cleared by markThreadAsRead each time it runs.
     */
    boolean readPending = false;
    boolean firstLoad = true;
    List<Contact> contacts;
    List<Message> messages;
    Conversation conversation;
    /**
     * Recipient numbers for sends and drafts, null until onNewIntent fills it. When set by
     * setSelectedContacts it is the key set of the passed map, so it stays backed by that map.
     */
    Set<String> phoneNumbers;
    /**
     * Timestamp of the last page request accepted by loadMessages; a request equal to it is
     * dropped. onNewIntent resets it to 0 so that its loadMessages(-1) calls are not taken as
     * repeats of a previous intent's request.
     */
    long loadedTimestamp;
    /**
     * Category of the thread, used for the view tag, analytics and read broadcasts. It comes from
     * the conversation's category, else the "tag_type" extra, else a lookup in resolveTagType that
     * writes this field from a background thread.
     */
    private String threadTag;
    /**
     * True once a draft for this thread is known to be stored, either loaded by loadDraft or
     * written by saveDraft; saveDraft uses it to choose between insert, update and delete.
     */
    private boolean draftSaved;
    /**
     * Atomic because loadBlockStatus writes it from a background task, while sendMessage reads it
     * on the caller's thread to refuse sending to a single blocked number.
     */
    private AtomicBoolean contactBlocked = new AtomicBoolean(false);
    /**
     * Written together with contactBlocked by loadBlockStatus, and on its own by setSpam.
     */
    private AtomicBoolean contactSpam = new AtomicBoolean(false);
    ChatThreadContracts.ChatThreadListener view;
    private TelephonyInfoNew telephonyInfo;

    /**
     * Keeps the view for every UI callback; the telephony helper is fetched once here and used by
     * the SIM choice methods.
     */
    public RchatThreadPresenter(ChatThreadContracts.ChatThreadListener view) {
        this.view = view;
        telephonyInfo = TelephonyInfoNew.getInstance();
    }

    /**
     * Resets per-intent state and routes on the intent: an sms or mms scheme goes through the
     * link-parsing block, and anything else goes through the "key_from" switch. Both routes end by
     * resolving the thread tag and, when a conversation is set, loading its draft in the
     * background.
     */
    public void onNewIntent(Intent intent) {
        // Without this reset, a loadMessages(-1) from a previous intent would leave
        // loadedTimestamp at -1, and the new thread's first page would be skipped.
        loadedTimestamp = 0;
        //Dismiss any alerts here
        view.dismissDialogs();

        // Each route fills screenType or currentTag on this event before resolveTagType or the end
        // of the key_from route posts it.
        AnalyticsEvent analyticsEvent = UtilFunctions.createAnalyticsEvent();
        String scheme = intent.getScheme();
        // startsWith also accepts schemes such as smsto and mmsto.
        if (scheme != null && (scheme.startsWith("sms") || scheme.startsWith("mms"))) {

            phoneNumbers = new HashSet<>();
            //initialize the contact store and add the contact details from the contact lookup to it

            contacts = new ArrayList<>();
            // Leaving this block early skips only the default sim selection
            parse:
            {
                try {
                    String address;
                    // a '+' in the link is the number's own, not a form-encoded space
                    String[] strings = URLDecoder.decode(intent.getData().toString().replace("+", "%2B"), "UTF-8").split(":");
                    // A link with no colon keeps its whole decoded text as the address.
                    if (strings.length > 1) {
                        address = strings[1];
                    } else {
                        address = strings[0];
                    }
                    // If the address part still names sms or mms, only the "sms_body" text is
                    // applied; no contact, conversation or message load is set up in this case.
                    if (address.contains("sms") || address.contains("mms")) {
                        view.setInputTextFromLink(intent.getStringExtra("sms_body"));
                    } else {
                        // Dashes, spaces, parentheses and commas are stripped first, so "(555)
                        // 123-4567" is passed as "5551234567". The lookup result is then used as
                        // the thread's number.
                        String number = UtilFunctions.lookupContactName(address.replace("-", "").replace(" ", "")
                                .replace("(", "").replace(")", "").replace(",", ""));
                        // An empty lookup result leaves contacts and phoneNumbers empty and loads
                        // nothing, but the default SIM is still chosen below.
                        if (!number.isEmpty()) {
                            phoneNumbers.add(number);
                            Contact contact = Contact.getOrCreate(ChatHistoryDatabase.ContactQueries.findContactByNumber(Global.getInstance(), number), number, Prefs.getDefaultAccountUuid());
                            contacts.add(contact);
                            view.setThreadTitle(contact.getDisplayName());
                            conversation = new Conversation();
                            // The conversation object is already assigned when this fails. The
                            // break therefore leaves it without a thread id and skips the
                            // remaining setup as well as loadDefaultSim.
                            long threadId = UtilFunctions.getThreadIdForPhone(number);
                            if (threadId < 0) {
                                // Failed to get thread id
                                break parse;
                            }
                            conversation.setThreadId(Long.toString(threadId));
                            // contactJid holds the formatted number, which loadBlockStatus later
                            // resolves again through lookupContactName.
                            conversation.contactJid = contact.getFormattedNumber();

                            final String intentBody = intent.getStringExtra("sms_body");
                            if (intentBody != null) {
                                view.setInputText(intentBody);
                            }

                            if (null != contact.getPhotoUri()) {
                                view.setAvatar(Uri.parse(contact.getPhotoUri()));
                            } else {
                                view.setAvatar(null);
                            }
                            //Loads the messages.
                            loadMessages(-1);
                            //load block status.
                            loadBlockStatus(conversation);
                        }
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // Bad encodings and malformed escapes end up here. Each crash-reporter call is
                    // wrapped because it can throw IllegalStateException, which is swallowed so
                    // that handling continues to loadDefaultSim.
                    try {
                        Crashlytics.log("Failed to parse sendto intent inchatthread");

                    } catch (IllegalStateException ise) {
                    }


                    try {
                        Crashlytics.logException(e);

                    } catch (IllegalStateException ise) {
                    }
                }
                // Reached after a normal parse or a caught exception, but not after break parse.
                loadDefaultSim();
            }
            // Runs even when parsing failed or left early; resolveTagType picks between the
            // existing tag, the intent extra and a background lookup.
            resolveTagType(intent, analyticsEvent);

            // Guards the draft lookup for the cases where no conversation has been set.
            if (conversation != null) {
                loadDraft(conversation.getThreadId());
            }

        }
        else {
            // Without a link scheme, the caller names its source screen in "key_from", and each
            // case below fills the state from that screen's extras.
            String keyFrom = intent.getStringExtra("key_from");

            // A missing source logs a diagnostic exception carrying the intent's action, scheme,
            // type and data. It then returns before any state, tag or analytics work.
            if (TextUtils.isEmpty(keyFrom)) {
                StringBuilder message = new StringBuilder("from is null in Rchatthreadpresenter, " +
                        "onNewIntent, it will not match anyof the cases, it should never be null at this line, Fix me urgently");
                if(intent != null) {
                    message.append(" intent action - > " + intent.getAction());
                    message.append(" intent scheme " + intent.getScheme());
                    message.append(" intent extra type " + intent.getType());
                    message.append(" intent extra data " + intent.getData());
                }
                RuntimeException exception = new RuntimeException(message.toString());
                try {
                    Crashlytics.logException(exception);

                } catch (IllegalStateException ise) {
                }

                return;
            }

            // The view receives the source before the matching case runs.
            view.setKeyFrom(keyFrom);


            // An unrecognised value matches no case, so only the tag, draft and analytics steps
            // after the switch run.
            switch (keyFrom) {
                case "from_compose":
                    // loadComposeContacts resolves the recipients, thread, SIM and any shared
                    // text, image or forwarded messages itself.
                    loadComposeContacts(intent);
                    analyticsEvent.screenType = "App";
                    break;
                case "from_notification":
                    // Cleared so that only the conversation in the extras, or one built from the
                    // notified message, is used.
                    conversation=null;
                    AnalyticsEvent notifyEvent = UtilFunctions.createAnalyticsEvent();
                    // threadTag still holds its value from before this intent at this point; this
                    // conversation's category is read further down.
                    notifyEvent.notificationType = threadTag;
                    AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_NotificationClicked", notifyEvent);
                    ContentViewEvent contentViewEvent = new ContentViewEvent();
                    contentViewEvent.putContentId(AnalyticsEvents.getDeviceId()).putContentName("Delivered").putContentType("Del_NotificationClicked").putCustomAttribute("NotifcationType", String.valueOf(threadTag));

                    // The notified message. Its thread id and address back the conversation when
                    // none is passed, and its address is the only recipient number.
                    Message prevMessage = intent.getParcelableExtra("com.evrevex.sms");
                    Contact contact = intent.getParcelableExtra("key_contact_model");
                    contacts = Collections.synchronizedList(new ArrayList<Contact>());
                    // Defaults to -1 when the extra is absent; the id is passed to
                    // closeNotificationWithId after the loads are submitted.
                    int notificationId = intent.getIntExtra("KEY_NOTIFICATION_ID", -1);
                    if(intent.hasExtra("conversation"))
                    {
                        conversation = intent.getParcelableExtra("conversation");
                    }
                    if (conversation == null)
                    {
                        conversation= new Conversation();
                        conversation.setThreadId(prevMessage.getThreadId());
                        conversation.contactJid=prevMessage.getAddress();
                    }
                    // A conversation category replaces any tag left from before.
                    String categoryTag = conversation.getCategory();
                    if (categoryTag != null) {
                        threadTag = categoryTag;
                    }

                    view.setThreadId(conversation.getThreadId());

                    contacts.add(contact);
                    phoneNumbers = new HashSet<>();
                    phoneNumbers.add(prevMessage.getAddress());
                    // A media URL on the notified message, or a status on the contact, marks the
                    // thread as a reos contact.
                    if (prevMessage.getMediaUrl() != null) {
                        reosContact = true;
                    }
                    Uri photoUri =null;
                    if(contact.getPhotoUri()!=null) {
                        photoUri = Uri.parse(contact.getPhotoUri());
                    }
                    view.setAvatar(photoUri);
                    view.setThreadTitle(contact.getDisplayName());
                    view.setThreadTag(threadTag);
                    if (contact.getStatus() != null) {
                        reosContact = true;
                    }

                    // Message loading and read marking both run in the background; the
                    // notification is closed right after they are submitted.
                    loadMessages(-1);
                    markThreadAsRead();
                    UtilFunctions.closeNotificationWithId(notificationId,"DeliverdNotif");
                    analyticsEvent.screenType = "Notification";

                    break;
                case "from_search_activity":
                    // A single contact chosen in search; its formatted number is the only
                    // recipient.
                    contacts = Collections.synchronizedList(new ArrayList<Contact>());
                    conversation = null;
                    Contact mcontact = intent.getParcelableExtra("SELECTED_CONTACTS");
                    contacts.add(mcontact);
                    StringBuilder sb = new StringBuilder();
                    phoneNumbers = new HashSet<>();
                    // The leading comma is dropped by substring(1) below, leaving just the display
                    // name as the title.
                    sb.append(",").append(mcontact.getDisplayName());
                    phoneNumbers.add(mcontact.getFormattedNumber());


                    // An existing conversation for this number is reused; otherwise a thread id is
                    // resolved from the number set.
                    Conversation conv = ChatHistoryDatabase.getInstance(Global.getInstance()).findConversationByContactJid(mcontact.getFormattedNumber());
                    if (conv != null) {

                        conversation = conv;
                    }
                    // A failed thread id breaks out of this block after hiding progress. That
                    // skips the title, avatar, messages, SIM choice and read marking, and leaves a
                    // conversation with no thread id.
                    searchThread:
                    {
                        if (conversation == null) {
                            conversation = new Conversation();
                            long threadId = UtilFunctions.getThreadIdForNumbers(phoneNumbers);
                            if (threadId < 0) {
                                // Failed to get thread id
                                view.hideProgress();
                                break searchThread;
                            }
                            conversation.setThreadId(String.valueOf(threadId));
                            conversation.contactJid = mcontact.getFormattedNumber();
                        }


                        view.setThreadId(conversation.getThreadId());
                        String convTag = conversation.getCategory();
                        if (convTag != null) {
                            threadTag = convTag;
                        }

                        // Only Contact.isValid decides reos status on this path, replacing any
                        // earlier value.
                        reosContact = Contact.isValid(mcontact);

                        String title = sb.substring(1);

                        view.setThreadTitle(title);

                        Uri photoUri1 = null;
                        if(mcontact.getPhotoUri()!=null) {
                            photoUri1 = Uri.parse(mcontact.getPhotoUri());
                        }
                        view.setAvatar(photoUri1);
                        loadMessages(-1);
                        // loadDefaultSim repeats this for reos contacts and chooses a SIM for the
                        // others.
                        if (reosContact) {

                            simSlot = -1;
                            view.showSimIndicator(simSlot);
                        }
                        loadDefaultSim();
                        markThreadAsRead();
                    }


                    analyticsEvent.screenType = "App";

                    break;
                case "from_main":
                    // The main list passes the conversation plus a map of contacts keyed by
                    // number.
                    conversation = intent.getParcelableExtra("conversation");
                    if(conversation==null)
                    {
                        // A missing conversation is only reported; nothing is loaded, but the tag
                        // step after the switch still runs.
                        RuntimeException exception = new RuntimeException("Conversation is null from main screen, should never be null");
                        try {
                            Crashlytics.logException(exception);

                        } catch (IllegalStateException ise) {
                        }

                    }
                    else
                    {
                        String category = conversation.getCategory();

                        if (category != null) {
                            threadTag = category;
                        }


                        view.setThreadId(conversation.getThreadId());
                        // setSelectedContacts reads conversation.accountUuid, so it runs only
                        // after the null check above.
                        setSelectedContacts((Map<String, Contact>) intent.getSerializableExtra("SELECTED_CONTACTS"));
                        loadMessages(-1);
                        loadDefaultSim();
                        // Block and spam flags are loaded here and in the link path only; the
                        // other cases leave the previous flags in place.
                        loadBlockStatus(conversation);
                    }
                    analyticsEvent.screenType = "App";
                    break;
                case "from_convo_search_activity":
                    conversation = intent.getParcelableExtra("conversation");
                    if(conversation==null)
                    {
                        RuntimeException exception = new RuntimeException("Conversation is null from conv search, should never be null");
                        try {
                            Crashlytics.logException(exception);

                        } catch (IllegalStateException ise) {
                        }
                    }
                    else {
                        String category = conversation.getCategory();
                        if (category != null) {
                            threadTag = category;
                        }
                        view.setThreadId(conversation.getThreadId());
                        setSelectedContacts((Map<String, Contact>) intent.getSerializableExtra("SELECTED_CONTACTS"));
                        // The search text is handed to the view after the page load has been
                        // requested.
                        String sms_text = intent.getStringExtra("searchQuery");
                        loadMessages(-1);
                        loadDefaultSim();
                        view.setSearchText(sms_text);
                        markThreadAsRead();
                    }
                    analyticsEvent.screenType = "App";

                    break;
                case "FROM_CARD_CLICK":

                    // Card and starred opens carry the conversation and one contact; the
                    // conversation's contactJid becomes the only recipient.
                    conversation = intent.getParcelableExtra("conversation");
                    if(conversation==null)
                    {
                        RuntimeException exception = new RuntimeException("Conversation is null from cardClick, should not be null");
                        try {
                            Crashlytics.logException(exception);

                        } catch (IllegalStateException ise) {
                        }
                    }
                    else {
                        Contact cardContact = intent.getParcelableExtra("key_contact_model");
                        contacts = Collections.synchronizedList(new ArrayList<Contact>());
                        view.setThreadId(conversation.getThreadId());

                        String category = conversation.getCategory();
                        if (category != null) {
                            threadTag = category;
                        }


                        contacts.add(cardContact);
                        phoneNumbers = new HashSet<>();
                        phoneNumbers.add(conversation.contactJid);
                        conversation.contactJid = conversation.contactJid;
                        // A conversation with an accountUuid, or a contact with a status, marks a
                        // reos contact.
                        if (conversation.accountUuid != null) {
                            reosContact = true;
                        }
                        Uri photoUri2 = null;
                        if(cardContact.getPhotoUri()!=null) {
                            photoUri2 = Uri.parse(cardContact.getPhotoUri());
                        }
                        view.setAvatar(photoUri2);
                        view.setThreadTitle(cardContact.getDisplayName());
                        view.setThreadTag(threadTag);
                        if (cardContact.getStatus() != null) {
                            reosContact = true;
                        }

                        loadMessages(-1);
                        markThreadAsRead();
                    }
                    analyticsEvent.screenType = "App";

                    break;
                case "from_starred":
                    // Same setup as a card click, except that the messages are loaded by a task
                    // that looks for the message in "key_sms_id" instead of by loadMessages.
                    conversation = intent.getParcelableExtra("conversation");
                    if(conversation==null)
                    {
                        RuntimeException exception = new RuntimeException("Conversation is null from cardClick, should not be null");
                        try {
                            Crashlytics.logException(exception);

                        } catch (IllegalStateException ise) {
                        }
                    }
                    else {
                        Contact scontact = intent.getParcelableExtra("key_contact_model");
                        contacts = Collections.synchronizedList(new ArrayList<Contact>());
                        view.setThreadId(conversation.getThreadId());

                        String category = conversation.getCategory();
                        if (category != null) {
                            threadTag = category;
                        }


                        contacts.add(scontact);
                        phoneNumbers = new HashSet<>();
                        phoneNumbers.add(conversation.contactJid);
                        conversation.contactJid = conversation.contactJid;
                        if (conversation.accountUuid != null) {
                            reosContact = true;
                        }
                        Uri photoUri3 = null;
                        if(scontact.getPhotoUri()!=null) {
                            photoUri3 = Uri.parse(scontact.getPhotoUri());
                        }
                        view.setAvatar(photoUri3);
                        view.setThreadTitle(scontact.getDisplayName());
                        view.setThreadTag(threadTag);
                        if (scontact.getStatus() != null) {
                            reosContact = true;
                        }

                        intent.getLongExtra("com.evrevex.key.timestamp", -1);
                        String messageToFind = intent.getStringExtra("key_sms_id");
                        // LoadAndScrollTask receives this presenter and the message id to find;
                        // loadMessages and its loadedTimestamp check are not used on this path.
                        ThreadPoolManager.getInstance().backgroundExecutor.submit(new LoadAndScrollTask(this,Priority.HIGH,messageToFind));
                        markThreadAsRead();
                    }
                    analyticsEvent.screenType = "App";
                    break;
            }
            // Runs after every case, including those that only logged a missing conversation.
            resolveTagType(intent, analyticsEvent);
            if (conversation != null) {
                loadDraft(conversation.getThreadId());
            }
            // Posted with the screenType set by the matching case; resolveTagType can post an
            // event of the same name separately, with currentTag filled.
            AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_ChatThreadOpem", analyticsEvent);
        }
    }

    /**
     * Submits a background LoadMessagePageTask only when the timestamp differs from the last
     * accepted one. For example, a second loadMessages(-1) is ignored until loadedTimestamp
     * changes.
     */
    public void loadMessages(long timestamp) {
        if (timestamp != loadedTimestamp) {
            loadedTimestamp = timestamp;
            ThreadPoolManager.getInstance().backgroundExecutor.submit(new LoadMessagePageTask(this, Priority.HIGH, timestamp));
        }
    }

    /**
     * Maps the user's SIM choice to a usable slot, then shows, stores and persists it. On Lollipop
     * or later with two SIMs, 0 stays 0 unless SIM1 isn't ready and SIM2 is; 1 stays 1 if SIM2 is
     * ready and otherwise becomes 0; any other value becomes -1. Example: two SIMs, choice 1, SIM2
     * not ready gives 0.
     */
    public void selectSim(final int selectedSim) {
        int sim;
        CLog.log("testpopupreply", "selectedSim : " + selectedSim);
        // A choice of -1, or a device older than Lollipop, keeps the value unchanged.
        if (selectedSim != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (telephonyInfo.isDualSim()) {
                if (selectedSim == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!telephonyInfo.isSim1Ready()) {
                            if (telephonyInfo.isSim2Ready()) {
                                sim = 1;
                            } else {
                                sim = 0;
                            }
                        } else {
                            sim = 0;
                        }
                    } else {
                        sim = -1;
                    }
                } else if (selectedSim == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (telephonyInfo.isSim2Ready()) {
                        sim = 1;
                    } else {
                        if (telephonyInfo.isSim1Ready()) {
                            sim = 0;
                        } else {
                            sim = 0;
                        }
                    }
                } else {
                    sim = -1;
                }
            } else {
                // On a single-SIM device the choice is kept only while simSlot is -1, as it is for
                // reos contacts; otherwise slot 0 is used.
                if (simSlot != -1) {
                    sim = 0;
                } else {
                    sim = selectedSim;
                }
            }


        } else {
            sim = selectedSim;
        }


        // The view, the field and the saved preference all receive the same value.
        view.showSimIndicator(sim);
        simSlot = sim;
        UtilFunctions.saveSelectedSim(sim);

    }

    /**
     * Chooses the slot when a thread opens. Reos contacts get -1; otherwise the saved choice is
     * checked against SIM readiness on dual-SIM devices, and single-SIM devices use 0.
     */
    private void loadDefaultSim() {
        int sim;
        CLog.log("testpopupreply", "loadDefaultSim");
        if (reosContact) {
            view.showSimIndicator(-1);
            simSlot = -1;
        } else {
            final int simTxt = UtilFunctions.getSelectedSim();
            CLog.log("testpopupreply", "simTxt : " + simTxt);

            if (telephonyInfo.isDualSim()) {
                CLog.log("testKitkat", "dualSIm");
                // A saved 0 on Lollipop or later stays 0 only while SIM1 is ready; if SIM1 isn't
                // ready, the result is 1 whatever SIM2's state. A saved 1 follows SIM2's readiness
                // and falls back to 0, and other saved values pass through.
                if (simTxt == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!telephonyInfo.isSim1Ready()) {
                            if (telephonyInfo.isSim2Ready()) {
                                sim = 1;
                            } else {
                                sim = 1;
                            }
                        } else {
                            sim = simTxt;
                        }
                    } else {
                        sim = simTxt;
                    }
                } else if (simTxt == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (telephonyInfo.isSim2Ready()) {
                        sim = 1;
                    } else {
                        if (telephonyInfo.isSim1Ready()) {
                            sim = 0;
                        } else {
                            sim = 0;
                        }
                    }
                } else {
                    sim = simTxt;
                }
            } else {
                CLog.log("testKitkat", "else dualSIm");
                sim = 0;
            }
            simSlot = sim;
            CLog.log("testpopupreply", "simSelected : " + simSlot);
            view.showSimIndicator(sim);
        }
    }

    /**
     * Reads the thread's draft in the background and applies it on the main thread, where
     * draftSaved is set so that a later saveDraft updates rather than inserts. If no draft is
     * stored, draftSaved is left unchanged.
     */
    private void loadDraft(final String threadId) {
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
            @Override
            public void run() {
                final Draft draft = MessageStore.getDraft(threadId);
                if (draft != null)
                    ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) view.setDraftText(draft.text);
                            draftSaved = true;
                        }
                    });

            }
        });
    }

    /**
     * The checks run in this order: recipients present, app is the default SMS app, a lone
     * recipient isn't blocked, and the text isn't null. Each failure shows a toast and returns.
     * Blocking is checked only for a single number, so group sends go ahead regardless.
     */
    public void sendMessage(final String message) {

        if (phoneNumbers == null) {
            Toast.makeText(Global.getInstance(), R.string.no_contact_selected, Toast.LENGTH_LONG)
                    .show();
            RuntimeException exception = new RuntimeException("Phone numbers shouldn't be empty in rchat thread presenter");
            try {
                Crashlytics.logException(exception);

            } catch (IllegalStateException ise) {
            }
            return;
        }
        if (!UtilFunctions.isDefaultSmsApp()) {
            Toast.makeText(Global.getInstance(), R.string.make_default_app,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (phoneNumbers.size() == 1 && contactBlocked.get()) {
            Toast.makeText(Global.getInstance(), R.string.unblock_contact_first,
                    Toast.LENGTH_LONG).show();
            return;
        }


        if (message == null) {
            Toast.makeText(Global.getInstance(), R.string.please_wait_for_thread,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Slot -1 (reos contacts) builds messages for the view to send; any other slot goes
        // through SmsSender.
        if (simSlot == -1) {
            queueMessages(message);
        } else {
            final int sim = simSlot;
            // On Lollipop MR1 or later, a dual-SIM device needs at least one ready SIM and a
            // single-SIM device needs SIM1 ready; earlier versions skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                TelephonyInfoNew tnfo = TelephonyInfoNew.getInstance();
                boolean isDual = tnfo.isDualSim();
                boolean isSim1Ready = tnfo.isSim1Ready();
                if (isDual) {
                    boolean isSim2Ready = tnfo.isSim2Ready();
                    if (!isSim1Ready && !isSim2Ready) {
                        MessageUtils.showToast(Global.getInstance().getString(R.string.sim_not_ready));
                        return;
                    }
                } else {
                    if (!isSim1Ready) {
                        MessageUtils.showToast(Global.getInstance().getString(R.string.sim_not_ready));
                        return;
                    }
                }
            }

            // When the link check passes, the view sends the message and records the share;
            // otherwise the text is queued directly with isListSize true.
            if (hasNoRecentSharedLink()) {
                view.sendAndRecordSharedLink(message, phoneNumbers, sim);
            } else {
                sendSms(message, sim, true);
            }
        }

    }

    /**
     * Records the time a link was last shared with each of the given numbers.
     */
    public void recordSharedLinkTime(Set<String> phoneNumbers) {
        // A TypeToken keeps the HashMap<String, Long> type for Gson, which a plain class literal
        // would lose to erasure.
        Type typeUserType = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        HashMap<String, Long> recentLinkShareTimeMap = (HashMap<String, Long>) new Gson().fromJson(
                Prefs.getString("last_shared_link_message_map", null), typeUserType);
        // Gson returns null when the preference is absent, so the first share starts from an empty
        // map.
        if (recentLinkShareTimeMap == null) {
            recentLinkShareTimeMap = new HashMap<>();
        }
        for (String number : phoneNumbers) {
            // Each number gets the current time, overwriting any earlier share time;
            // hasNoRecentSharedLink reads the same preference key.
            recentLinkShareTimeMap.put(number, System.currentTimeMillis());
        }

        // Now resave the recentLinkShareTimeMap into SP
        String updatedShareTimeMapJson = new Gson().toJson(recentLinkShareTimeMap, typeUserType);
        CLog.log("ReosMessageTag", " updated shared link json " + updatedShareTimeMapJson);
        Prefs.putString("last_shared_link_message_map", updatedShareTimeMapJson);
    }


    /**
     * isListSize is passed on to view.updateMessage; sendMessage passes true, and sendMessages
     * passes false for forwarded texts.
     */
    public void sendSms(final String message, final int sim, boolean isListSize) {

        // Whitespace-only text is refused as well as empty text.
        if (message.trim().isEmpty()) {
            Toast.makeText(Global.getInstance(), R.string.cannot_send_empty_msg, Toast.LENGTH_SHORT)
                    .show();
            return;
        }


        // More than one number is sent at once through queueMessagesNow, which returns no message,
        // so the view only hides its progress.
        if (phoneNumbers.size() > 1) {
            SmsSender.queueMessagesNow(message, phoneNumbers, sim, "ChatThread");
            view.hideProgress();


        } else {

            // A single recipient needs the conversation's thread id as a numeric string, since
            // Long.parseLong throws otherwise. The returned message is shown in the view, and null
            // means queueing failed.
            Message sent = SmsSender
                    .queueMessages(message, Long.parseLong(conversation.getThreadId()), phoneNumbers, sim, "ChatThread");
            if (sent != null) {
                view.updateMessage(sent, isListSize);
                // Reply analytics and a screen view are posted only when the thread has a
                // non-empty tag.
                if (threadTag != null && !threadTag.isEmpty()) {
                    AnalyticsEvent msgAnalyticEvent = new AnalyticsEvent();
                    msgAnalyticEvent.userId = AnalyticsEvents.getDeviceId();
                    msgAnalyticEvent.currentTag = threadTag;
                    AnalyticsEvents.postAnalyticsEvent("all", "User", "Interface", "messageReplied", msgAnalyticEvent);
                    AnalyticsEvents.sendScreen(threadTag + "ChatScreen");
                }
                if (phoneNumbers != null && phoneNumbers.size() > 1) {
                    AnalyticsEvents.logEvent("sentGroupMessage");
                }
            } else {
                Toast.makeText(Global.getInstance(), R.string.fail_to_send_msg, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Should we entertain a reos animated message for current contact(s).
     */
    private boolean hasNoRecentSharedLink() {
        // Returns true only for non-reos recipients when a text animation is chosen and no
        // recipient had a link shared within the day. Reos contacts, or no chosen animation, give
        // false, so sendMessage uses sendSms.
        if (!reosContact && Prefs.getString("key_text_animations", null) != null) {
            Type typeUserType = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            HashMap<String, Long> recentLinkShareTimeMap = (HashMap<String, Long>) new Gson().fromJson(
                    Prefs.getString("last_shared_link_message_map", null), typeUserType);
            CLog.log("ReosMessageTag", " retrieved  shared link json " + Prefs.getString("last_shared_link_message_map", null));
            // Without a stored map, no recipient counts as recent. Example: one number shared two
            // hours ago makes the method return false, even when the set holds other numbers.
            if (recentLinkShareTimeMap != null) {
                for (String number : phoneNumbers) {
                    Long lastShared = recentLinkShareTimeMap.get(number);
                    // A link shared within the last day counts as recent
                    if (lastShared != null && System.currentTimeMillis() - lastShared < 86400000L) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;

    }

    /**
     * Builds one message per recipient, with the chosen text animation attached and the current
     * conversation and thread id set, and hands each to the view to send. The conversation must
     * already be set.
     */
    private void queueMessages(final String text) {
        for (String address : phoneNumbers) {
            Message message = new Message();
            message.setBody(text);
            message.setAddress(address);
            message.setThreadId(conversation.getThreadId());
            message.setConversation(conversation);
            message.setAttachmentType(0);
            message.setStatus(2);
            message.setTimestamp(System.currentTimeMillis());
            message.setAttachedAnimation(Prefs.getString("key_text_animations", null));

            view.sendBuiltMessage(message);
        }

    }


    /**
     * The address is taken from the passed conversation before the task is submitted. The task
     * looks up the blocklist entry for the resolved number, stores both flags atomically, and then
     * pushes them to the view on the main thread.
     */
    private void loadBlockStatus(final Conversation conversation) {
        final String conversationAddress = conversation.contactJid;
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
            @Override
            public void run() {
                ThreadStatus status = MessageStore.getBlocklistEntry(UtilFunctions.lookupContactName(conversationAddress));
                contactBlocked.set(status.blocked);
                contactSpam.set(status.spam);
                ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setBlocked(contactBlocked.get());
                            view.setSpam(contactSpam.get());
                        }
                    }
                });

            }
        });
    }

    /**
     * Rebuilds contacts, the title, the avatar and phoneNumbers from a map keyed by number; a null
     * map counts as empty. reosContact starts true when there is any entry, is cleared by an
     * invalid or nameless entry, and is forced true when the conversation has an accountUuid, so
     * conversation must be set.
     */
    private void setSelectedContacts(Map<String, Contact> selectedContacts) {
        if (selectedContacts == null) selectedContacts = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        contacts = Collections.synchronizedList(new ArrayList<Contact>());
        if (selectedContacts.size() > 1) view.disableActionMode();

        if (selectedContacts.size() > 0) reosContact = true;

        Uri photo = null;
        for (Map.Entry<String, Contact> contact : selectedContacts.entrySet()) {
            String key = contact.getKey();
            Contact cont = contact.getValue();
            // An entry with no contact or an empty name falls back to its key, which becomes the
            // title part and a new Contact holding that number.
            if (cont != null && cont.getDisplayName().length() > 0) {
                sb.append(",").append(cont.getDisplayName());
                if (!Contact.isValid(cont)) {
                    reosContact = false;
                }
                contacts.add(cont);
            } else {
                sb.append(",").append(key);
                reosContact = false;
                cont = new Contact(key);
                cont.setActualNumber(key);
                contacts.add(cont);
            }
            // The avatar is the photo of the last entry that has one, in map iteration order.
            if (null != cont.getPhotoUri()) {
                photo = Uri.parse(cont.getPhotoUri());
            }

        }
        if (conversation.accountUuid != null && conversation.accountUuid.length() > 0) {
            reosContact = true;
        }
        // The view is told that the contact list changed before the title and avatar are set.
        view.notifyDataChanged();
        // Example: entries for "Ann" and a nameless "5551234" give "Ann,5551234", with the order
        // following the map.
        String title = sb.length() > 0 ? sb.substring(1) : "";

        view.setThreadTitle(title);
        view.setAvatar(photo);
        // The recipients are the map's keys.
        phoneNumbers = selectedContacts.keySet();
    }


    /**
     * An existing threadTag is only shown. Otherwise the "tag_type" extra is shown and posted with
     * the open event. If that extra is absent, a background task fetches the tag from MessageStore
     * by the conversation's thread id, writes threadTag, updates the view and posts the event from
     * that task.
     */
    private void resolveTagType(final Intent intent, final AnalyticsEvent analyticsEvent) {
        if (threadTag != null) {
            view.setThreadTag(threadTag);
        } else {
            threadTag = intent.getStringExtra("tag_type");
            if (threadTag == null) {
                ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.MEDIUM) {
                    @Override
                    public void run() {
                        threadTag = MessageStore.getConversationIds(conversation.getThreadId());
                        if (view != null) {
                            view.setThreadTag(threadTag);
                        }
                        analyticsEvent.currentTag = threadTag;
                        AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_ChatThreadOpem", analyticsEvent);

                    }
                });
            } else {
                view.setThreadTag(threadTag);
                analyticsEvent.currentTag = threadTag;
                AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_ChatThreadOpem", analyticsEvent);
            }
        }

    }

    /**
     * Sets up a thread from the compose screen's contact list. It resolves the recipients, reuses
     * an existing conversation for a single contact or resolves a thread id from the numbers, and
     * sets the title, avatar, messages, SIM and read state. Last, it applies any text, image or
     * forwarded messages carried in a "compose_intent" extra.
     */
    private void loadComposeContacts(final Intent intent) {
        conversation = null;
        StringBuilder number = new StringBuilder(), name = new StringBuilder();
        contacts = Collections.synchronizedList(intent.<Contact>getParcelableArrayListExtra("SELECTED_CONTACTS"));
        phoneNumbers = new HashSet<>();
        // Only a single valid contact makes a reos thread; more than one contact disables action
        // mode.
        if (contacts.size() == 1 && Contact.isValid(contacts.get(0))) reosContact = true;
        if (contacts.size() > 1) view.disableActionMode();
        Uri photo = null;
        // Names and numbers are each appended with a leading comma that is trimmed later; the
        // avatar is the photo of the last contact that has one.
        for (Contact contact : contacts) {
            name.append(",").append(contact.getDisplayName());
            number.append(",").append(contact.getFormattedNumber());
            phoneNumbers.add(contact.getFormattedNumber());
            if (null != contact.getPhotoUri()) {
                photo = Uri.parse(contact.getPhotoUri());
            }
        }
        // Only a lone contact is looked up as an existing conversation; groups always get a thread
        // id from getThreadIdForNumbers.
        if (contacts.size() == 1) {
            String address = contacts.get(0).getFormattedNumber();
            Conversation conv = ChatHistoryDatabase.getInstance(Global.getInstance()).findConversationByContactJid(address);
            if (conv != null) {
                conversation = conv;
                view.setThreadId(conversation.getThreadId());
            }
        }
        if (conversation == null) {
            Conversation smsConversation;
            Set<String> addrsSet = phoneNumbers;

            conversation = new Conversation();
            long threadId = UtilFunctions.getThreadIdForNumbers(addrsSet);
            // A negative thread id hides progress and returns, leaving a new Conversation with no
            // thread id; smsConversation only records which of the two cases happened.
            if (threadId < 0) {
                view.hideProgress();
                smsConversation = null;
            } else {
                conversation.setThreadId(String.valueOf(threadId));

                view.setThreadId(conversation.getThreadId());

                smsConversation = conversation;
            }

            if (smsConversation == null) {

                return;
            }
        }

        String category = conversation.getCategory();

        if (category != null) {
            threadTag = category;
        }
        CLog.log("mIsReosContact", "mIsReosContact result is " + reosContact);
        // Example: contacts Ann (+1555) and Bob (+1666) give the title "Ann,Bob" and the
        // contactJid "+1555,+1666".
        String title = name.substring(1);
        conversation.contactJid = number.substring(1);

        view.setThreadTitle(title);
        if (photo == null) {
            view.setAvatar(null);
        } else {
            view.setAvatar(photo);
        }
        loadMessages(-1);
        // Reos threads show the no-SIM indicator at once, and loadDefaultSim then makes the final
        // choice.
        if (reosContact) {
            simSlot = -1;
            view.showSimIndicator(simSlot);
        }
        loadDefaultSim();
        final String sms_text = intent.getStringExtra("sms_body");
        Intent composeIntent = intent.getParcelableExtra("compose_intent");
        if (composeIntent != null) {
            String action = composeIntent.getAction();
            // Shared text fills the input box; a shared image is resolved to a file path and sent.
            if (Intent.ACTION_SEND.equals(action)) {
                String type = composeIntent.getType();

                if (!TextUtils.isEmpty(type)) {
                    if (type.startsWith("text/")) {
                        String extraIntentBody = composeIntent.getStringExtra(Intent.EXTRA_TEXT);
                        view.setInputText(extraIntentBody);
                    } else if (type.startsWith("image/")) {
                        Uri imageUri = composeIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                        Cursor cursor = null;

                        // The image's file path comes from the MediaStore DATA column of the
                        // shared content Uri.
                        cursor = Global.getInstance().getContentResolver().query(imageUri, null, null, null, null);


                        try {


                            if (cursor != null && cursor.moveToFirst()) {

                                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                List<String> attachments = new ArrayList<>();
                                // Only a non-null path is sent, as one attachment with type 3;
                                // sendMmsAttachments then sets the attachment type from the file
                                // extension.
                                if (columnIndex != -1 && cursor.getString(columnIndex) != null) {
                                    attachments.add(cursor.getString(columnIndex));
                                    sendMmsAttachments(attachments, 3);
                                }
                            }
                            // The view is told that loading finished whether or not an image path
                            // was found.
                            view.onLoadComplete();
                        } finally {
                            // The cursor is closed in finally, so a failed read still releases it.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } else if ("com.evrevex.forward.message".equals(action)) {
                // Each forwarded text is sent through sendMessages.
                sendMessages(composeIntent.getStringArrayListExtra("forward_sms_list"));
            } else {
                // Other actions, or no compose intent at all, fall back to the "sms_body" text.
                if (!TextUtils.isEmpty(sms_text)) {
                    view.setInputText(sms_text);
                }
            }
        } else {
            if (!TextUtils.isEmpty(sms_text)) {
                view.setInputText(sms_text);
            }
        }
        // Read marking runs only on paths that reached a thread id.
        markThreadAsRead();
    }

    /**
     * Sends each forwarded text with the current simSlot straight through sendSms. The
     * default-app, blocked, SIM-readiness and shared-link checks in sendMessage therefore don't
     * apply.
     */
    private void sendMessages(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            sendSms(list.get(i), simSlot, false);
        }
    }

    /**
     * Marks the thread's messages as read in the background and broadcasts the change when flags were updated.
     */
    final void markThreadAsRead() {
        readPending = false;
        // The conversation is captured now, so the task marks this thread even if onNewIntent
        // replaces the field before the task runs.
        final Conversation readConversation = conversation;
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.MEDIUM) {
            @Override
            public void run() {
                // Only a true result from setMessageFlag triggers the rest. The read task then
                // runs inline on this background thread with the thread id in single quotes (for
                // example "'42'"), followed by the "mark_thread_as_read" local broadcast with the
                // tag and thread id.
                if (MessageStore.setMessageFlag(readConversation.getThreadId(), 1, null, false)) {
                    new ThreadReadTask(true, "'" + readConversation.getThreadId() + "'").run();
                    final String threadId = readConversation.getThreadId();
                    Intent intent = new Intent("mark_thread_as_read");
                    // threadTag is read when the task runs, not when it was submitted.
                    intent.putExtra("tag_type", threadTag);
                    intent.putExtra("key_thread_id", threadId);
                    LocalBroadcastManager.getInstance(Global.getInstance())
                            .sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Creates one outgoing media message per attachment path, shows each in the view, and hands
     * the whole list to view.uploadAttachments. With no recipients it shows a toast and returns.
     */
    public void sendMmsAttachments(List<String> attachments, int attachmentType) {
        if (phoneNumbers == null || phoneNumbers.size() <= 0) {
            Toast.makeText(Global.getInstance(), R.string.upload_initiate_fail,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Message> queuedMessages = new ArrayList<>();
        for (String attachment : attachments) {
            Message sent = null;
            String threadId = conversation.getThreadId();
            Set<String> addresses = phoneNumbers;

            // An empty thread id is resolved from the recipients for each attachment. The result
            // isn't stored on the conversation, and a negative id skips that attachment.
            if (threadId == null || threadId.isEmpty()) {

                long threadIdMms = UtilFunctions.getThreadIdForNumbers(addresses);
                if (threadIdMms < 0) {
                    // Failed to get thread id
                    threadId = null;
                } else {
                    threadId = String.valueOf(threadIdMms);
                }
            }
            if (threadId != null) {
                sent = MessageStore.createSmsMessage(threadId, "Reos MMS", addresses, attachmentType);
                if (sent != null) {
                    sent.setMediaUrl(attachment);
                    String fileType = UtilFunctions.getExtension(attachment);
                    // The type follows the extension: "ogg" gives 3, "vcf" gives 2, any other
                    // non-empty extension gives 1, and no extension gives 0. For example,
                    // "note.ogg" is 3 and "photo.jpg" is 1.
                    sent.setAttachmentType(
                            fileType != null && !fileType.isEmpty() ?
                                    (fileType.equals("ogg") ?
                                            3 :
                                            (fileType.equals("vcf") ?
                                                    2 :
                                                    1)) :
                                    0);
                    sent.setType(2);
                    sent.setMediaName(UtilFunctions.getExtension(attachment));
                    // File.length returns 0 when the path doesn't exist.
                    sent.setMediaSize(new File(attachment).length());
                    sent.setStatus(32);
                    AnalyticsEvent mmsTypeEvent = new AnalyticsEvent();
                    mmsTypeEvent.userId = AnalyticsEvents.getDeviceId();
                    mmsTypeEvent.fileType = sent.getMediaMimeType();
                    AnalyticsEvents.postAnalyticsEvent("firebase", "MMS", "", "MMSType", mmsTypeEvent);
                }
            }

            // An attachment with no created message is skipped and is not passed to the upload.
            if (sent == null) {
                continue;
            }
            sent.setConversation(conversation);
            // The current SIM slot travels with the message.
            sent.simId = simSlot;
            queuedMessages.add(sent);

            view.updateMessage(sent, true);
        }

        // Called once with all queued messages, even when none were created.
        view.uploadAttachments(queuedMessages);
    }

    /**
     * Updates the in-memory flag first, so sendMessage sees it at once. It then persists the flag
     * in the background with flag 0 and refreshes the view.
     */
    public void setBlocked(final boolean blocked) {
        contactBlocked.set(blocked);
        setContactFlag(conversation, blocked, 0);
        if (view != null) {
            view.setBlocked(blocked);
        }
    }

    /**
     * Same as setBlocked, but for the spam flag, which is persisted with flag 1.
     */
    public void setSpam(final boolean spam) {
        contactSpam.set(spam);
        setContactFlag(conversation, spam, 1);
        if (view != null) {
            view.setSpam(spam);
        }
    }

    /**
     * Chooses the store action from draftSaved and whether the text is empty. Saved and empty
     * deletes the draft, saved and non-empty updates it, unsaved and non-empty inserts one, and
     * unsaved and empty does nothing. Example: first typing "hi" inserts a draft, and clearing it
     * later deletes it.
     */
    public void saveDraft(String draft) {
        final boolean newDraft = TextUtils.isEmpty(draft);
        if (draftSaved && newDraft) {
            //Delete the draft
            MessageStore.deleteDraft(conversation.getThreadId());
            // After a delete, when the view has a last message, MessageStore.createSmsMessage is
            // called with its id, thread id, the recipients and its SIM, and listeners are told
            // that the thread changed.
            Message last = view.getLastMessage();
            if (last != null) {
                MessageStore.createSmsMessage(last.getId(), last.getThreadId(), phoneNumbers, last.simId);
                UtilFunctions.notifyThreadUpdated(threadTag, conversation.getThreadId());
            }
            draftSaved = false;
        } else if (draftSaved && !newDraft) {
            //Update draft
            MessageStore.updateDraft(draft, conversation.getThreadId());
            UtilFunctions.notifyThreadUpdated(threadTag, conversation.getThreadId());
        } else if (!draftSaved && !newDraft) {
            //Save draft
            if (conversation != null) {
                Draft saveddraft = new Draft();
                saveddraft.text = draft;
                saveddraft.timestamp = System.currentTimeMillis();
                saveddraft.threadId = conversation.getThreadId();
                MessageStore.saveDraft(saveddraft);
                UtilFunctions.notifyThreadUpdated(threadTag, conversation.getThreadId());
            }
            // Set even when no conversation existed to save into, so a later non-empty draft takes
            // the update branch.
            draftSaved = true;

        }
    }

    /**
     * Writes one flag for the conversation's number in the background. setBlocked passes 0 and
     * setSpam passes 1, and toSet chooses between setting and unsetting. The number is resolved
     * from contactJid when the task runs.
     */
    private void setContactFlag(final Conversation address, final boolean toSet, final int flag) {

        ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
            @Override
            public void run() {
                if (toSet) {
                    MessageStore.setBlockOrMute(UtilFunctions.lookupContactName(address.contactJid), flag);
                } else {
                    MessageStore.unsetBlockOrMute(UtilFunctions.lookupContactName(address.contactJid), flag);

                }
            }
        });


    }

}
