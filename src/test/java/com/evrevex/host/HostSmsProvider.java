package com.evrevex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's part: the device's telephony provider (content://sms and content://mms-sms), which
 * Robolectric lacks. One table of SMS and one of addresses; a thread is one address.
 */
public class HostSmsProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    /** Registers the provider for both authorities, as a device has it. */
    public static void install() {
        Robolectric.setupContentProvider(HostSmsProvider.class, "sms");
        Robolectric.setupContentProvider(HostSmsProvider.class, "mms-sms");
    }

    /** An SMS as the radio delivers it into the inbox (type 1) or the user sent it (type 2). */
    public static Uri addSms(String address, String body, long date, int type, boolean read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("date_sent", date);
        values.put("type", type);
        values.put("read", read ? 1 : 0);
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), values);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host-telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, body TEXT,"
                        + " date INTEGER, date_sent INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER DEFAULT 1,"
                        + " status INTEGER DEFAULT -1, sub_id INTEGER DEFAULT -1)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private long threadIdFor(String address) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query("canonical_addresses", new String[]{"_id"}, "address = ?", new String[]{address}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority())) {
            String path = uri.getPath();
            if (path.startsWith("/threadID")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
                cursor.addRow(new Object[]{threadIdFor(uri.getQueryParameter("recipient"))});
                return cursor;
            }
            if (path.startsWith("/conversations/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "recipient_ids"});
                String threadId = uri.getPathSegments().get(1);
                cursor.addRow(new Object[]{threadId, threadId});
                return cursor;
            }
            return helper.getReadableDatabase().query("canonical_addresses", projection, "_id = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return helper.getReadableDatabase().query("sms", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("thread_id") && row.getAsString("address") != null) {
            row.put("thread_id", threadIdFor(row.getAsString("address")));
        }
        if (!row.containsKey("type")) {
            row.put("type", "sent".equals(uri.getLastPathSegment()) ? 2 : 1);
        }
        long id = helper.getWritableDatabase().insert("sms", null, row);
        Uri inserted = ContentUris.withAppendedId(Uri.parse("content://sms/"), id);
        getContext().getContentResolver().notifyChange(inserted, null); // as the platform's SmsProvider: the row's uri
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("sms", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        return count;
    }

    // content://sms/<id> names one row
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
        }
        return selection;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
