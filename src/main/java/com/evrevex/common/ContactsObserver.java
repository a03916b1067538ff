package com.evrevex.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.evrevex.Global;
import com.evrevex.contacthash.ContactHashManager;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the app's contacts table in step with the device's contacts: the contacts added, edited or
 * removed since the last stored hash get their phone numbers copied in, or their rows deleted.
 */
public class ContactsObserver extends ContentObserver {

    public ContactsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.MEDIUM) {
            @Override
            public final void run() {
                syncContacts(Global.getInstance());
            }
        });
    }

    static synchronized void syncContacts(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        HashMap<Integer, HashSet<Integer>> diff = ContactHashManager.getInstance(context).diffContacts();
        // an edited contact (KEY_UNCHANGED holds the ids whose version changed) is deleted and read again
        HashSet<Integer> removed = diff.get(ContactHashManager.KEY_REMOVED);
        HashSet<Integer> added = diff.get(ContactHashManager.KEY_NEW);
        removed.addAll(diff.get(ContactHashManager.KEY_UNCHANGED));
        added.addAll(diff.get(ContactHashManager.KEY_UNCHANGED));
        ChatHistoryDatabase.ContactQueries.deleteContacts(context, removed);
        if (added.isEmpty()) {
            return;
        }
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " IN (" + TextUtils.join(",", added) + ")", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contacts.add(Contact.fromPhoneCursor(context, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        ChatHistoryDatabase.ContactQueries.insertContacts(context, contacts);
    }
}
