package com.android.library.chathistory.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.ThreadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL on the blocklist table of {@link ChatHistoryDatabase}: block 0 = blocked, isMute 1 = muted, -1 = not set.
 */
public final class BlocklistStore {

    /**
     * Reads and closes a cursor on blocklist LEFT JOIN contacts.
     */
    public static List<ThreadStatus> readBlocklist(Cursor cursor) {
        List<ThreadStatus> entries = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    entries.add(readEntry(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * @return the entry of the contact; one that is neither blocked nor muted when it has none.
     */
    public static ThreadStatus getEntry(Context context, String jid) {
        ThreadStatus status = null;
        Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().query(
                "blocklist LEFT JOIN contacts ON jid = contact_or_conversation_id", null,
                "contact_or_conversation_id = ?", new String[]{String.valueOf(jid)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                status = readEntry(cursor);
            }
        } finally {
            cursor.close();
        }
        if (status == null) {
            status = new ThreadStatus();
            status.address = jid;
        }
        return status;
    }

    public static boolean deleteEntry(Context context, String jid) {
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().delete("blocklist",
                "contact_or_conversation_id = ?", new String[]{String.valueOf(jid)}) > 0;
    }

    public static boolean updateBlocklistField(Context context, String jid, int value, String column) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return ChatHistoryDatabase.getInstance(context).getWritableDatabase().update("blocklist", values,
                "contact_or_conversation_id = ?", new String[]{String.valueOf(jid)}) > 0;
    }

    /**
     * Sets block and isMute of each contact, adding the missing entries; -1 leaves a flag as it is.
     */
    public static boolean updateBlocklistFlags(Context context, List<String> jids, int block, int isMute) {
        SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();
        boolean updated = false;
        for (String jid : jids) {
            ContentValues values = new ContentValues();
            if (block != -1) {
                values.put("block", block);
            }
            if (isMute != -1) {
                values.put("isMute", isMute);
            }
            if (db.update("blocklist", values, "contact_or_conversation_id = ?", new String[]{jid}) <= 0) {
                values.put("contact_or_conversation_id", jid);
                values.put("is_contact", 1);
                if (db.insert("blocklist", null, values) == -1) {
                    continue;
                }
            }
            updated = true;
        }
        return updated;
    }

    private static ThreadStatus readEntry(Cursor cursor) {
        ThreadStatus status = new ThreadStatus();
        status.address = cursor.getString(cursor.getColumnIndex("contact_or_conversation_id"));
        int nameIndex = cursor.getColumnIndex("systemname");
        if (nameIndex != -1) {
            status.name = cursor.getString(nameIndex);
        }
        status.blocked = cursor.getInt(cursor.getColumnIndex("block")) == 0;
        status.spam = cursor.getInt(cursor.getColumnIndex("isMute")) == 1;
        return status;
    }
}
