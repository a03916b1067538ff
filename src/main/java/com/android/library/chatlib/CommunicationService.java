/*
 * Runs the chat connection as a sticky Android service and sends message and roster work to one
 * shared background thread. Connection callbacks set connectAndAuthenticate. onStartCommand and
 * rosterUpdate combine that flag with first-run preferences to decide whether to push local
 * contacts to the roster, fetch the roster, or both. Outgoing messages are checked, stamped and
 * saved through MessageUpdateThread jobs posted to mHandler, and on creation messages still
 * pending are sent again. Roster fetches are guarded so only one runs at a time. Clients bind
 * through ServiceBinder to reach the service object directly.
 */
package com.android.library.chatlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.android.apps.config.util.CLog;
import com.android.library.chatapp.ChatController;
import com.android.library.chatapp.ChatService;
import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Account;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chatlib.queue.MessageManager;
import com.android.library.chatlib.util.ChatLibPrefUtils;
import com.android.library.chatlib.util.CommunicationUtils;
import com.android.library.chatlib.util.MessageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommunicationService extends ChatService {
    /**
     * Static so that MessageUpdateThread jobs and outside callers can post to it. It is rebuilt on
     * each onCreate but always over the same looper, so jobs run one after another on a single
     * thread.
     */
    public static Handler mHandler;
    private static HandlerThread handlerThread = new HandlerThread("CommunicationService");
    static {
        // The thread is started once per process, when the class loads, before any Handler asks
        // for its looper.
        handlerThread.start();
    }
    private Account account;
    MessageManager messageManager;
    /**
     * True only between an authentication or successful reconnect and the next connect or close.
     * Roster work is started only while it is true.
     */
    boolean connectAndAuthenticate = false;
    /**
     * Set by onStartCommand when local contacts still have to be pushed to the roster.
     */
    boolean needRosterUpdate = false;
    /**
     * Set when the first contact push is done but the first roster fetch is not; cleared when a
     * fetch succeeds.
     */
    boolean needsRosterGet = false;

    protected static final String EXTRA_UPDATE_CONTACTS = "extra_update_contacts";

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.info(CommunicationManager.TAG, "onCreate: ");
        // mHandler is replaced here, but jobs already posted to the old handler still run on the
        // same thread.
        mHandler = new Handler(handlerThread.getLooper());
        messageManager = MessageManager.getInstance(this);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // username comes from ChatService; with no user, no account is loaded and nothing
                // is resent. run() is called directly, so the sync executes inline on the handler
                // thread rather than on a new thread.
                if(username != null){
                    account = getAccount();
                    new MessageUpdateThread(CommunicationService.this, MessageUpdateThread.ACTION_SYNC_MESSAGES, getController()).run();
                }
            }
        });

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        CLog.info(CommunicationManager.TAG, "onStartCommand: ");
        messageManager.setMessageListener();

        final boolean firstTimeFinished = ChatLibPrefUtils.getInstance(this).getFirstTimeFinished();

        // Example: on the first start firstTimeFinished is false, so needRosterUpdate is true and
        // a contact push is attempted. After that, only the EXTRA_UPDATE_CONTACTS extra can force
        // a push.
        needRosterUpdate = !firstTimeFinished;

        // START_STICKY restarts can deliver a null intent, hence the null checks.
        if(intent != null && intent.getExtras() != null){
            Bundle bundle = intent.getExtras();
            if(bundle.containsKey(EXTRA_UPDATE_CONTACTS) && bundle.getBoolean(EXTRA_UPDATE_CONTACTS)){
                needRosterUpdate = true;
            }
        }

        //if connect success then add contacts (if we're supposed to) after we've authenticated
        if(connectAndAuthenticate && needRosterUpdate){
            if(getController() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addRoster(null);
                        // Once the first push has finished, a push is followed by a fetch; on the
                        // very first run only the push happens.
                        if(firstTimeFinished) {
                            updateRoster(null);
                        }
                    }
                });
            }
        }else{
            final boolean firstFetchRosterCheck = ChatLibPrefUtils.getInstance(this).getFirstTimeRosterGetFinished();

            // Example: firstTimeFinished true and the roster-get preference false make
            // needsRosterGet true, so a fetch is owed even without a push.
            if (firstTimeFinished && !firstFetchRosterCheck) {
                needsRosterGet = true;
            }

            if (connectAndAuthenticate && needsRosterGet) {
                // Unlike the branch above, this runs updateRoster on the calling thread instead of
                // posting it.
                updateRoster(null);
            }
        }

        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that holds this service only weakly.
        ServiceBinder<CommunicationService> binder = new ServiceBinder<>(this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void syncRoster() {
        updateRoster(null);
    }

    @Override
    public void onConnected(){
        // Connected but not yet authenticated, so roster work must wait.
        this.connectAndAuthenticate = false;
    }

    @Override
    public void onAuthenticated(){
        this.connectAndAuthenticate = true;
        // Roster work deferred by onStartCommand before authentication is started here.
        rosterUpdate();
    }

    @Override
    public void connectionClosed() {
        this.connectAndAuthenticate = false;
    }

    @Override
    public void reconnectSucessfull() {
        this.connectAndAuthenticate = true;
        rosterUpdate();
    }

    /**
     * Mirrors the decision in onStartCommand but posts both kinds of work to mHandler. A push
     * takes priority over a plain fetch when both flags are set.
     */
    public void rosterUpdate(){
        final boolean firstTimeFinished = ChatLibPrefUtils.getInstance(this).getFirstTimeFinished();

        if(connectAndAuthenticate && needRosterUpdate){
            if(getController() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addRoster(null);
                        if(firstTimeFinished) {
                            updateRoster(null);
                        }
                    }
                });
            }
        }else if(connectAndAuthenticate && needsRosterGet){
            if(getController() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRoster(null);
                    }
                });
            }
        }
    }

    /**
     * Lazily loads the account for username from the database and caches it. The first time, if no
     * row exists, it builds one from username and the saved password and inserts it, so later
     * calls return the cached object.
     */
    public Account getAccount(){
        if (account == null) {
            account = ChatHistoryDatabase.getInstance(this).getAccountByUsername(this.username);
            if (account == null) {
                account = new Account(username, username, ChatAppPrefUtils.getInstance(this).getUserpassword());
                SQLiteDatabase database = ChatHistoryDatabase.getInstance(this).getWritableDatabase();
                ChatHistoryDatabase.contextRef.get();
                database.insert("accounts", null, account.toContentValues());
            }
        }
        return account;
    }

    public void sendMessage(Message message) throws NullPointerException, IllegalArgumentException{
        // Both checks run before any packet is built, so an invalid message leaves nothing saved
        // or queued.
        if (message.getCounterpart() == null){
            throw new IllegalArgumentException("Must contain recipient as 'counterPart' ");
        }

        if(message.getConversationUuid() == null || message.getConversation() == null){
            throw new IllegalArgumentException("conversationUuid cannot be null and must have conversation");
        }

        // The packet's stanza id becomes the message uuid, so status updates and resends, which
        // look messages up by uuid, match this row.
        org.jivesoftware.smack.packet.Message message1 = MessageHelper.generateMessagePacket(this, message);
        message.setUuid(message1.getStanzaId());
        // Status 1 is what ACTION_SYNC_MESSAGES queries for, so the message stays eligible for
        // resending until its status changes.
        message.setStatus(1);
        message.setMode(2);
        message.accountUuid = getAccount().getId();

        // The save is queued on the handler thread, while the packet goes to messageManager at
        // once on the caller's thread, so the two are not ordered against each other.
        mHandler.post(new MessageUpdateThread(this, getAccount(), message, MessageUpdateThread.ACTION_MESSAGE_SEND));
        messageManager.updateMessage(message1);

    }

    /**
     * A Runnable job whose action code chooses which fields it reads. Each constructor fills only
     * the fields its action uses, and every constructor holds the context weakly.
     */
    public static class MessageUpdateThread implements Runnable{
        public static final int ACTION_MESSAGE_SEND = 0;
        public static final int ACTION_MESSAGE_RECEIVED = 1;
        public static final int ACTION_MESSAGE_UPDATE = 2;
        public static final int ACTION_MESSAGE_DELETE = 3;
        public static final int ACTION_UPDATE_MESSAGE_STATUS = 4;
        public static final int ACTION_SYNC_MESSAGES = 5;

        WeakReference<Context> mContext;
        int action;
        Message message;
        ChatController controller;

        Account account;

        org.jivesoftware.smack.packet.Message receivedMessage;
        String messageId;
        int messageStatus;


        /**
         * Used for send and update actions, which read message.
         */
        public MessageUpdateThread(Context context, Account account, Message message, int action){
            this.account = account;
            this.message = message;
            this.action = action;
            mContext = new WeakReference<Context>(context);
        }

        /**
         * Used for ACTION_UPDATE_MESSAGE_STATUS, which reads messageId and messageStatus.
         */
        public MessageUpdateThread(Context context, Account account, String messageUuId, int status, int action){
            this.account = account;
            this.messageId = messageUuId;
            this.action = action;
            this.messageStatus = status;
            mContext = new WeakReference<Context>(context);
        }

        /**
         * Used for ACTION_SYNC_MESSAGES, which needs only the controller to resend.
         */
        public MessageUpdateThread(Context context, int action, ChatController controller){
            this.controller = controller;
            this.action = action;
            mContext = new WeakReference<Context>(context);
        }

        /**
         * Always sets ACTION_MESSAGE_RECEIVED for an incoming packet.
         */
        public MessageUpdateThread(Context context, Account account, org.jivesoftware.smack.packet.Message message){
            this.account = account;
            this.action = ACTION_MESSAGE_RECEIVED;
            this.receivedMessage = message;
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            String conversationId = null;
            switch (action){
                case ACTION_MESSAGE_SEND:
                    if(message != null){
                        ChatHistoryDatabase.getInstance(mContext.get()).saveMessage(message);
                    }
                    break;
                case ACTION_MESSAGE_RECEIVED:
                    if(receivedMessage != null){
                        Message message = MessageHelper.generateMessageEntity(mContext.get(), receivedMessage);
                        // Chat messages get a conversation id derived from the counterpart. Group
                        // messages use the part of the sender before "@", so "team7@server" gives
                        // "team7". Any other type, or a group sender with no "@", leaves
                        // conversationId null, and the message is neither saved nor broadcast.
                        if (receivedMessage.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
                            conversationId = MessageHelper.generateConversationUuid(mContext.get(),message.getCounterpart());
                        } else if (receivedMessage.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
                            String groupUuid = receivedMessage.getFrom();
                            if(groupUuid.contains("@")) {
                                conversationId = groupUuid.substring(0, groupUuid.indexOf("@"));
                            }
                        }

                        if(conversationId != null){
                            //check that we have a conversation to correspond
                            Conversation conversation = ChatHistoryDatabase.getInstance(mContext.get()).getConversationByUuid(conversationId);

                            //if it has no account yet, set the account
                            if(conversation != null){
                                String accountUuid = conversation.accountUuid;
                                // A conversation with no account is claimed by the account that
                                // received this message.
                                if(accountUuid == null || accountUuid.length() <= 0){
                                    ChatHistoryDatabase.setConversationAccount(mContext.get(), conversation.getUuid(), account);
                                }
                            }
                            message.setConversationUuid(conversationId);
                            // Received messages are stored with status 4 and tied to this job's
                            // account.
                            message.setStatus(4);
                            message.accountUuid = account.getId();

                            ChatHistoryDatabase.getInstance(mContext.get()).saveMessage(message);

                            // The first argument is true here and false for status updates, so
                            // receivers can tell the two kinds of broadcast apart.
                            Bundle bundle = CommunicationUtils.getMessageUpdateBundle(true, message.getUuid());
                            CommunicationUtils.sendMessageUpdateBroadcast(mContext.get(), bundle);
                        }
                    }
                    break;
                case ACTION_MESSAGE_UPDATE:
                    if(message != null){
                        SQLiteDatabase database = ChatHistoryDatabase.getInstance(mContext.get()).getWritableDatabase();
                        String[] args = {message.getUuid()};
                        ChatHistoryDatabase.contextRef.get();
                        // Matches the row by message_uuid and overwrites it with the message's
                        // current content values.
                        database.update("messages", message.getContentValues(), "message_uuid=?", args);
                    }
                    break;
                case ACTION_MESSAGE_DELETE:
                    break;
                case ACTION_UPDATE_MESSAGE_STATUS:
                    // A null id skips both the database update and the broadcast.
                    if(messageId != null){
                        ChatHistoryDatabase.getInstance(mContext.get()).updateMessageStatus(messageId, messageStatus);
                        Bundle bundle = CommunicationUtils.getMessageUpdateBundle(false, messageId);
                        CommunicationUtils.sendMessageUpdateBroadcast(mContext.get(), bundle);
                    }
                    break;
                case ACTION_SYNC_MESSAGES:
                    SQLiteDatabase syncDatabase = ChatHistoryDatabase.getInstance(mContext.get()).getWritableDatabase();
                    List<Message> unsendMessages = new ArrayList<>();
                    // Status "1" is the status sendMessage assigns, so this reloads every message
                    // still in that state.
                    Cursor cursor = syncDatabase.query("messages", null, "status=?", new String[]{"1"}, null, null, null);
                    // moveToFirst returns false on an empty result, which leaves the empty list so
                    // nothing is sent.
                    if (cursor.moveToFirst()) {
                        unsendMessages = new ArrayList<>(cursor.getCount());
                        do {
                            unsendMessages.add(Message.fromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    for(Message unsend : unsendMessages){
                        // Each pending message is rebuilt as a packet that reuses its stored uuid
                        // as the stanza id, so it keeps the id it was saved under.
                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setTo(unsend.getCounterpart());
                        message.setStanzaId(unsend.getUuid());
                        // Only mode 0 carries its body; other modes are sent without one.
                        switch (unsend.getMode()){
                            case 0:
                                message.setBody(unsend.getBody());
                                break;
                            default:
                                break;
                        }
                        controller.sendMessage(message);
                    }
                    break;
            }
        }
    }


    //interface
    public interface RosterUpdateListener{
        void onRosterUpdateSuccessfull();
        void onRosterUpdateFailed();
    }


    /*ROSTER HANDLING*/
    volatile boolean updatingRoster = false;

    /**
     * Synchronized test-and-set: the first caller gets true and sets the flag. Every later caller
     * gets false until a success or failure callback clears it.
     */
    private synchronized boolean beginRosterUpdate() {
        if (updatingRoster) {
            return false;
        }
        updatingRoster = true;
        return true;
    }

    /**
     * Pushes stored contacts not yet on the roster. The query runs on the calling thread, and the
     * listener is called only on success.
     */
    public void addRoster(final RosterUpdateListener listener){
        SQLiteDatabase database = ChatHistoryDatabase.getInstance(this).getReadableDatabase();
        List<Contact> contacts = new ArrayList<>();
        // Both a null im_is_added and a value of 0 count as not added.
        Cursor c = database.query("contacts", null, "im_is_added is null OR im_is_added = ? ",
                new String[]{"0"}, null, null, null);
        while(c.moveToNext()){
            contacts.add(Contact.fromCursor(c));
        }
        c.close();
        List<RosterItem> items = new ArrayList<>(contacts.size());
        for(Contact contact : contacts){
            String number = contact.getFormattedNumber();
            // Only numbers in international form are sent: "+15550100" passes, while "5550100" or
            // null is skipped.
            if(number == null  || !number.startsWith("+")){
                continue;
            }
            // The number serves as both the id and the display name.
            items.add(new RosterItem(number, number, RosterItem.ACTION.ADD));
        }
        CLog.info(CommunicationManager.TAG, "addRoster: " +items.size());
        // With nothing to add, no request is made and firstTimeFinished is not set, so the push is
        // tried again on later starts.
        if(items.size() > 0)
            addUsersToRoster(items, new RosterLoadListener() {
                @Override
                public void onContactAdded(String jid) {
                }

                @Override
                public void onRosterLoadedSuccessfully(List<RosterItem> rosterItems) {
                    SQLiteDatabase database = ChatHistoryDatabase.getInstance(CommunicationService.this).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("im_is_added", 1);
                    // With no where clause this marks every contact as added, including those
                    // skipped for lacking a "+" prefix.
                    database.update("contacts", values, null, null);
                    if(listener != null){
                        listener.onRosterUpdateSuccessfull();
                    }
                    // From now on onStartCommand skips the automatic push and follows any forced
                    // push with a fetch.
                    ChatLibPrefUtils.getInstance(CommunicationService.this).setFirstTimeFinished(true);
                }

                @Override
                public void onRosterLoadingFailed() {
                }
            });

    }

    /**
     * Fetches the server roster through ChatService's two-argument updateRoster, but only when no
     * other fetch is running. A call made during a fetch is dropped, and its listener is never
     * notified.
     */
    public void updateRoster(final RosterUpdateListener listener){
        if(beginRosterUpdate()) {
            updateRoster(null, new RosterLoadListener() {
                @Override
                public void onContactAdded(String jid) {
                    SQLiteDatabase database = ChatHistoryDatabase.getInstance(CommunicationService.this).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("im_is_added", 1);
                    // Marks only the contact whose jid was just confirmed.
                    database.update("contacts", values, "jid=?", new String[]{jid});
                }

                @Override
                public void onRosterLoadedSuccessfully(List<RosterItem> rosterItems) {
                    // Clears the guard and the pending-fetch flag before processing the result, so
                    // the next updateRoster can start.
                    updatingRoster = false;
                    needsRosterGet = false;
                    if (rosterItems != null) {
                        List<Contact> newContacts = new ArrayList<>(rosterItems.size());
                        for(RosterItem item : rosterItems){
                            // Each roster entry becomes a Contact keyed by its user id, carrying
                            // the server's name, and all of them are tied to the current account.
                            Contact contact = new Contact(item.getUserId());
                            contact.setServerName(item.getName());
                            newContacts.add(contact);
                        }
                        ChatHistoryDatabase.ContactQueries.assignAccount(CommunicationService.this, newContacts, getAccount());
                    }

                    ChatLibPrefUtils.getInstance(CommunicationService.this).setFirstTimeRosterGetFinished(true);

                    if (listener != null) {
                        listener.onRosterUpdateSuccessfull();
                    }

                }
                @Override
                public void onRosterLoadingFailed() {
                    // Clears the guard but leaves needsRosterGet set, so a later rosterUpdate
                    // tries the fetch again.
                    updatingRoster = false;
                    if (listener != null) {
                        listener.onRosterUpdateFailed();
                    }
                }
            });
        }
    }


    public void addIndividualToRoster(String number){
        // Same "+" rule as addRoster; any other number is ignored without notice.
        if(number != null && number.startsWith("+")){
            getController().addUserToRoster(number);
        }
    }

    /**
     * Passing updateContacts as true forces a contact push in onStartCommand even after the first
     * run.
     */
    public static void startMe(Context context, boolean connect, boolean updateContacts){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.putExtra("extra_connect", connect);
        //update contacts
        intent.putExtra(EXTRA_UPDATE_CONTACTS, updateContacts);
        context.startService(intent);
    }

    public static void stopMe(Context context){
        Intent intent = new Intent(context, CommunicationService.class);
        context.stopService(intent);
    }

    /**
     * Holds the service weakly so a client keeping the binder does not keep the service object
     * alive. getService returns null once the service has been collected.
     */
    public static class ServiceBinder<S> extends Binder {
        private final WeakReference<S> mService;

        public ServiceBinder(S service) {
            this.mService = new WeakReference<>(service);
        }

        public S getService() {
            return this.mService.get();
        }
    }

}
