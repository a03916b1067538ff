/*
 * Loads every message flagged with star = 1 into flat StarredMessage records. Left joins add the
 * fields of each message's conversation, contact and commercial group. loadStarredMessages runs
 * one query, walks the cursor once and closes it before returning the list.
 */
package com.android.library.chathistory.entities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.statement.TableNames;

import java.util.ArrayList;
import java.util.List;

/**
 * A starred message joined with its conversation, contact and commercial group.
 */
public final class StarredMessage {
    /**
     * Each field holds one column of a joined row. Fields from joined tables stay null when the
     * message has no matching conversation, contact or group.
     */
    public long date;
    public String body;
    public String groupName;
    public String groupServerId;
    public String groupIcon;
    /**
     * The column matched against the message's conversation_uuid in the join.
     */
    public String uuid;
    public String contactJid;
    public String systemName;
    public String photoUri;
    /**
     * Package-private. Filled from the alias "account" given to messages.account_uuid.
     */
    String accountUuid;
    String messageTag;
    public String messageUuid;

    /**
     * Returns null when the query yields no cursor and an empty list when no message is starred.
     * The cursor is closed in a finally block even if reading a row throws.
     */
    public static List<StarredMessage> loadStarredMessages(Context context) {
        List<StarredMessage> starredMessages = null;
        SQLiteDatabase database = ChatHistoryDatabase.getInstance(context).getWritableDatabase();

        // messages.account_uuid is aliased to "account", the name read back below. The other names
        // are unqualified and must stay unambiguous across the joined tables.
        String[] projection = {
                "uuid",
                "contactJid",
                "commercial_group",
                "jid",
                "systemname",
                "photouri",
                "contact_id",
                "group_name",
                "group_server_id",
                "group_icon",
                "message_uuid",
                "conversation_uuid",
                "body",
                "date",
                "messages.account_uuid as account ",
                "message_tag",
        };

        // Left joins keep starred messages that have no matching conversation, contact or group;
        // the missing fields read as null.
        String from = "messages";
        from += " LEFT JOIN ";
        from += "conversations ON conversation_uuid = uuid";
        from += " LEFT JOIN ";
        from += "contacts ON contactJid = jid";
        from += " LEFT JOIN ";
        from += TableNames.commercialGroupTable + " ON commercial_group = group_name";

        // Matches the 1 that toContentValues writes for a starred message.
        String where = "star = 1 ";
        // Grouping by message_uuid collapses duplicate rows from a join that matches more than
        // once, such as two contacts with the same jid, into one record per message. SQLite then
        // takes the other columns from one of those rows.
        String groupBy = "message_uuid";

        Cursor cursor = database.query(from, projection, where, null, groupBy, null, null);

        if (cursor != null) {
            // Sized to the row count so the list does not need to grow.
            starredMessages = new ArrayList<StarredMessage>(cursor.getCount());
            try {
                if (cursor.moveToFirst()) {
                    do {
                        StarredMessage query = new StarredMessage();
                        query.body = cursor.getString(cursor.getColumnIndex("body"));
                        query.messageTag = cursor.getString(cursor.getColumnIndex("message_tag"));
                        query.date = cursor.getLong(cursor.getColumnIndex("date"));
                        query.messageUuid = cursor.getString(
                                cursor.getColumnIndex("message_uuid"));
                        query.accountUuid = cursor.getString(cursor.getColumnIndex("account"));
                        query.groupIcon = cursor.getString(
                                cursor.getColumnIndex("group_icon"));
                        query.groupServerId = cursor.getString(
                                cursor.getColumnIndex("group_server_id"));
                        query.groupName = cursor.getString(
                                cursor.getColumnIndex("group_name"));
                        query.contactJid = cursor.getString(
                                cursor.getColumnIndex("contactJid"));
                        query.systemName = cursor.getString(
                                cursor.getColumnIndex("systemname"));
                        query.photoUri = cursor.getString(
                                cursor.getColumnIndex("photouri"));
                        query.uuid = cursor.getString(
                                cursor.getColumnIndex("uuid"));
                        starredMessages.add(query);
                    }
                    while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        }
        return starredMessages;
    }

}
