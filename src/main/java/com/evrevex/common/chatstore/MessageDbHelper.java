package com.evrevex.common.chatstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;

import java.util.HashSet;

public class MessageDbHelper extends SQLiteOpenHelper {


    private static volatile MessageDbHelper instance;

    private MessageDbHelper(Context context) {
        super(context, "Cube26Message.db", null, 15);
    }

    public static MessageDbHelper getInstance() {
        if (instance == null) {
            synchronized (MessageDbHelper.class) {
                if (instance == null) {
                    instance = new MessageDbHelper(Global.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CLog.debug("testTableUpdate", "olderVersion : " + oldVersion + " new version : " + newVersion);

    }

    private HashSet<String> readThreadIds = new HashSet<>();

    /*
     * This method returns the set of threadIds of threads which are marked read
     * @return HashSet<String>
     */
    public final HashSet<String> getReadThreadIds() {
        try {
            if (readThreadIds.isEmpty()) {
                SQLiteDatabase sqLiteDatabase = MessageDbHelper.getInstance().getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = sqLiteDatabase.query("Cube26MessageThreadTable", new String[]{"thread_id"}, "read=?", new String[]{"1"}, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            readThreadIds.add(cursor.getString(cursor.getColumnIndex("thread_id")));
                        }
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (SQLiteException e) {
            //The Old database table does not exist
            Prefs.putBoolean("DONE_readStateFromOLdDevice", true);
        }

        return readThreadIds;
    }


}
