package com.android.library.chathistory.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL on the conversations table of {@link ChatHistoryDatabase}.
 */
public final class ConversationStore {

    /**
     * The tab of a conversation row: the user's tag, else the kind most of its messages have.
     */
    private static final String TAG_COLUMN = "(CASE WHEN conversation_user_tag IS NOT NULL AND conversation_user_tag != 'NOT_SET' THEN conversation_user_tag"
            + " WHEN notification_count > main_count AND notification_count >= promo_count THEN 'NOTIFICATION'"
            + " WHEN promo_count > main_count AND promo_count > notification_count THEN 'PROMO'"
            + " ELSE 'MAIN' END)";

    public static String buildTagSelection(String tagType) {
        return TAG_COLUMN + " = '" + tagType + "'";
    }

    public static int countUnreadConversations(Context context, String tag) {
        int count = 0;
        Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT COUNT(DISTINCT commercial_group) FROM conversations WHERE " + buildTagSelection(tag)
                        + " AND unread_messages = 0 AND conversation_status != 2", null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public static String getConversationKey(Context context, String uuid) {
        String tag = "MAIN";
        Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT " + TAG_COLUMN + " FROM conversations WHERE uuid = ?", new String[]{String.valueOf(uuid)});
        try {
            if (cursor.moveToFirst()) {
                tag = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return tag;
    }

    public static boolean insertConversation(Context context, Conversation conversation) {
        SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();
        return db.insertWithOnConflict("conversations", null, conversation.getContentValues(context),
                SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    /**
     * Saves a message read from the Android provider, creating its conversation when missing.
     */
    public static boolean saveMessageConversation(Context context, Conversation conversation, Message message) {
        ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(context);
        // the tag count of an existing conversation grows by one; a new one starts at one
        if (conversation.getUuid() != null && database.getConversationByUuid(conversation.getUuid()) != null) {
            message.setConversation(conversation);
        }
        return database.saveMessageToConversation(message, message.getAddress());
    }

    public static boolean updateLastMessage(Context context, Message message) {
        ContentValues values = new ContentValues();
        values.put("last_msg_id", message.getId());
        values.put("last_msg", message.getBody());
        values.put("last_msg_time", message.getDate());
        values.put("last_msg_type", message.getType());
        values.put("last_msg_status", message.getStatus());
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("conversations", values,
                "commercial_group = (SELECT commercial_group FROM conversations WHERE uuid = ?)",
                new String[]{message.getConversationUuid()}) > 0;
    }

    public static boolean updateLastMessageForConversations(Context context, String conversationUuids, Message message) {
        ContentValues values = new ContentValues();
        values.put("last_msg", message.getBody());
        values.put("last_msg_time", message.getDate());
        values.put("last_msg_type", message.getType());
        values.put("last_msg_status", message.getStatus());
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("conversations", values,
                "uuid IN (" + quoteIds(conversationUuids) + ")", null) > 0;
    }

    public static boolean updateLastMessageInfo(Context context, String messageUuid, String jid, int status, long dateSent) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("date", dateSent);
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("messages", values,
                "message_uuid = ?", new String[]{messageUuid}) > 0;
    }

    /**
     * Marks the messages of the given threads read (flag 1) or unread (flag 0).
     */
    public static boolean updateUnreadCount(Context context, int flag, String threadIds, String tagType, boolean isQuickSave) {
        if (TextUtils.isEmpty(threadIds)) {
            return false;
        }
        SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();
        String ids = quoteIds(threadIds);
        ContentValues messageValues = new ContentValues();
        messageValues.put("read", flag);
        db.update("messages", messageValues, "conversation_uuid IN (" + ids + ")", null);
        // unread_messages holds the read flag of the conversation
        ContentValues conversationValues = new ContentValues();
        conversationValues.put("unread_messages", flag);
        return db.update("conversations", conversationValues, "uuid IN (" + ids + ")", null) > 0;
    }

    public static boolean updateMessageStar(Context context, String messageUuids, int flag) {
        if (TextUtils.isEmpty(messageUuids)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("star", flag);
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("messages", values,
                "message_uuid IN (" + quoteIds(messageUuids) + ")", null) > 0;
    }

    /**
     * Moves the conversations of the senders {@code threadIds} (their addresses, as the callers pass them), with their
     * commercial groups, to the tab {@code tag}.
     */
    public static boolean updateUserTag(Context context, String threadIds, String tag) {
        if (TextUtils.isEmpty(threadIds)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("conversation_user_tag", tag);
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("conversations", values,
                "commercial_group IN (SELECT commercial_group FROM conversations WHERE contactJid IN (" + quoteIds(threadIds) + "))", null) > 0;
    }

    public static boolean deleteConversations(Context context, String conversationIds) {
        return deleteConversationsByUuids(context, conversationIds);
    }

    public static boolean deleteConversationsByUuids(Context context, String conversationUuids) {
        if (TextUtils.isEmpty(conversationUuids)) {
            return false;
        }
        // the messages go with their conversation (ON DELETE CASCADE)
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().delete("conversations",
                "uuid IN (" + quoteIds(conversationUuids) + ")", null) > 0;
    }

    /**
     * @return the quoted uuids of the conversations in the commercial group of the message, or null.
     */
    public static String getCommercialGroupByMessage(Context context, String messageUuid) {
        return queryString(context, "SELECT GROUP_CONCAT('''' || uuid || '''') FROM conversations WHERE commercial_group = "
                + "(SELECT commercial_group FROM conversations WHERE uuid = (SELECT conversation_uuid FROM messages WHERE message_uuid = ?))",
                messageUuid);
    }

    /**
     * @return the uuids of the conversations in the commercial group of {@code uuid}, else {@code defaultIds}.
     */
    public static String getCommercialGroupConversationIds(Context context, String uuid, String defaultIds) {
        String ids = queryString(context, "SELECT GROUP_CONCAT(uuid) FROM conversations WHERE commercial_group = "
                + "(SELECT commercial_group FROM conversations WHERE uuid = ?)", uuid);
        return TextUtils.isEmpty(ids) ? defaultIds : ids;
    }

    /**
     * @return the quoted contact jids of the conversations, for an IN clause.
     */
    public static String getContactJidsList(Context context, String conversationIds) {
        List<String> jids = getContactJids(context, conversationIds);
        StringBuilder builder = new StringBuilder();
        for (String jid : jids) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("'").append(jid.replace("'", "''")).append("'");
        }
        return builder.toString();
    }

    public static List<String> getContactJids(Context context, String conversationIds) {
        List<String> jids = new ArrayList<>();
        if (TextUtils.isEmpty(conversationIds)) {
            return jids;
        }
        Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT DISTINCT contactJid FROM conversations WHERE contactJid IS NOT NULL AND uuid IN (" + quoteIds(conversationIds) + ")", null);
        try {
            while (cursor.moveToNext()) {
                jids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return jids;
    }

    public static boolean isContactBlocked(Context context, String jid) {
        return jid != null && queryString(context,
                "SELECT contact_or_conversation_id FROM blocklist WHERE block = 0 AND contact_or_conversation_id = ?", jid) != null;
    }

    private static String queryString(Context context, String sql, String arg) {
        String result = null;
        Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(arg)});
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Callers pass ids bare or quoted, comma separated: quote each one for an IN clause.
     */
    private static String quoteIds(String ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids.replace("'", "").split(",")) {
            if (id.trim().length() > 0) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append("'").append(id.trim()).append("'");
            }
        }
        return builder.toString();
    }
}
