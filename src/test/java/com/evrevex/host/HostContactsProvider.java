package com.evrevex.host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: the device's contacts provider, which Robolectric lacks. A raw contact per
 * contact (content://com.android.contacts/raw_contacts) and its phone numbers
 * (.../data/phones), under ContactsContract's column names, nothing else (emails, ...); a change is told to the observers of
 * the authority, and an app without READ_CONTACTS is refused, as the device's provider does.
 */
public class HostContactsProvider extends ContentProvider {

    private static SQLiteOpenHelper helper;

    public static void install() {
        Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The user saves a contact with one phone number, or edits it (its version goes up). */
    public static void putContact(long contactId, String name, String number) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long version = 1;
        try (Cursor c = db.query("raw_contacts", new String[]{"version"}, "contact_id = " + contactId, null, null, null, null)) {
            if (c.moveToFirst()) {
                version = c.getLong(0) + 1;
            }
        }
        db.delete("raw_contacts", "contact_id = " + contactId, null);
        db.delete("phones", "contact_id = " + contactId, null);
        ContentValues raw = new ContentValues();
        raw.put("_id", contactId);
        raw.put("contact_id", contactId);
        raw.put("version", version);
        raw.put("display_name", name);
        db.insert("raw_contacts", null, raw);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", contactId);
        phone.put("raw_contact_id", contactId);
        phone.put("display_name", name);
        phone.put("data1", number);
        phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        db.insert("phones", null, phone);
        notifyChange();
    }

    /** The user deletes a contact. */
    public static void removeContact(long contactId) {
        helper.getWritableDatabase().delete("raw_contacts", "contact_id = " + contactId, null);
        helper.getWritableDatabase().delete("phones", "contact_id = " + contactId, null);
        notifyChange();
    }

    private static void notifyChange() {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host-contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER, display_name TEXT,"
                        + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                        + " raw_contact_is_user_profile INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER,"
                        + " display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, photo_thumb_uri TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }
        String table = uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : uri.getPath().startsWith("/data/phones") ? "phones" : null;
        if (table == null) {
            return new MatrixCursor(projection != null ? projection : new String[0]);
        }
        return helper.getReadableDatabase().query(table, projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
