/*
 * Keeps the app's chat-history SQLite database and the Android SMS provider in step, using static
 * methods with no state beyond the log tag. Most message writes touch the local tables through
 * MessageDao or ConversationStore and the provider through SmsProviderHelper. A boolean result
 * from such a method is true only when every store it touched reports success. It also manages
 * blocklist rows, where a block value of 0 means blocked and an isMute value of 1 means muted,
 * with -1 clearing either, and it manages per-conversation drafts. importNewSms pulls provider SMS
 * newer than the latest stored message, classifies each one and saves it with its conversation.
 * Status and body changes are posted to a high-priority thread pool, so the provider write can
 * finish after the method returns.
 */
package com.evrevex.common.chatstore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.ChatHistoryDatabase.CommercialGroupUtils;
import com.android.library.chathistory.database.BlocklistStore;
import com.android.library.chathistory.database.ConversationStore;
import com.android.library.chathistory.database.DraftStore;
import com.android.library.chathistory.database.MessageDao;
import com.android.library.chathistory.entities.AudioMMsChatModel;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Draft;
import com.android.library.chathistory.entities.ImageMMSChatModel;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.entities.ThreadStatus;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.HandledSmsIds;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.PhoneNumberHelper;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.neonmessage.InterfaceClass;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MessageStore {

    private static final String TAG = MessageStore.class.getSimpleName();

    /**
     * idArr[0] is the local message key, and the optional idArr[1] is the provider-side key; both
     * are paired with the same id. Returns false without touching either store when id is null or
     * empty or idArr is null. The flag is passed to both deletes, so each side can also drop its
     * thread when no messages are left.
     */
    public static boolean deleteFromBothTables(String id, String[] idArr, boolean deleteThreadIfNoncontainMessages) {
        if(TextUtils.isEmpty(id) || idArr == null){
            return false;
        }
        boolean delFromMessages = MessageDao.deleteMessages(Global.getInstance(), idArr[0], id,deleteThreadIfNoncontainMessages);
        boolean delFromAndroid = true;
        // With a one-element array, only the local table is changed and delFromAndroid stays true,
        // so the result depends on the local delete alone.
        if (idArr.length > 1) {
            delFromAndroid = SmsProviderHelper.getInstance().deleteThreadMessages(id, idArr[1], deleteThreadIfNoncontainMessages);
        }
        CLog.debug("testStarImp", " delFromAnd : " + delFromAndroid + "  , delFromMsgTbl : " + delFromMessages);
        return delFromAndroid && delFromMessages;
    }

    /**
     * Only a message without a media URL is removed from the provider by its uuid. A media message
     * skips that step, and the result then reflects the local delete alone.
     */
    public static boolean deleteMessage(Message message) {
        boolean delFromAndroid = true;
        boolean delFromMessages;
        if (message.getMediaUrl() == null) {
            delFromAndroid = SmsProviderHelper.getInstance().deleteSmsById(Global.getInstance(), message.getUuid());
        }
        // The uuid is passed as a single-quoted literal, the same form deleteMessageById uses for
        // MessageDao.deleteMessage.
        delFromMessages = MessageDao.deleteMessage(Global.getInstance(), "'" + message.getUuid() + "'");
        return delFromAndroid && delFromMessages;
    }

    /**
     * No row is removed here. The type and date are written to the local row as given, and to the
     * provider as a status mapped through SmsTypeMapper.mapStatus. The provider is touched only
     * when mediaUrl is null; otherwise delFromAndroid stays true.
     */
    public static boolean deleteMessageByTypeAndDate(String id, int type, long date, String mediaUrl) {
        boolean delFromAndroid = true;
        boolean delFromMessages = MessageDao.updateStatusAndDate(Global.getInstance(), id, type, date);
        if (mediaUrl == null) {
            delFromAndroid = SmsProviderHelper.getInstance().updateStatusAndDate(id, SmsTypeMapper.mapStatus(type), date);
        }
        return delFromAndroid && delFromMessages;
    }

    /**
     * Builds an outgoing message without storing it. A null or empty threadId is resolved from the
     * numbers, and any other value must parse as a long or NumberFormatException propagates.
     * importance picks the model class: 3 gives an image model, 4 an audio model and any other
     * value a plain Message.
     */
    public static Message createSmsMessage(String threadId, String body, Set<String> numbers, int importance) {
        long realId;

        if (threadId == null || threadId.isEmpty()) {
                realId = UtilFunctions.getThreadIdForNumbers(numbers);
        } else {
            realId = Long.parseLong(threadId);
        }

        // A negative thread id, for example -1 from the number lookup, is treated as failure and
        // yields null.
        if (realId < 0) {
            return null;
        }
        CLog.debug(TAG, "addSmsToDb thread id is " + threadId + numbers.toString());
        CLog.debug(TAG, "new thread id " + realId);
        if (numbers != null && !numbers.isEmpty()) {
            // Only one number becomes the address: whichever the set's iterator yields first. For
            // a set like {A, B}, the message is addressed to that one entry.
            String returnNumber = numbers.iterator().next();
            Message message;
            // 3 = image mms, 4 = audio mms
            switch (importance) {
                case 3:
                    message = new ImageMMSChatModel();
                    break;
                case 4:
                    message = new AudioMMsChatModel();
                    break;
                
                default:
                    message = new Message();
                    break;
            }
            // The new message is stamped with the current time, the MAIN sms type, read = true and
            // status 2, before any store sees it.
            message.setBody(body);
            message.setDate(System.currentTimeMillis());
            message.setAddress(returnNumber);
            message.setSmsType(UtilFunctions.smsTypeToIndex(UtilFunctions.SMS_TYPE.MAIN));
            message.setThreadId(Long.toString(realId));
            message.setRead(true);
            message.setStatus(2);
            return message;
        }
        return null;
    }

    /**
     * Returns at once. The work runs later on the high-priority pool: the local row is updated
     * first, then the provider, so a provider failure leaves the local status already changed.
     */
    public static void updateMessageStatus(final String uuid, final int status) {
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask<Object>(Priority.HIGH) {
            @Override
            public final void run() {
                ChatHistoryDatabase.getInstance(Global.getInstance()).updateMessageStatus(uuid, status);
                try {
                    SmsProviderHelper.getInstance().updateStatus(uuid, SmsTypeMapper.mapStatus(status));
                } catch (NumberFormatException e) {
                    RuntimeException exception = new RuntimeException("Exception in parsing uuid when updating status " + e);
                    try {
                        // An IllegalStateException from the reporting call itself is swallowed, so
                        // a reporting failure cannot end the task with an exception.
                        Crashlytics.logException(exception);
                    } catch (IllegalStateException ex) {
                    }
                }
            }
        });
    }

    /**
     * The provider update is queued on the pool, but the local update runs synchronously. The
     * returned value therefore reflects only the local table, and the provider write may not have
     * run yet when the caller sees it.
     */
    public static boolean updateMessageBodyAndStatus(final String sms_id, final String body, final int status, final int importance) {
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask<Object>(Priority.HIGH) {
            @Override
            public final void run() {
                try {
                    int[] androidTypeAndStatus = SmsTypeMapper.mapTypeAndStatus(importance, status);
                    // Element 1 of the mapped pair goes in the earlier argument position and
                    // element 0 in the last, so the order here must follow the layout of
                    // SmsTypeMapper.mapTypeAndStatus.
                    SmsProviderHelper.getInstance().updateSmsBody(Global.getInstance(), sms_id, body, androidTypeAndStatus[1], androidTypeAndStatus[0]);
                } catch (NumberFormatException e) {
                    RuntimeException exception = new RuntimeException("Exception in parsing uuid when updating msg body " + e);
                    try {
                        Crashlytics.logException(exception);

                    } catch (IllegalStateException ex) {
                    }
                }
            }
        });
        boolean isUpdated = MessageDao.updateBodyAndStatus(Global.getInstance(), sms_id, body, status);
        CLog.debug(TAG, "update status " + isUpdated + " " + status);
        return isUpdated;
    }

    /**
     * The provider insert runs first because its returned row id becomes the message's uuid and
     * id. The local save uses that id. Returns false when the provider gives null, an empty string
     * or "0".
     */
    public static boolean insertMessage(Message message) {
        CLog.debug(TAG, "inserting data type" + message.getViewType());
        boolean isSuccess = false;

        String uuid = SmsProviderHelper.getInstance().insertSms(message, message.getAddress());
        if (uuid == null) {
            new RuntimeException("UUID Null in incoming message");
        } else {
            message.setUuid(uuid);
            message.setId(uuid);
            //inserting message in the database
            if (uuid != null && !uuid.isEmpty() && !uuid.equals("0")) {
                // The id is recorded in HandledSmsIds before the local save. A non-numeric id
                // throws NumberFormatException out of this method.
                HandledSmsIds.getInstance().markHandled(Long.parseLong(uuid));
                isSuccess = MessageDao.saveMessage(Global.getInstance(), message);
            }
        }
        return isSuccess;
    }

    /**
     * Fills the caller's message in place and returns the same instance, or null. Thread
     * resolution and the null or negative cases match createSmsMessage. Type 2, attachment type 5
     * and status 32 are fixed here rather than taken from the message.
     */
    public static Message fillSmsMessage(Message message, String threadId, Set<String> numbers) {
        long realId;

        if (threadId == null || threadId.isEmpty()) {
            realId = UtilFunctions.getThreadIdForNumbers(numbers);
        } else {
            realId = Long.parseLong(threadId);
        }

        if (realId < 0) {
            return null;
        }
        CLog.debug(TAG, "addSmsToDb thread id is " + threadId + numbers.toString());
        CLog.debug(TAG, "new thread id " + realId);
        if (numbers != null && !numbers.isEmpty()) {
            String returnNumber = numbers.iterator().next();
            // Only the first number the set's iterator yields becomes the address. The body
            // already on the message is left untouched.
            message.setType(2);
            message.setAttachmentType(5);
            message.setDate(System.currentTimeMillis());
            message.setAddress(returnNumber);
            message.setSmsType(UtilFunctions.smsTypeToIndex(UtilFunctions.SMS_TYPE.MAIN));
            message.setThreadId(Long.toString(realId));
            message.setRead(true);
            message.setStatus(32);
            return message;
        }
        return null;
    }

    /**
     * Passes id, uuid and chatType unchanged to MessageDao.updateMediaUrlAndStatus and returns its
     * result.
     */
    public static boolean updateConversationType(String id, String uuid, int chatType) {
        return MessageDao.updateMediaUrlAndStatus(Global.getInstance(), id, uuid, chatType);
    }

    /**
     * No message row is inserted here. Only the conversation's last-message data is written
     * through ConversationStore.updateLastMessage.
     */
    public static boolean saveMessage(Message message) {
        return ConversationStore.updateLastMessage(Global.getInstance(), message);
    }

    // a message sent to several numbers is kept once, in a conversation whose contact is the list of numbers
    public static boolean saveGroupMessage(Message message, String numbers) {
        return ChatHistoryDatabase.getInstance(Global.getInstance()).saveMessageToConversation(message, numbers);
    }

    /**
     * The argument is a single message id. Nothing is deleted, and false is returned, unless the
     * message maps to a commercial-group conversation. The provider is not touched.
     */
    public static boolean deleteMessageById(String uuidArray) {

        boolean isDeleted = false;

        String messageId = uuidArray;

        String entityJid = ConversationStore.getCommercialGroupByMessage(Global.getInstance(), messageId);

        if (!TextUtils.isEmpty(entityJid)) {
            boolean isMessageDeleted = MessageDao.deleteMessage(Global.getInstance(), "'" + messageId + "'");
            // After the delete, the newest remaining message of that conversation becomes its last
            // message. The result is true only if both the delete and this update succeeded.
            Message message = MessageDao.getLatestMessage(Global.getInstance(), entityJid);
            if (message != null) {
                boolean isUpdated = ConversationStore.updateLastMessageForConversations(Global.getInstance(), entityJid, message);
                android.util.Log.i("isDeleted", " del " + isMessageDeleted + " isUpdated " + isUpdated + " convIDs " + entityJid + " smsids " + messageId + " body " + message.getBody());
                if (isUpdated && isMessageDeleted) isDeleted = true;
            } else {
                // When no message remains, the conversation itself is removed. The result is then
                // that removal's outcome, whatever the message delete returned.
                isDeleted = ConversationStore.deleteConversationsByUuids(Global.getInstance(), entityJid);
            }
        }

        return isDeleted;

    }

    /**
     * Returns the key ConversationStore.getConversationKey reports for the id.
     */
    public static String getConversationIds(String id) {
        return ConversationStore.getConversationKey(Global.getInstance(), id);
    }

    public static boolean updateMessage(Message message, String uuid) {
        // Writes the message's own fields through MessageDao.updateMessage and returns its result.
        return MessageDao.updateMessage(Global.getInstance(), message);

    }

    /**
     * Despite the name, this removes a conversation: a null key returns false at once. For a
     * group, the key is first swapped for the conversation ids that ConversationStore returns for
     * uuid. The provider thread is deleted before the local rows, and the result reflects only the
     * local delete.
     */
    public static boolean replaceConversationKey(String jid_entityId, String uuid, boolean isGroup) {

        boolean isDeleted = false;
        if (jid_entityId == null) {
            isDeleted = false;
        } else {
            if (isGroup) {
                jid_entityId = ConversationStore.getCommercialGroupConversationIds(Global.getInstance(), uuid, jid_entityId);
            }
            SmsProviderHelper.getInstance().deleteByThreadId(jid_entityId);
            isDeleted = ConversationStore.deleteConversationsByUuids(Global.getInstance(), jid_entityId);
        }
        return isDeleted;
    }

    /**
     * flag 0 blocks and flag 1 mutes; any other flag returns false without writing. An insert is
     * tried first, with is_contact = 1. SQLiteDatabase.insert returns -1 on error, which here
     * covers a row that already exists.
     */
    public static boolean setBlockOrMute(String jid, int flag) {
        boolean result = true;
        Context context = Global.getInstance();
        if (flag == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("contact_or_conversation_id", jid);
            contentValues.put("block", 0);
            contentValues.put("is_contact", 1);
            // insert failed, update the existing entry instead
            if (ChatHistoryDatabase.getInstance(context).getWritableDatabase().insert("blocklist", null, contentValues) <= 0) {
                result = BlocklistStore.updateBlocklistField(context, jid, 0, "block");
            }
        } else if (flag == 1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("contact_or_conversation_id", jid);
            contentValues.put("isMute", 1);
            contentValues.put("is_contact", 1);
            long insertedRow = ChatHistoryDatabase.getInstance(context).getWritableDatabase().insert("blocklist", null, contentValues);
            // In the mute branch, only -1 leads to updating the existing row's isMute to 1. Any
            // other non-positive row id gives false. The block branch falls back to its update for
            // every value of 0 or less.
            if (insertedRow <= 0L) {
                result = insertedRow == -1L ? BlocklistStore.updateBlocklistField(context, jid, 1, "isMute") : false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * flag 0 selects blocked rows (block = 0) and flag 1 selects muted rows (isMute = 1). Any
     * other flag leaves the selection null, so every blocklist row is returned. The LEFT JOIN
     * keeps blocklist rows that have no matching contact.
     */
    public static List<ThreadStatus> getBlockedList(int flag) {
        Context context = Global.getInstance();
        String selection = null;
        if (flag == 0) {
            selection = "block = " + flag;
        } else if (flag == 1) {
            selection = "isMute = " + flag;
        }
        String[] columns = new String[]{"contact_or_conversation_id", "block", "isMute", "is_contact"};
        String tables = "blocklist LEFT JOIN contacts ON jid = contact_or_conversation_id";
        return BlocklistStore.readBlocklist(ChatHistoryDatabase.getInstance(context).getWritableDatabase().query(tables, null, selection, null, null, null, null));
    }

    /**
     * Sets the field to -1 rather than deleting the row, so the row stays. A later setBlockOrMute
     * insert for the same id then goes through its update fallback. Returns false for an empty id
     * or a flag other than 0 or 1.
     */
    public static boolean unsetBlockOrMute(String userId, int flag) {
        boolean result = false;
        if (flag == 0) {
            Context context = Global.getInstance();
            if (!TextUtils.isEmpty(userId)) {
                result = BlocklistStore.updateBlocklistField(context, userId, -1, "block");
            }
        } else if (flag == 1) {
            Context context = Global.getInstance();
            if (!TextUtils.isEmpty(userId)) {
                result = BlocklistStore.updateBlocklistField(context, userId, -1, "isMute");
            }
        }
        return result;
    }

    public static ThreadStatus getBlocklistEntry(String jid) {
        // Returns the ThreadStatus that BlocklistStore.getEntry builds for this id.
        return BlocklistStore.getEntry(Global.getInstance(), jid);
    }

    public static boolean deleteBlockEntry(String jid) {
        // Removes the id's blocklist row through BlocklistStore and returns whether it succeeded.
        return BlocklistStore.deleteEntry(Global.getInstance(), jid);
    }

    public static boolean setMessageFlag(String id, int flag, String uuidArray, boolean isQuickSave) {
        // The flag and ids are handed unchanged to ConversationStore.updateUnreadCount, together
        // with isQuickSave.
        return ConversationStore.updateUnreadCount(Global.getInstance(), flag, id, uuidArray, isQuickSave);
    }

    public static boolean updateMessageStar(String messageIds, int starred) {
        // messageIds is passed unchanged, so it must be in the form
        // ConversationStore.updateMessageStar expects.
        return ConversationStore.updateMessageStar(Global.getInstance(), messageIds, starred);
    }

    /**
     * Clears mute (flag 1) or block (flag 0) by writing -1 on every blocklist row of the
     * conversation's contacts. Contacts without a row stay without one, and other flags do
     * nothing. The update's row count is not reported.
     */
    public static void unsetConversationBlockOrMute(String convId, int flag) {
        String jids = ConversationStore.getContactJidsList(Global.getInstance(), convId);
        if (flag == 1) {
            SQLiteDatabase sqliteDB = ChatHistoryDatabase.getInstance(Global.getInstance()).getWritableDatabase();
            // The jids string is spliced into the IN clause as it is, so it must already be a
            // comma-separated list of SQL literals.
            String whereClause = "contact_or_conversation_id IN (" + jids + ")";
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("isMute", -1);
            sqliteDB.update("blocklist", updatedValues, whereClause, null);
        } else if (flag == 0) {
            SQLiteDatabase sqliteDB = ChatHistoryDatabase.getInstance(Global.getInstance()).getWritableDatabase();
            String whereClause = "contact_or_conversation_id IN (" + jids + ")";
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("block", -1);
            sqliteDB.update("blocklist", updatedValues, whereClause, null);
        }
    }

    /**
     * Decides by strict majority over the contacts' blocklist rows. Rows with block 0 count as
     * blocked and every other value as not blocked; isMute 1 counts as muted. For block values 0,
     * 0 and -1, 2 > 1 gives blocked. For 0 and -1, 1 > 1 is false, so a tie is not blocked, and no
     * rows gives neither blocked nor muted.
     */
    public static ThreadStatus getBlockStatusEntry(String convId) {

        String jids = ConversationStore.getContactJidsList(Global.getInstance(), convId);
        SQLiteDatabase sqliteDB = ChatHistoryDatabase.getInstance(Global.getInstance()).getReadableDatabase();
        String whereClause = "contact_or_conversation_id IN (" + jids + ")";

        Cursor cursor = sqliteDB.query(
                "blocklist",
                null,
                whereClause,
                null,
                null,
                null,
                null,
                null
        );

        int notBlocked = 0;
        int blocked = 0;
        int muted = 0;
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("block")) == 0) {

                blocked++;
            } else {
                notBlocked++;
            }
            if (cursor.getInt(cursor.getColumnIndex("isMute")) == 1) {

                muted++;
            }
        }
        // The muted test compares muted rows with the rest of the row count. For example, 1 muted
        // out of 3 gives 1 > 2, which is false. The count is read before the cursor is closed.
        ThreadStatus threadStatus = new ThreadStatus(jids, true, blocked > notBlocked ? true : false, muted > cursor.getCount() - muted ? true : false);
        cursor.close();
        return threadStatus;
    }

    // Draft helpers
    public static boolean saveDraft(Draft draft) {
        long result = -1;
        Context context = Global.getInstance();

        ContentValues contentValues = new ContentValues();
        contentValues.put("conv_uuid", draft.threadId);
        contentValues.put("body", draft.text);
        contentValues.put("date", draft.timestamp);
        result = ChatHistoryDatabase.getInstance(context).getWritableDatabase().insert("DRAFT", null, contentValues);

        return result > 0;
    }

    public static Draft getDraft(String uuid) {
        return DraftStore.getDraft(Global.getInstance(), uuid);
    }

    /**
     * Updates the body of the draft keyed by conv_uuid and refreshes its date to now. The key is a
     * bound argument. Returns false without writing for an empty uuid, and also when no row
     * matched.
     */
    public static boolean updateDraft(String body, String uuid) {
        boolean result = false;
        Context context = Global.getInstance();
        if (!TextUtils.isEmpty(uuid)) {
            String selection = "conv_uuid = ?";
            String[] selectionArgs = {uuid};
            ContentValues updDraft = new ContentValues();
            updDraft.put("date", System.currentTimeMillis());
            updDraft.put("body", body);
            int rowsUpdated = ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("DRAFT", updDraft, selection, selectionArgs);
            if (rowsUpdated > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Deletes every draft row with this conv_uuid and returns true if at least one went. An empty
     * uuid returns false without a query.
     */
    public static boolean deleteDraft(String uuid) {
        boolean result = false;
        Context context = Global.getInstance();
        if (!TextUtils.isEmpty(uuid)) {
            String selection = "conv_uuid = ?";
            String[] selectionArgs = {uuid};
            int rowsDeleted = ChatHistoryDatabase.getInstance(context).getWritableDatabase().delete("DRAFT", selection, selectionArgs);
            if (rowsDeleted > 0) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isContactBlocked(String jid) {
        // Returns what ConversationStore.isContactBlocked reports for this jid.
        return ConversationStore.isContactBlocked(Global.getInstance(), jid);
    }

    /**
     * Deletes the conversation and removes its thread from the Android provider.
     * @param convId could be entity id or uuid to delete
     */
    public static boolean deleteConversation(String convId) {
        // The local delete runs first, and the same convId is then used as the provider thread id.
        // The result reflects only the local delete.
        boolean success = ConversationStore.deleteConversations(Global.getInstance(),convId);
        SmsProviderHelper.getInstance().deleteByThreadId(convId);

        return success;
    }

    /**
     * Resolves a provider thread to its participants in two steps. The first row of the thread's
     * recipients query holds recipient ids, and each id is looked up in the canonical-address
     * table. A null first cursor gives an empty list, and no row gives an empty list too.
     */
    public static ArrayList<String> getRecipientAddresses(@NonNull String threadId) {
        Cursor cursor = Global.getInstance().getContentResolver().query(Uri.parse("content://mms-sms/conversations/" + threadId + "/recipients"),
                null, null, null, null);
        if (cursor == null) {
            return new ArrayList<>();
        } else {
            ArrayList<String> addresses = new ArrayList<>(cursor.getCount());
            // recipient ids are space-separated values
            if (cursor.moveToNext()) {
                String mIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
                // Splitting on single whitespace characters turns a double space into an empty
                // token, which is skipped below. A value like "12 7" leads to two address lookups.
                String[] recipientIds = mIds.split("\\s");
                for (String recipientId : recipientIds) {
                    if (!recipientId.isEmpty()) {
                        long id = Long.valueOf(recipientId);
                        Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms-sms/canonical-address"), id);
                        Cursor c = Global.getInstance().getContentResolver().query(uri, null, null, null, null);
                        String address = "";
                        if (c != null) {
                            if (c.moveToFirst())
                                address = c.getString(c.getColumnIndex("address"));
                            // If the lookup cursor has no row, the address stays empty but is
                            // still formatted and added, so the list keeps one entry per recipient
                            // id. Spaces are stripped before E.164 formatting with the SIM
                            // country.
                            address = address.replaceAll("\\s", "");
                            c.close();
                        }
                        addresses.add(PhoneNumberHelper.formatToE164(address, Prefs.getSIMCountryIso()));
                    }
                }
            }
            cursor.close();
            return addresses;
        }
    }

    public static void importNewSms() {
        // The newest date in the local table marks where the import starts. A result of -1 skips
        // the import entirely.
        long latestTime = MessageDao.getLatestMessageDate(Global.getInstance());
        CLog.debug(TAG, "max date is " + latestTime);
        Cursor smsCursor = null;
        if (latestTime != -1) {
            // Rows come from SmsProviderHelper.querySmsAfter for that date. importSmsCursor closes
            // the cursor.
            smsCursor = SmsProviderHelper.querySmsAfter(latestTime);
            if (smsCursor != null) {
                importSmsCursor(smsCursor);
            }
        }
    }

    /**
     * The whole row loop depends on needsInterfaceInit() returning true. The finally block closes
     * the cursor in every case, so it must not be reused after this call. The commercial-group
     * contact string is read once, before the loop.
     */
    private static void importSmsCursor(Cursor allSms) {
        List<String> notifiedNumbers = null;
        try {
            if (Global.getInstance().needsInterfaceInit()) {
                String commercialGroupString = CommercialGroupUtils.getGroupedContactJids(Global.getInstance(), false, false);
                while (allSms.moveToNext()) {
                    Message message = new Message();
                    Conversation conversation = new Conversation();

                    try {

                        int index = allSms.getColumnIndex("address");
                        String returnNumber = null;
                        if (index != -1) {
                            String num = allSms.getString(index);
                            returnNumber = PhoneNumberHelper.formatToE164(num, Prefs.getSIMCountryIso());
                            message.setAddress(returnNumber);
                        }

                        index = allSms.getColumnIndex("thread_id");
                        if (index != -1) {
                            String threadId = allSms.getString(allSms
                                    .getColumnIndex("thread_id"));
                            message.setThreadId(threadId);

                            conversation.setThreadId(message.getThreadId());
                        }

                        conversation.contactJid = returnNumber;

                        // A missing _id column throws here. The per-row catch below then drops
                        // that row.
                        index = allSms.getColumnIndexOrThrow("_id");
                        if (index != -1) {
                            message.setId(allSms
                                    .getString(allSms
                                            .getColumnIndexOrThrow("_id")));
                            message.setUuid(message.getSmsId());
                        }

                        index = allSms.getColumnIndex("body");
                        if (index != -1) {
                            message.setBody(allSms.getString(allSms.getColumnIndex("body")));
                            conversation.lastMsg = message.getBody();

                        } else {
                            message.setBody("");
                        }

                        index = allSms.getColumnIndex("read");
                        if (index != -1) {
                            int isRead = allSms.getInt(allSms.getColumnIndex("read"));
                            message.setRead(isRead == 1 ? true : false);
                            conversation.unreadMessages = isRead;
                        } else {
                            message.setRead(true);
                        }

                        index = allSms.getColumnIndex("date");
                        if (index != -1) {
                            message.setDate(allSms.getLong(allSms.getColumnIndex("date")));
                            conversation.created = message.getDate();
                            conversation.lastMsgTime = message.getDate();
                            conversation.lastDate = message.getDate();
                        }

                        index = allSms.getColumnIndex("type");
                        if (index != -1) {
                            int type = allSms.getInt(allSms.getColumnIndex("type"));
                            // Rows whose type column reads 3 are logged and skipped. Nothing is
                            // saved for them, and no reload broadcast is sent, even at a tenth
                            // position.
                            if (allSms.getString(index).equals(Integer.toString(3))) {
                                CLog.debug(TAG, "discarding : " + allSms.getString(allSms.getColumnIndex("body")));
                                continue;
                            }

                            message.setType(type);
                            message.setAttachmentType(0);
                        }

                        index = allSms.getColumnIndex("status");
                        if (index != -1) {
                            int status = allSms.getInt(allSms.getColumnIndex("status"));
                            message.setStatus(status);
                        }

                        index = allSms.getColumnIndex("date_sent");
                        if (index != -1) {
                            // A positive date_sent replaces the message date, while the
                            // conversation keeps the date column. With date 1000 and date_sent
                            // 900, the message gets 900 and the conversation's times get 1000.
                            long status = allSms.getLong(allSms.getColumnIndex("date_sent"));
                            if (status > 0) {
                                message.setDate(status);
                            }
                        }

                        UtilFunctions.SMS_TYPE smsType;
                        try {
                            // classifying sms
                            if (returnNumber != null) {
                                String smsString = allSms.getString(allSms
                                        .getColumnIndex("body"));

                                smsType = InterfaceClass.classifySms(
                                        returnNumber, smsString, Global.getInstance());
                                if ((smsType == UtilFunctions.SMS_TYPE.NOTIFICATION
                                        || smsType == UtilFunctions.SMS_TYPE.PROMO)
                                        && !commercialGroupString.contains(returnNumber)) {
                                    if (notifiedNumbers == null) {
                                        notifiedNumbers = new ArrayList<String>();
                                    }
                                    if (!notifiedNumbers.contains(returnNumber)) {
                                        notifiedNumbers.add(returnNumber);
                                    }
                                }

                            } else {
                                // classifying all no address sms as main
                                smsType = UtilFunctions.SMS_TYPE.MAIN;
                            }
                            message.setSmsType(UtilFunctions.smsTypeToIndex(smsType));

                        } catch (Exception e) {
                            message.setSmsType(UtilFunctions.smsTypeToIndex(UtilFunctions.SMS_TYPE.MAIN));
                        }

                        ConversationStore.saveMessageConversation(Global.getInstance(), conversation, message);
                        // send reload broadcast every 10 messages
                        if (allSms.getPosition() % 10 == 0) {
                            BroadcastSender.sendReloadMessages(Global.getInstance());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        finally {
            if (allSms != null) {
                allSms.close();
            }
        }
    }

    // fill in a blank contact message for messaging
    public static ContactViewChatModel fillContactMessage(ContactViewChatModel blankMessage, String id, Set<String> numbers) {
        long realId;

        if (blankMessage == null) {
            return null;
        }

        if (id == null || id.isEmpty()) {
            realId = UtilFunctions.getThreadIdForNumbers(numbers);
        } else {
            realId = Long.parseLong(id);
        }

        if (realId < 0) {
            return null;
        }
        if (numbers != null && !numbers.isEmpty()) {
            String returnNumber = numbers.iterator().next();
            // Attachment type 2, type 2 and status 32 are fixed values. The address is the first
            // number the set's iterator yields.
            blankMessage.setAttachmentType(2);
            blankMessage.setType(2);
            blankMessage.setMediaName(UtilFunctions.getExtension(blankMessage.getMediaUrl()));
            blankMessage.setDate(System.currentTimeMillis());
            blankMessage.setAddress(returnNumber);
            blankMessage.setSmsType(UtilFunctions.smsTypeToIndex(UtilFunctions.SMS_TYPE.MAIN));
            blankMessage.setThreadId(Long.toString(realId));
            blankMessage.setRead(true);
            blankMessage.setStatus(32);
            return blankMessage;
        }
        return null;
    }

    /**
     * Applies to every contact jid of the conversation. Status 0 passes 0 then -1 to
     * BlocklistStore.updateBlocklistFlags, and status 1 passes -1 then 1. Any other status returns
     * false without a write.
     */
    public static boolean setConversationBlockOrMute(String entityJid, int status) {
        List<String> jidList = ConversationStore.getContactJids(Global.getInstance(), entityJid);
        if (status == 0) {
            return BlocklistStore.updateBlocklistFlags(Global.getInstance(), jidList, status, -1);
        }
        if (status == 1) {
            return BlocklistStore.updateBlocklistFlags(Global.getInstance(), jidList, -1, status);
        }
        return false;
    }

    public static boolean updateMessageDelivery(String uuid, String jid, int status, long dateSent) {
        // Passes the uuid, jid, status and sent date unchanged to
        // ConversationStore.updateLastMessageInfo and returns its result.
        return ConversationStore.updateLastMessageInfo(Global.getInstance(), uuid, jid, status, dateSent);
    }
}
