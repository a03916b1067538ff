package com.android.library.chathistory.resolver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.library.chathistory.entities.Contact;

/**
 * Names an address after the phone's contacts.
 */
public final class ContactNameResolver {

    /**
     * @return a contact for the address, named after the phone contact with that number; without one its name is the address.
     */
    public static Contact resolveName(Context context, String address) {
        Contact contact = new Contact(address);
        contact.setActualNumber(address);
        if (TextUtils.isEmpty(address)) {
            return contact;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contact.setSystemName(cursor.getString(0));
            }
        } catch (SecurityException e) {
            // no permission to read the contacts: the address stands for the name
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }
}
