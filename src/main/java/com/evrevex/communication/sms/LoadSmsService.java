/*
 * Imports the device's SMS store into the chat history database on a background HandlerThread
 * while a foreground notification shows progress. onStartCommand posts syncTask once. syncTask
 * walks the SMS cursor from a saved position, turning each row into a Message with readMessage and
 * grouping rows into Conversation objects with fillConversation. Rows collect in three parallel
 * pending lists until saveBatch classifies them, adds them to per-conversation or per-group
 * counts, writes them in one transaction and saves the cursor position. A resumed run first
 * rebuilds conversation and group state with loadConversations, and finishSync marks the import
 * done so later starts stop at once.
 */
package com.evrevex.communication.sms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.statement.ConversationStatement;
import com.android.library.chathistory.statement.GroupStatement;
import com.android.library.chathistory.statement.MessageStatement;
import com.android.library.chathistory.statement.ResourceLoader;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageDbHelper;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.services.CommercialGroupSyncService;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.GroupCounts;
import com.evrevex.common.utils.PermissionUtils;
import com.evrevex.common.utils.PhoneNumberHelper;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.neonmessage.InterfaceClass;
import com.evrevex.notification.utils.NotificationIdGenerator;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadSmsService extends Service {
    /**
     * Static, so the id switch made in updateProgress outlasts this instance within the process;
     * the progress notice and the completion notice end up under different ids.
     */
    private static int foregroundNotificationId = 13687;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Cursor position of the next row to import. It is loaded from preferences on the first start
     * and saved after every batch, so a restarted service resumes there.
     */
    int currentIndex = 0;
    int totalCount = 0;
    private Handler handler;
    private long startTime = 0;
    boolean foregroundStarted = false;
    /**
     * Rows per batch: the first batch holds 50, then saveBatch is followed by a doubling capped at
     * 100, so every later batch holds 100.
     */
    int batchSize = 50;

    /**
     * Sender address to group id, and group id to group, read from resources in syncTask. Both
     * stay null until then, and saveBatch, fillConversation and loadConversations read them
     * without a null check, so they must be loaded before any row is processed.
     */
    HashMap<String, Integer> groupIdsByAddress = null;
    HashMap<Integer, CGModel.Groups> groupsById = null;
    /**
     * Running totals per commercial group across all batches; a key appears only when
     * fillConversation or loadConversations first meets a conversation of that group.
     */
    private HashMap<CGModel.Groups, GroupCounts> groupCounts = new HashMap<>();
    /**
     * Keyed by conversation uuid, which fillConversation sets to the message thread id, so lookups
     * by getThreadId() find the conversation.
     */
    HashMap<String, Conversation> conversationsByThread = new HashMap<>();

    /**
     * Maps a formatted sender address to the thread id chosen for it, so each address is looked up
     * once and all its messages share one thread.
     */
    HashMap<String, String> contactNames = new HashMap<>();

    /**
     * Parallel buffers: entry i of each list belongs to the same SMS row, which saveBatch relies
     * on when it matches predictions back to messages.
     */
    List<Message> pendingMessages = new ArrayList<>(100);
    List<String> pendingAddresses = new ArrayList<>(100);
    List<String> pendingBodies = new ArrayList<>(100);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper lets the HandlerThread started in onStartCommand end.
        if (handler != null) {
            handler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once a run has called finishSync, any further start stops right away.
        if (Prefs.syncState.isCompleted()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Keeps a second start from creating another notification and worker thread while one is
        // running; the flag is reset only when permissions are missing.
        if (!foregroundStarted) {
            foregroundStarted = true;
            // Read once here, so a restart of the process continues after the last saved batch.
            currentIndex = getStartingNo();
            Intent notificationIntent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(getApplicationContext(), NotificationIdGenerator.nextId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(Global.getInstance(), R.color.notification_accent_color));

            notificationBuilder.setContentTitle(getResources().getString(R.string.not_title_during_loading));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_white_small_png);
            notificationBuilder.setProgress(100, 0, false);

            // The builder is kept so updateProgress can reuse it for the same notification.
            startForeground(foregroundNotificationId, notificationBuilder.build());

            startTime = System.currentTimeMillis();

            HandlerThread handlerThread = new HandlerThread("syncSmsService");
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
            // The whole import runs on this thread, off the main thread.
            handler.post(syncTask);
        }

        // START_STICKY asks the system to restart the service if it is killed; the saved position
        // lets the new run pick up where the last batch ended.
        return START_STICKY;
    }

    PriorityTask syncTask = new PriorityTask(Priority.HIGH) {
        @Override
        public final void run() {
            // Lowers the worker's priority so the import yields to interactive work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            if (!UtilFunctions.areAssetFilesLoaded()) {
                UtilFunctions.loadAssetFiles();
            }

            if (!Global.getInstance().needsInterfaceInit()) {
                Global.getInstance().interfaceStatus = com.evrevex.neonmessage.InterfaceClass.initClassifiers();
            }

            // The import proceeds only when needsInterfaceInit reports true; otherwise the else
            // branch retries every 5 seconds.
            if (Global.getInstance().needsInterfaceInit()) {
                // Without permissions the flag is reset, so a later start can try again.
                if (!PermissionUtils.hasRequiredPermissions(Global.getInstance())) {
                    foregroundStarted = false;
                    stopSelf();
                    return;
                }

                Uri uri = Uri.parse("content://sms/");
                // Newest messages first; the saved index counts positions in this order.
                Cursor cursor = Global.getInstance().getContentResolver().query(uri, null, null, null, "date DESC");
                try {
                    if (cursor == null) {
                        finishSync();
                        return;
                    }

                    // Sizes the map at about one conversation per 50 messages, clamped to 20..50:
                    // 500 messages give 10, raised to 20; 3000 give 60, lowered to 50.
                    int initialCapacity = cursor.getCount() / 50;
                    if (initialCapacity <= 0 || initialCapacity < 20) {
                        initialCapacity = 20;
                    }
                    if (initialCapacity > 50) {
                        initialCapacity = 50;
                    }
                    conversationsByThread = new HashMap<>(initialCapacity);
                    totalCount = cursor.getCount();

                    if (totalCount > 0) {

                        // A saved index at or past the last row means every row was already
                        // imported.
                        if (currentIndex <= totalCount - 1) {
                            groupIdsByAddress = ResourceLoader.readSenderIds(LoadSmsService.this);
                            groupsById = ResourceLoader.readBrandGroups(LoadSmsService.this);

                            // Only a resumed run needs the conversations and group totals already
                            // stored; without them, counts would restart from zero.
                            if (currentIndex != 0) {
                                loadConversations();
                            }
                        }
                        else { // batch complete
                            Prefs.putBoolean("com.evrevex.osp.message.batchCompleted", true);
                            finishSync();
                            return;
                        }

                        if (cursor.moveToPosition(currentIndex)) {
                            int recordcount = 0;
                            do {
                                recordcount++;
                                Message message = readMessage(cursor);

                                // Messages with no known sender keep the thread id from the SMS
                                // store.
                                if (!message.getAddress().equals("Unknown sender")) {
                                    // use one thread id per address
                                    String threadId = contactNames.get(message.getAddress());
                                    if (threadId == null) {
                                        // -1 means no thread was found for this phone, so the
                                        // store's own thread id is kept.
                                        long id = UtilFunctions.getThreadIdForPhone(message.getAddress());
                                        if (id != -1) {
                                            threadId = String.valueOf(id);    // contact thread id
                                        } else {
                                            threadId = message.getThreadId(); // local thread id
                                        }
                                        contactNames.put(message.getAddress(), threadId);
                                    }

                                    message.setThreadId(threadId);
                                }

                                // The first row seen for a thread creates its conversation; with
                                // the cursor newest first, the last-message fields come from the
                                // newest remaining row.
                                Conversation conversation = conversationsByThread.get(message.getThreadId());
                                if (conversation == null) {
                                    conversation = new Conversation();
                                    conversation = fillConversation(conversation, message);
                                    conversationsByThread.put(conversation.getUuid(), conversation);
                                    // Marks the conversation for a single insert in the next
                                    // saveBatch.
                                    conversation.pendingInsert = true;
                                }

                                pendingMessages.add(message);
                                // The classifier gets the conversation's contactJid, which
                                // fillConversation took from the address of the conversation's
                                // first message.
                                pendingAddresses.add(conversation.contactJid);
                                pendingBodies.add(message.getBody());

                                currentIndex++;

                                // recordcount resets after each save, so with 50 and then 100 the
                                // saves fall after rows 50, 150, 250 and so on.
                                if (recordcount % batchSize == 0) {
                                    saveBatch();
                                    batchSize *= 2;
                                    if (batchSize > 100) {
                                        batchSize = 100;
                                    }
                                    recordcount = 0;
                                }

                            } while (cursor.moveToNext());

                            // Flushes the rows left over after the last full batch.
                            if (recordcount > 0 && pendingMessages.size() > 0) {
                                saveBatch();
                            }

                            Prefs.putBoolean("com.evrevex.osp.message.batchCompleted", true);
                        }

                        cursor.close();
                    }
                    else { // batch complete
                        Prefs.putBoolean("com.evrevex.osp.message.batchCompleted", true);
                        finishSync();
                        return;
                    }
                }
                catch (Exception ex) {
                    // The run stops without finishSync, so the completion state stays unset and
                    // the next start resumes from the last saved position.
                    ex.printStackTrace();
                    BroadcastSender.sendReloadMessages(LoadSmsService.this);
                    stopSelf();
                    return;
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (notificationBuilder != null) {
                    // Shows the completion notice before finishSync stops the service.
                    updateProgress(100);
                }

                finishSync();
            }
            else {
                // Retries the whole task on this thread after 5 seconds.
                handler.postDelayed(syncTask, 5000);
            }
        }
    };

    /**
     * Classifies the buffered rows and adds each to a count. It then writes new groups, new
     * conversations, messages and counts in one transaction, updates progress, empties the buffers
     * and saves the position.
     */
    final void saveBatch() {
        // makePredictions gets bodies and addresses in buffer order, and its result is read with
        // the same index i, so entry i is the prediction for pendingMessages.get(i).
        int[] smsTypes = InterfaceClass.makePredictions(pendingBodies.toArray(new String[pendingBodies.size()]), pendingAddresses.toArray(new String[pendingAddresses.size()]));

        int i = 0;
        for (int smsType : smsTypes) {
            Message message = pendingMessages.get(i);
            Conversation conversation = conversationsByThread.get(message.getThreadId());

            // saved contacts always go to the main inbox
            if (conversation != null && conversation.savedContact) {
                // 0 is the main inbox category, whatever the classifier predicted.
                message.setSmsType(0);
            }
            else {
                // The predicted index is turned into the enum and back into the index stored on
                // the message.
                UtilFunctions.SMS_TYPE smsTypeEnum = UtilFunctions.smsTypeFromIndexLogged(smsType);
                int mappedsmstype = UtilFunctions.smsTypeToIndex(smsTypeEnum);
                message.setSmsType(mappedsmstype);
            }

            // count per commercial group, otherwise per conversation
            if (groupIdsByAddress.containsKey(message.getAddress()) && groupsById.containsKey(groupIdsByAddress.get(message.getAddress()))) {
                // Reached only when both lookups succeed. It expects groupCounts to already hold
                // an entry for the group; for example, a grouped sender's message set to 2 raises
                // that group's promoCount.
                Integer groupId = groupIdsByAddress.get(message.getAddress());
                CGModel.Groups group = groupsById.get(groupId);
                GroupCounts count = groupCounts.get(group);
                switch (message.getSmsType()) {
                    case 0: count.mainCount++; break;
                    case 1: count.notificationCount++; break;
                    case 2: count.promoCount++; break;
                    default: break;
                }
            }
            else {
                // Values other than 0, 1 and 2 add to no count.
                switch (message.getSmsType()) {
                    case 0: conversation.mainCount++; break;
                    case 1: conversation.notificationCount++; break;
                    case 2: conversation.promoCount++; break;
                    default: break;
                }
            }

            i++;
        }

        HashMap<String, Conversation> _conversationsByThread = conversationsByThread;
        List<Message> _pendingMessages = pendingMessages;

        ChatHistoryDatabase chatHistoryDatabase = ChatHistoryDatabase.getInstance(Global.getInstance());
        SQLiteDatabase db = chatHistoryDatabase.getWritableDatabase();

        ConversationStatement cstmtInsertConversation = new ConversationStatement();
        cstmtInsertConversation.compile(db);

        ConversationStatement cstmtUpdateCounts = new ConversationStatement();
        cstmtUpdateCounts.prepareCountsUpdate();
        cstmtUpdateCounts.compile(db);

        MessageStatement cstmtInsertMessage = new MessageStatement();
        cstmtInsertMessage.compile(db);

        GroupStatement cstmtInsertGroup = new GroupStatement();
        cstmtInsertGroup.compile(db);

        // All writes of a batch share one transaction; an exception is printed and ends the
        // writing, and endTransaction in finally runs either way.
        db.beginTransactionNonExclusive();

        try {
            // create groups
            for (CGModel.Groups g : groupCounts.keySet()) {
                // selected marks groups first met since the last batch; clearing it keeps later
                // batches from inserting the group again.
                if (g.selected) {
                    cstmtInsertGroup.insertGroup(g);
                    g.selected = false;
                }
            }

            for (Message message : _pendingMessages) {
                Conversation conversation = _conversationsByThread.get(message.getThreadId());
                // pendingInsert is cleared after the first insert, so a conversation spanning
                // several batches is inserted once and later messages only add rows.
                if (conversation != null && conversation.pendingInsert) {
                    cstmtInsertConversation.insertConversation(conversation);
                    conversation.pendingInsert = false;
                }

                cstmtInsertMessage.insertMessage(message);

                // Conversations without a group name store their own counts; group totals are
                // written by the loop below.
                if (conversation != null && !conversation.hasGroupName()) {
                    cstmtUpdateCounts.updateGroupCounts(conversation);
                }
            }

            // update group wise counts
            for (Map.Entry<CGModel.Groups, GroupCounts> groupCountsEntry : groupCounts.entrySet()) {
                // Every batch rewrites the running totals of all known groups, not just those
                // touched by this batch.
                GroupCounts g = groupCountsEntry.getValue();
                cstmtUpdateCounts.updateCounts(g.mainCount, g.notificationCount, g.promoCount, groupCountsEntry.getKey().groupName);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                MessageStatement.endTransaction(db);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (notificationBuilder != null) {
            // Share of rows imported so far: 150 of 1000 gives 15, with integer division rounding
            // down; totalCount is above zero on every path that reaches here.
            int percent = (currentIndex * 100 / totalCount);
            updateProgress(percent);
        }

        // Cleared only after the write, so the next batch starts empty and the three lists stay
        // aligned.
        pendingMessages.clear();
        pendingBodies.clear();
        pendingAddresses.clear();

        BroadcastSender.sendReloadMessages(LoadSmsService.this);
        // Checkpoints the position read by getStartingNo on the next start.
        saveStartingNo(currentIndex);
    }

    /**
     * Sets a new conversation's identity, unread flag, last-message fields and group from its
     * first message; the caller stores it and marks it for insert.
     */
    final Conversation fillConversation(Conversation conversation, Message message) {
        conversation.setUuid(message.getThreadId());

        // While the old device's read state is not yet applied and a list of read thread ids
        // exists, that list decides the flag: 1 for listed threads, 0 otherwise. Otherwise the
        // flag follows the message's read state.
        if (!Prefs.getBoolean("DONE_readStateFromOLdDevice", false) && !MessageDbHelper.getInstance().getReadThreadIds().isEmpty()) {
            if (MessageDbHelper.getInstance().getReadThreadIds().contains(conversation.getUuid())) {
                conversation.unreadMessages = 1;
            } else {
                conversation.unreadMessages = 0;
            }
        }
        else {
            conversation.unreadMessages = (message.isRead() ? 1 : 0);
        }

        conversation.created = message.getDate();
        conversation.lastMessageId = message.getId();
        conversation.lastMsg = message.getBody();
        conversation.lastDate = message.getDate();
        conversation.lastMsgTime = message.getDate();
        conversation.attributes = message.getMediaExtra();
        conversation.userTag = "NOT_SET";
        conversation.status = 0;

        String address = message.getAddress();
        conversation.contactJid = address;

        // only addresses that look like phone numbers are looked up in contacts
        if (address.matches("^\\+?[\\/.()-]*([0-9][\\/.()-]*){8,}$")) {
            // The pattern needs an optional plus and then at least 8 digits, with only / . ( ) -
            // between them: "0123456789" matches, while "BANK-ALERT" and numbers with spaces do
            // not.
            conversation.savedContact = UtilFunctions.isContact(Global.getInstance(), address);
        }

        try {
            // An address with no group gives a null group, so reading groupName throws and the
            // catch uses the address as the group name.
            Integer groupId = groupIdsByAddress.get(address);
            CGModel.Groups group = groupsById.get(groupId);
            conversation.commercialGroup = group.groupName;
            conversation.groups = group;

            GroupCounts count = groupCounts.get(group);
            // The first conversation of a group creates its counter and flags the group for insert
            // by the next saveBatch.
            if (count == null) {
                group.selected = true;
                count = new GroupCounts();
                groupCounts.put(group, count);
            }
        }
        catch (Exception ex) {
            conversation.commercialGroup = address;
        }

        return conversation;
    }

    /**
     * Builds a Message from the current cursor row, reading each column only if present and
     * falling back to defaults. An exception is printed, and the message is returned as filled so
     * far.
     */
    static Message readMessage(Cursor cursor) {
        Message message = new Message();
        try {
            int index = cursor.getColumnIndex("thread_id");
            if(index != -1) {
                message.setThreadId(cursor.getString(index));
            }

            String addressText = null;

            String rawAddress = null;
            index = cursor.getColumnIndex("address");
            if (index != -1) {
                rawAddress = cursor.getString(index);
            }

            // Addresses are formatted to E.164 with the default region from preferences, so one
            // sender's rows map to the same key.
            if (!TextUtils.isEmpty(rawAddress)) {
                String region = Prefs.getDefaultRegion();
                String address = PhoneNumberHelper.formatToE164(rawAddress, region);
                addressText = address;
            }
            else {
                // no address on the message, fall back on the thread's recipients
                if (message.getThreadId() != null) {
                    // The first recipient of the thread stands in for the missing address.
                    ArrayList<String> recipients = MessageStore.getRecipientAddresses(message.getThreadId());
                    if (recipients.size() > 0) {
                        addressText = recipients.get(0);
                        String region = Prefs.getDefaultRegion();
                        String cvt = PhoneNumberHelper.formatToE164(addressText, region);
                        addressText = cvt;
                    }
                }

                if (TextUtils.isEmpty(addressText)) {
                    // syncTask checks for this exact text to skip the per-address thread lookup.
                    addressText = "Unknown sender";
                }
            }

            message.setAddress(addressText);

            index = cursor.getColumnIndexOrThrow("_id");
            if(index != -1) {
                message.setId(cursor.getString(index));
                // The SMS row id also serves as the message uuid.
                message.setUuid(message.getId());
            }

            index = cursor.getColumnIndex("body");
            if(index != -1) {
                message.setBody(cursor.getString(index));
                // A null body becomes an empty string, as does a missing body column, so the
                // classifier gets no null.
                if(message.getBody() == null) {
                    message.setBody("");
                }
            }
            else {
                message.setBody("");
            }

            index = cursor.getColumnIndex("read");
            if(index != -1) {
                message.setRead(cursor.getInt(index) == 1);
            }
            else {
                // A row without a read column counts as read.
                message.setRead(true);
            }

            index = cursor.getColumnIndex("date");
            if(index != -1) {
                long date = cursor.getLong(index);
                // 0 or -1 mean no date, so date_sent is used instead.
                if (date != 0 && date != -1) {
                    message.setDate(date);
                } else {
                    index = cursor.getColumnIndex("date_sent");
                    if(index != -1) {
                        message.setDate(cursor.getLong(index));
                    }
                }
            }

            index = cursor.getColumnIndex("type");
            if(index != -1) {
                String type = cursor.getString(index);
                type.equals(Integer.toString(Telephony.Sms.MESSAGE_TYPE_DRAFT));
                message.setType(cursor.getInt(index));
                message.setAttachmentType(0);
            }

            index = cursor.getColumnIndex("status");
            if(index != -1) {
                message.setStatus(cursor.getInt(index));
            }
            // Every message starts in the main category; saveBatch sets the predicted one.
            message.setSmsType(UtilFunctions.smsTypeToIndex(UtilFunctions.SMS_TYPE.MAIN));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return message;
    }

    /**
     * Rebuilds conversationsByThread and groupCounts from the conversations table for a resumed
     * run, so new messages join existing conversations and counts continue from the stored values.
     */
    final void loadConversations() {
        ChatHistoryDatabase chatHistoryDatabase = ChatHistoryDatabase.getInstance(Global.getInstance());
        SQLiteDatabase db = chatHistoryDatabase.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query("conversations",
                    new String[]{"uuid", "commercial_group", "contactJid", "main_count", "notification_count", "promo_count"},
                    null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    String jid = cursor.getString(cursor.getColumnIndex("contactJid"));
                    String group = cursor.getString(cursor.getColumnIndex("commercial_group"));
                    int mainCount = cursor.getInt(cursor.getColumnIndex("main_count"));
                    int notificationCount = cursor.getInt(cursor.getColumnIndex("notification_count"));
                    int promoCount = cursor.getInt(cursor.getColumnIndex("promo_count"));

                    Conversation conversation = new Conversation();
                    conversation.setUuid(uuid);
                    conversation.contactJid = jid;
                    if (jid != null && jid.matches("^\\+?[\\/.()-]*([0-9][\\/.()-]*){8,}$")) {
                        conversation.savedContact = UtilFunctions.isContact(Global.getInstance(), jid);
                    }
                    conversation.commercialGroup = group;
                    conversation.mainCount = mainCount;
                    conversation.notificationCount = notificationCount;
                    conversation.promoCount = promoCount;
                    // Keyed by uuid, matching the thread ids syncTask assigns to messages.
                    conversationsByThread.put(uuid, conversation);

                    try {
                        if (groupIdsByAddress.containsKey(jid)) {
                            Integer groupId = groupIdsByAddress.get(jid);
                            if (groupsById.containsKey(groupId)) {
                                CGModel.Groups cgroup = groupsById.get(groupId);
                                conversation.groups = cgroup;

                                GroupCounts count = groupCounts.get(cgroup);
                                if (count == null) {
                                    // The stored counts of the first conversation seen for a group
                                    // seed that group's running total.
                                    count = new GroupCounts(mainCount, notificationCount, promoCount);
                                    groupCounts.put(cgroup, count);
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } while(cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * If the service is already running, this only triggers another onStartCommand, which the
     * foregroundStarted guard ignores.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoadSmsService.class);
        context.startService(intent);
    }

    /**
     * Stored in preferences under a fixed key; 0 means start from the newest message.
     */
    private synchronized int getStartingNo() {
        return Prefs.getPreferences().getInt("com.evrevex.key.startingno", 0);
    }

    private synchronized void saveStartingNo(int val) {
        Prefs.getPreferences().edit().putInt("com.evrevex.key.startingno", val).apply();
    }

    /**
     * Ends the import: syncs commercial groups, sets the completion state checked by
     * onStartCommand, tells the UI to reload and stops the service.
     */
    final void finishSync() {
        CommercialGroupSyncService.sync();
        Prefs.syncState.setCompleted(true);
        BroadcastSender.sendReloadMessages(this); // home counts again and hides its import progress
        stopSelf();
    }

    /**
     * Below 100 it shows the percentage and bar. At 100 it switches to the completion text,
     * cancels the progress notice and moves to a second id, then posts under the current id.
     */
    final void updateProgress(int percent) {
        if (percent < 100) {
            notificationBuilder.setContentText(getResources().getString(R.string.smsload_progress_percentage, Integer.valueOf(percent)));
            notificationBuilder.setProgress(100, percent, false);

        } else {
            long now = System.currentTimeMillis();

            notificationBuilder.setContentText(getResources().getString(R.string.enjoy_reos_message)
            )
                    .setContentTitle(getResources().getString(R.string.not_title_after_loading))
                    .setProgress(0, 0, false)

                    .setAutoCancel(true); // This line will clear the notification after its pressed
            notificationManager.cancel(foregroundNotificationId);
            // Later posts use this id, so the completion notice is kept apart from the foreground
            // one.
            foregroundNotificationId = 13688;
        }

        notificationManager.notify(foregroundNotificationId, notificationBuilder.build());
    }
}
