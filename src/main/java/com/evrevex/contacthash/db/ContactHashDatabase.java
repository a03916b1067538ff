/*
 * Keeps the contact key strings between calls of the contact diff in a single SQLite table.
 * saveHashes replaces the whole table inside one transaction, and loadHashes reads every stored
 * value back into a set. The helper is a process-wide singleton.
 */
package com.evrevex.contacthash.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashSet;
import java.util.Iterator;

public final class ContactHashDatabase extends SQLiteOpenHelper {
    private static ContactHashDatabase instance = null;
    private static final String DATABASE_NAME = "hashDatabase";
    private static final int DATABASE_VERSION = 1;

    public static synchronized ContactHashDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ContactHashDatabase(context);
        }
        return instance;
    }

    private ContactHashDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created; saveHashes later drops and recreates
        // this table.
        database.execSQL("CREATE TABLE IF NOT EXISTS contacts(_id INTEGER PRIMARY KEY,hash TEXT)");
    }

    @Override
    public final void onUpgrade(
            SQLiteDatabase database,
            int oldVersion, int newVersion) {
    }

    /**
     * Synchronized on the singleton so that two saves cannot interleave their drop and insert
     * steps.
     */
    public final synchronized void saveHashes(HashSet<String> contactHashes) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The drop, the create and the inserts share one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back to the previous
            // contents.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS contacts ");
            db.execSQL("CREATE TABLE IF NOT EXISTS contacts(_id INTEGER PRIMARY KEY,hash INTEGER)");

            if (contactHashes.size() > 0) {
                // Passing NULL lets SQLite assign the row id; one compiled statement is rebound
                // for each key.
                String string = "INSERT INTO contacts VALUES( NULL, ? )";
                SQLiteStatement statement = db.compileStatement(string);
                try {
                    Iterator<String> iterator = contactHashes.iterator();
                    while (iterator.hasNext()) {
                        String contactHash = iterator.next();
                        statement.bindString(1, contactHash);
                        statement.executeInsert();
                    }
                } finally {
                    statement.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final HashSet<String> loadHashes() {
        Cursor contactCursor = null;
        SQLiteDatabase dataBase = getReadableDatabase();

        // An empty table yields an empty set, which the diff treats as no stored contacts.
        HashSet<String> hashes = new HashSet<String>();

        try {
            contactCursor = dataBase.rawQuery(
                    "SELECT hash FROM contacts ORDER BY hash ASC", null);

            if (contactCursor.moveToFirst()) {
                do {
                    hashes.add(contactCursor.getString(0));
                } while (contactCursor.moveToNext());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (contactCursor != null)
                contactCursor.close();
        }
        return hashes;
    }
}
