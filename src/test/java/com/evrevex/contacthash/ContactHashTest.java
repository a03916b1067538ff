package com.evrevex.contacthash;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactHashTest {

    // the device's raw contacts: contact_id, version, display_name, times_contacted, last_time_contacted, starred, raw_contact_is_user_profile
    public static class HostContactsProvider extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // a contact added, one edited (its version goes up) and one deleted are told apart from the stored hash
    @Test
    public void changeOfContactsIsDetected() {
        Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
        HostContactsProvider.rows.add(new Object[]{1, 1, "Asha", 0, 0, 0, 0});
        HostContactsProvider.rows.add(new Object[]{2, 1, "Ravi", 0, 0, 0, 0});
        ContactHashManager hashes = ContactHashManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2)), hashes.diffContacts().get(ContactHashManager.KEY_NEW));

        HostContactsProvider.rows.clear();
        HostContactsProvider.rows.add(new Object[]{1, 2, "Asha K", 0, 0, 0, 0});   // edited
        HostContactsProvider.rows.add(new Object[]{3, 1, "Meera", 0, 0, 0, 0});    // added; 2 deleted
        HashMap<Integer, HashSet<Integer>> diff = hashes.diffContacts();
        assertEquals(Collections.singleton(3), diff.get(ContactHashManager.KEY_NEW));
        assertEquals(Collections.singleton(2), diff.get(ContactHashManager.KEY_REMOVED));
        assertEquals(Collections.singleton(1), diff.get(ContactHashManager.KEY_UNCHANGED));
    }
}
