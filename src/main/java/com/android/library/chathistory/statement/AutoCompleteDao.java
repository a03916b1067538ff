package com.android.library.chathistory.statement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.library.chathistory.ChatHistoryDatabase;

public final class AutoCompleteDao {

    private static final AutoCompleteDao instance = new AutoCompleteDao();

    public static AutoCompleteDao getInstance() {
        return instance;
    }

    private AutoCompleteDao() {
    }

    public static Cursor queryAutoComplete(final Context context, final CharSequence text) {
        String names[] = new String[]{
                "_id",
                "auto_complete_text",
        };
        String args[] = new String[]{"%" + text + "%"};

        ChatHistoryDatabase dbHelper = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase dbr = dbHelper.getReadableDatabase();

        return dbr.query("business_auto_complete",
                names, "auto_complete_text"
                        + " LIKE ? ", args, null, null, null);
    }

    public static void deleteAutoComplete(final Context context, final String text) {

        ChatHistoryDatabase dbHelper = ChatHistoryDatabase.getInstance(context);
        SQLiteDatabase dbw = dbHelper.getWritableDatabase();
        dbw.delete("business_auto_complete",
                "auto_complete_text"
                        + " LIKE ? ", new String[]{text});
    }
}
