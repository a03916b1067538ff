/*
 * Static helpers read and write the "messages" table of the single ChatHistoryDatabase instance,
 * which each method gets from the Context before opening a readable or writable database. Writes
 * are keyed by message_uuid or conversation_uuid and report whether any row changed. insertMessage
 * falls back to creating the conversation through ConversationStore, and updateMessage falls back
 * to ChatHistoryDatabase.saveMessage. The two loaders turn each row into a Message subclass chosen
 * by createMessageFromType and filled by readMessage, and they share the static lastDateModel
 * while deciding which messages show a date.
 */
package com.android.library.chathistory.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.AudioMMsChatModel;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.DateChatModel;
import com.android.library.chathistory.entities.ImageMMSChatModel;
import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.statement.TableNames;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDao {


    private static final String TAG = MessageDao.class.getSimpleName();
    /**
     * Holds the DateChatModel of the last row read by loadMessages or loadAllMessages. It is
     * public and static, so every caller shares it and it survives between calls. On the first row
     * of a call it is compared, but no flag is set because the result list is still empty.
     */
    public static DateChatModel lastDateModel = null;


    /**
     * Returns whatever the database helper's own saveMessage reports; no table access happens
     * here.
     */
    public static boolean saveMessage(Context context, Message message) {
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        return database.saveMessage(message);

    }

    /**
     * Uses CONFLICT_IGNORE, so a failed insert returns -1 instead of throwing. Any -1 from this
     * first attempt, whatever its cause, leads to the conversation branch and one second attempt
     * with the same values.
     */
    public static boolean insertMessage(Context context, Message message, String contactJid) {
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        long result = db.insertWithOnConflict("messages", null, message.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
        if (result == -1) {
            // the message could not be stored, so create its conversation first and retry
            Conversation conversation = new Conversation();
            conversation.setUuid(message.getConversationUuid());
            conversation.accountUuid = message.accountUuid;
            conversation.created = message.getDate();
            conversation.lastMsg = message.getBody();
            conversation.lastDate = message.getDate();
            conversation.lastMsgTime = message.getDate();
            conversation.contactJid = contactJid;
            conversation.read = message.isRead();
            // The new conversation starts with one unread message. At most one counter is set by
            // tag: 0 sets mainCount, 1 sets notificationCount, 2 sets promoCount, and any other
            // tag leaves all three unset.
            conversation.unreadMessages = 1L;
            if (message.getTag() == 0) {
                conversation.mainCount = 1L;
            } else if (message.getTag() == 1) {
                conversation.notificationCount = 1L;
            } else if (message.getTag() == 2) {
                conversation.promoCount = 1L;
            }
            ConversationStore.insertConversation(context, conversation);
            // If this second insert also returns -1, saved stays false and the status update below
            // is skipped.
            result = db.insertWithOnConflict("messages", null, message.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
        }
        boolean saved = false;
        if (result != -1) {
            // Runs only after a successful insert and writes the message's status again through
            // the helper, keyed by its id.
            ChatHistoryDatabase.getInstance(context).updateMessageStatus(message.getId(), message.getStatus());
            saved = true;
        }
        return saved;
    }

    /**
     * conversationUuids and mUuidsNot are pasted verbatim into IN (...) clauses, so callers pass
     * ready-made SQL list items. With includeLastChar true, it deletes every message in those
     * conversations except the listed ones, or all of them when the list is empty. With
     * includeLastChar false, it deletes only the listed messages inside those conversations.
     */
    public static boolean deleteMessages(Context context, String mUuidsNot, String conversationUuids, boolean includeLastChar) {
        boolean deleted = false;

        // When the list is empty and includeLastChar is false, nothing is deleted and the method
        // returns false without opening the database.
        if (!TextUtils.isEmpty(mUuidsNot) || includeLastChar) {
            String whereClause = "conversation_uuid IN ( " + conversationUuids + ")";
            if (includeLastChar) {
                if (!TextUtils.isEmpty(mUuidsNot)) {
                    // Example: includeLastChar true and mUuidsNot "'m1','m2'" gives
                    // "conversation_uuid IN ( X) AND message_uuid NOT IN ('m1','m2')".
                    whereClause += " AND message_uuid NOT IN ("
                            + mUuidsNot
                            + ")";
                }
            } else {
                if (!TextUtils.isEmpty(mUuidsNot)) {
                    whereClause += " AND message_uuid IN ("
                            + mUuidsNot
                            + ")";

                } else {
                    return false;
                }
            }

            ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
            SQLiteDatabase db = database.getWritableDatabase();
            // deleted becomes true only when at least one row was removed.
            int result = db.delete("messages", whereClause, null);
            deleted = result > 0;
        }
        return deleted;
    }

    /**
     * messageUuids is pasted into the IN clause as given, so one call can remove several rows. A
     * null context or an empty list returns false without opening the database.
     */
    public static boolean deleteMessage(Context context, String messageUuids) {
        boolean deleted = false;
        if (context != null && !TextUtils.isEmpty(messageUuids)) {
            String whereClause = "message_uuid IN (" + messageUuids + ")";
            ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
            SQLiteDatabase db = database.getWritableDatabase();
            int result = db.delete("messages", whereClause, null);
            deleted = result > 0;
        }
        return deleted;
    }


    /**
     * Sets the status column to 32 on the row whose message_uuid equals messageId, bound as a
     * parameter. Returns true only if a row changed.
     */
    public static boolean markMessageStatus(Context context, String messageId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 32);
        String[] whereArgs = {messageId};
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        int i = db.update("messages", contentValues, "message_uuid = ?", whereArgs);
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites status and date on the matching row and returns true only if a row changed. An
     * unknown id returns false and inserts nothing.
     */
    public static boolean updateStatusAndDate(Context context, String messageId, int status, long date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        contentValues.put("date", date);
        String[] whereArgs = {messageId};
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        int updateResult = db.update("messages", contentValues, "message_uuid = ?", whereArgs);
        if (updateResult > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as updateStatusAndDate, but it writes body and status.
     */
    public static boolean updateBodyAndStatus(Context context, String messageId, String body, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("body", body);
        contentValues.put("status", status);
        String[] whereArgs = {messageId};
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        int updateResult = db.update("messages", contentValues, "message_uuid = ?", whereArgs);
        if (updateResult > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the message with Message.fromCursor rather than readMessage, from the first matching
     * row only, and returns null when no row matches. The finally block closes the cursor even if
     * fromCursor throws.
     */
    private static Message findMessage(Context context, String messageId) {
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        Message message = null;
        try {
            cursor = db.query(
                    "messages",
                    null,
                    "message_uuid =? ",
                    new String[]{
                            messageId}, null,
                    null, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                message = Message.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Returns false both for an unknown id and for a message that is not starred.
     */
    public static boolean isMessageFlagged(Context context, String messageId) {
        Message message = findMessage(context, messageId);
        return message != null && message.isStar();
    }

    /**
     * Rows come newest first. A limitCount of -1 means no LIMIT. A timestamp of -1 starts from the
     * newest row; any other timestamp returns only rows strictly older than it, so passing the
     * date of the oldest loaded message fetches the next older page. Example: limit 20 and
     * timestamp T give the 20 newest rows with date < T.
     */
    public static List<Message> loadMessages(Context context, Conversation conversation, int limitCount, long mTimestamp) throws Exception {
        List<Message> messages = new ArrayList<>();

        try {
            ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = null;

            String limitClause = (limitCount == -1) ? null : String.valueOf(limitCount);

            if (mTimestamp == -1) {
                cursor = db.query("messages",
                        null,
                        "conversation_uuid=?",
                        new String[]{conversation.getUuid()},
                        null,
                        null,
                        "date DESC",
                        limitClause);
            } else {
                cursor = db.query("messages",
                        null,
                        "conversation_uuid=? AND date <? ",
                        new String[]{conversation.getUuid(), String.valueOf(mTimestamp)},
                        null,
                        null,
                        "date DESC",
                        limitClause);
            }

            // When there are no rows, the method returns the empty list created above.
            if (cursor.getCount() > 0) {
                messages = new ArrayList<>(cursor.getCount());
                DateChatModel thisDate = null;

                while (cursor.moveToNext()) {
                    Message message = readMessage(cursor);

                    thisDate = new DateChatModel(message.getDate());

                    // Because rows arrive newest first, a change of DateChatModel, judged by its
                    // equals, marks the previously added (newer) message as the last one of its
                    // group. Example: dates A, A, B flag the second A when B is read.
                    if (lastDateModel != null && !lastDateModel.equals(thisDate) && messages.size() > 0)
                        messages.get(messages.size() - 1).dateVisible = true;


                    lastDateModel = thisDate;

                    messages.add(message);
                }
            }
            cursor.close();
            // The oldest message of the page always closes its group, so it is flagged too; in the
            // A, A, B example, B gets the flag here.
            if (messages.size() > 0)
                messages.get(messages.size() - 1).dateVisible = true;

        } catch (Exception e) {
            throw e;
        }
        return messages;
    }


    /**
     * The constant conditions always take the first query, so this behaves like
     * loadMessages(context, conversation, -1, -1): all messages of the conversation, newest first,
     * with the same dateVisible marking and the same update of lastDateModel.
     */
    public static List<Message> loadAllMessages(Context context, Conversation conversation) throws Exception {
        List<Message> messages = new ArrayList<>();

        try {
            ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = null;

            String limitClause = (-1 == -1) ? null : String.valueOf(-1);

            if (-1 == -1) {
                cursor = db.query("messages",
                        null,
                        "conversation_uuid=?",
                        new String[]{conversation.getUuid()},
                        null,
                        null,
                        "date DESC",
                        limitClause);
            } else {
                cursor = db.query("messages",
                        null,
                        "conversation_uuid=? AND date <? ",
                        new String[]{conversation.getUuid(), "-1"},
                        null,
                        null,
                        "date DESC",
                        limitClause);
            }

            if (cursor.getCount() > 0) {
                messages = new ArrayList<>(cursor.getCount());
                DateChatModel thisDate = null;

                while (cursor.moveToNext()) {
                    Message message = readMessage(cursor);

                    thisDate = new DateChatModel(message.getDate());

                    if (lastDateModel != null && !lastDateModel.equals(thisDate) && messages.size() > 0)
                        messages.get(messages.size() - 1).dateVisible = true;


                    lastDateModel = thisDate;

                    messages.add(message);
                }
            }
            cursor.close();
            if (messages.size() > 0)
                messages.get(messages.size() - 1).dateVisible = true;

        } catch (Exception e) {
            throw e;
        }
        return messages;
    }

    /**
     * Searches for value inside commercial group names or message bodies. It joins conversations
     * to contacts, to the commercial group table and to messages. Grouping by commercial_group
     * yields one row per group, and GROUP_CONCAT gathers the distinct conversation uuids of that
     * group into commercial_group_conversation_ids. The caller receives the open cursor and must
     * close it.
     */
    public static Cursor searchConversations(Context context, String value) {

        if (value != null && value.contains("'")) {
            // Doubles each single quote so the text can sit inside the quoted LIKE literal; for
            // example O'Neil becomes O''Neil, giving '%O''Neil%'.
            value = value.replaceAll("'", "''");
        }

        ChatHistoryDatabase databaseHelper = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String tableName = "conversations LEFT JOIN contacts ON contactJid = jid LEFT JOIN "
                + TableNames.commercialGroupTable
                + " ON commercial_group=group_name LEFT JOIN messages ON uuid = conversation_uuid";

        String[] columnName = {"uuid", "commercial_group", "im_account_uuid", "main_count", "notification_count", "promo_count",
                "conversation_user_tag", "phone_number", "group_category", "group_icon", "group_name", "contactJid",
                "GROUP_CONCAT( DISTINCT uuid ) as commercial_group_conversation_ids", "name", "message_uuid", "date",
                "body", "contacts.account_uuid", "servername", "systemname", "contact_id", "contact_raw_id",
                "actual_number", "jid", "contact_label", "photouri", "contacts.status", "options", "im_is_added",
                "systemaccount", "avatar", "last_presence", "last_time"
        };
        Cursor cursor = null;


        cursor = db.query(tableName,
                columnName,
                "commercial_group like '%" + value + "%' OR body like '%" + value + "%' ",
                null,
                "commercial_group",
                null,
                "group_name DESC, contactJid DESC, last_msg DESC, date DESC",
                null);

        return cursor;
    }

    /**
     * The subclass is chosen first, then the shared columns are copied onto it. Every column named
     * here must be present in the cursor; the loaders ensure this by querying all columns with a
     * null projection. Integer flags such as read and oob count as true when greater than zero.
     */
    private static Message readMessage(Cursor cursor) {

        Message message = createMessageFromType(cursor);

        /**
         * reading all message values
         */
        message.setId(cursor.getString(cursor.getColumnIndex("message_uuid")));
        message.setConversationUuid(cursor.getString(cursor.getColumnIndex("conversation_uuid")));
        message.setCounterpart(cursor.getString(cursor.getColumnIndex("counterpart")));
        message.setBody(cursor.getString(cursor.getColumnIndex("body")));
        message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        message.setServerMessageId(cursor.getString(cursor.getColumnIndex("serverMsgId")));
        message.setRead(cursor.getInt(cursor.getColumnIndex("read")) > 0);
        message.setEdited(cursor.getString(cursor.getColumnIndex("edited")));
        message.setOutOfBand(cursor.getInt(cursor.getColumnIndex("oob")) > 0);
        message.setErrorMessage(cursor.getString(cursor.getColumnIndex("errorMsg")));
        message.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
        message.setMediaMimeType(cursor.getString(cursor.getColumnIndex("media_mime_type")));
        message.setMediaSize(cursor.getLong(cursor.getColumnIndex("media_size")));
        message.setMediaThumb(cursor.getString(cursor.getColumnIndex("media_thumb")));
        message.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
        message.setMediaDuration(cursor.getLong(cursor.getColumnIndex("media_duration")));
        message.setMediaHash(cursor.getString(cursor.getColumnIndex("media_hash")));
        message.setMediaLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        message.setMediaLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        message.setMediaExtra(cursor.getString(cursor.getColumnIndex("media_extra")));
        message.simId = cursor.getInt(cursor.getColumnIndex("sim_id"));
        message.setFromMe(cursor.getInt(cursor.getColumnIndex("from_me")));
        message.accountUuid = cursor.getString(cursor.getColumnIndex("account_uuid"));
        message.setMsgTag(cursor.getInt(cursor.getColumnIndex("message_tag")));
        message.setAttachedAnimation(cursor.getString(cursor.getColumnIndex("animation")));

        return message;
    }

    /**
     * Picks the subclass. If media_extra contains the key "lat", it builds a MapViewChatModel. If
     * media_extra is present without that key, it builds a ContactViewChatModel. Otherwise a mime
     * type or url ending in "ogg" gives an AudioMMsChatModel, any other non-null value gives an
     * ImageMMSChatModel, and no media at all gives a plain Message of the stored type.
     */
    private static Message createMessageFromType(Cursor cursor) {
        // type holds in (1) / out (2); the content kind is not stored: a location or a contact keeps its JSON in
        // media_extra, other media their file type in media_mime_type (received) or their file in media_url (sent)
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String extra = cursor.getString(cursor.getColumnIndex("media_extra"));
        String fileType = cursor.getString(cursor.getColumnIndex("media_mime_type"));
        if (fileType == null) {
            // Sent media may have no mime type stored, so the url's ending decides between audio
            // and image; for example a url ending in ".ogg" yields audio.
            fileType = cursor.getString(cursor.getColumnIndex("media_url"));
        }
        int viewType = extra != null ? (extra.contains("\"lat\"") ? 5 : 2)
                : fileType == null ? 0 : fileType.endsWith("ogg") ? 3 : 1;
        Message message;
        switch (viewType) {
            case 0:
                return new Message(type);
            case 1:
                return new ImageMMSChatModel(type);
            case 2:
                message = new ContactViewChatModel();
                try {
                    // Reads the keys "name" and "contactIdInPhone". A missing key or invalid JSON
                    // raises JSONException, which leaves this case.
                    JSONObject mediaExtra = new JSONObject(cursor.getString(cursor.getColumnIndex("media_extra")));
                    ((ContactViewChatModel) message).contactName = mediaExtra.getString("name");
                    ((ContactViewChatModel) message).contactId = mediaExtra.getString("contactIdInPhone");
                    message.setType(type);
                    return message;
                } catch (JSONException e) {
                    new Message(0);
                }
                // an unreadable contact entry is tried as a location below
                break;
            case 3:
                return new AudioMMsChatModel(type);
            case 5:
                break;
            default:
                return new Message(0);
        }
        // Reached for location rows and for contact rows whose JSON failed. It reads the keys lat,
        // lon and locationAddress into a LatLng and an address string.
        message = new MapViewChatModel();
        try {
            JSONObject mediaExtra = new JSONObject(cursor.getString(cursor.getColumnIndex("media_extra")));
            ((MapViewChatModel) message).location = new LatLng(mediaExtra.getDouble("lat"), mediaExtra.getDouble("lon"));
            ((MapViewChatModel) message).locationAddress = mediaExtra.getString("locationAddress");

            message.setType(type);
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // Any parse failure above ends as a plain Message that keeps the stored in/out type.
        message = new Message(type);
        return message;
    }


    /**
     * BETWEEN includes both bounds, and only rows with a non-null account_uuid count. The count
     * comes from loading every matching row into a cursor and reading getCount. Any exception
     * yields -1, which callers can tell apart from a real count of zero.
     */
    public static int countMessagesBetween(long startDay, long endDay, Context context) {
        int count = -1;
        try {
            String oldQuery = "SELECT  * FROM messages where date BETWEEN " + startDay + " AND " + endDay + " AND account_uuid not null";

            ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
            SQLiteDatabase db = database.getReadableDatabase();

            Cursor cursor = db.rawQuery(oldQuery, null);

            count = cursor.getCount();

            cursor.close();
        } catch (Exception ex) {
            count = -1;
        }

        return count;
    }

    /**
     * Returns false without opening the database for a null context or a null or empty id.
     * Otherwise it returns true only if the row with that message_uuid was updated; the flag
     * starts true and flips to false when no rows changed.
     */
    public static boolean updateMediaUrlAndStatus(Context context, String messageId, String mediaUrl, int status) {
        boolean updated = true;

        if (context == null || messageId == null || messageId.isEmpty()) {
            return !updated;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("media_url", mediaUrl);
        contentValues.put("status", status);

        String whereClause = "message_uuid = ?";
        String[] whereArgs = {messageId};

        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();

        int rowsUpdated = db.update("messages", contentValues, whereClause, whereArgs);

        if (rowsUpdated <= 0) {
            updated = !updated;
        }

        return updated;
    }

    /**
     * Writes only identity, text, date, server id, read, error and from_me, so status, type, media
     * and tag columns keep their stored values. When no row changes, for example because no row
     * has this id, it falls back to the helper's saveMessage and returns that result.
     */
    public static boolean updateMessage(Context context, Message message) {
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("message_uuid", message.getId());
        contentValues.put("conversation_uuid", message.getConversationUuid());
        contentValues.put("counterpart", message.getCounterpart());
        contentValues.put("body", message.getBody());
        contentValues.put("date", message.getDate());
        contentValues.put("serverMsgId", message.getServerMessageId());
        contentValues.put("read", message.isRead() ? 1 : 0);
        contentValues.put("errorMsg", message.getErrorMessage());
        contentValues.put("from_me", message.getFromMe());

        String whereClause = "message_uuid = ?";
        String[] whereArgs = {message.getId()};

        int rowsUpdated = db.updateWithOnConflict("messages", contentValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

        if (rowsUpdated > 0) {
            return true;
        } else {
            return ChatHistoryDatabase.getInstance(context).saveMessage(message);
        }
    }

    public static long getLatestMessageDate(Context context) {
        // Uses the application context, so the helper instance is looked up the same way whatever
        // kind of Context is passed in.
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context.getApplicationContext());
        SQLiteDatabase db = database.getWritableDatabase();

        String[] columns = {"MAX(date)"};
        // MAX(date) over the whole table, across all conversations and accounts; only the first
        // result row is read.
        Cursor cursor = db.query("messages", columns, null, null, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        return -1;
    }

    /**
     * conversationuuid is pasted into an IN list, so one call can cover several conversations, for
     * example "'c1','c2'", and returns the single newest message among them. Only body, date, type
     * and status are filled in. It returns null when none of those conversations has a message.
     */
    public static Message getLatestMessage(Context context, String conversationuuid) {
        Message message = null;
        String[] columns = {"body", "date", "type", "status"};
        String selection = "conversation_uuid IN ( " + conversationuuid + " )";
        String limit = "1";

        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();

        Cursor cursor = db.query("messages", columns, selection, null, null, null, "date DESC", limit);

        try {
            if (cursor.moveToFirst()) {
                message = new Message();
                message.setBody(cursor.getString(cursor.getColumnIndex("body")));
                message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            }
        }
        finally {
            cursor.close();
        }

        return message;
    }
}
