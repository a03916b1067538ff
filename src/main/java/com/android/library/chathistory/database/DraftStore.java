package com.android.library.chathistory.database;

import android.content.Context;
import android.database.Cursor;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Draft;

/**
 * SQL on the DRAFT table of {@link ChatHistoryDatabase}.
 */
public final class DraftStore {

    public static Draft getDraft(Context context, String conversationUuid) {
        Draft draft = null;
        Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().query("DRAFT", null,
                "conv_uuid = ?", new String[]{String.valueOf(conversationUuid)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                draft = new Draft();
                draft.threadId = cursor.getString(cursor.getColumnIndex("conv_uuid"));
                draft.text = cursor.getString(cursor.getColumnIndex("body"));
                draft.timestamp = cursor.getLong(cursor.getColumnIndex("date"));
            }
        } finally {
            cursor.close();
        }
        return draft;
    }
}
