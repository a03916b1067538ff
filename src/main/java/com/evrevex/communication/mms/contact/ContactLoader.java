/*
 * Reads one contact's phone and email rows from the Android contacts provider and turns them into
 * list models for the selection screen. Both static loaders query by the contact URI's last path
 * segment as the contact id, return rows in cursor order and tag each row with that id. A name
 * header is built from the first row, behind a flag in the email loader, and gets a photo URI only
 * when a probe opens the contact's photo stream.
 */
package com.evrevex.communication.mms.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.communication.mms.email.EmailContact;
import com.evrevex.communication.mms.phone.PhoneContact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactLoader {
    private static final String TAG = ContactLoader.class.getSimpleName();
    ContactListCallback callback;

    /**
     * Example: for .../contacts/42 the query selects phone rows whose CONTACT_ID is "42". A
     * contact with no phone rows yields an empty list with no header.
     */
    static List<ContactModel> loadPhoneContacts(Uri uri) {
        Cursor cursor = Global.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{uri.getLastPathSegment()}, null);
        int i=0; // for checking no of contact details
        CLog.log(TAG, " cursor size " + cursor.getCount());
        final List<ContactModel> contactModels = new ArrayList<>();
        if (cursor != null) {
            int normalizedNumberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int displayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int typeId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            while (cursor.moveToNext()) {
                // Only the first row builds the header, and the name is read from that row. After
                // that i stays 1, so later rows add numbers only.
                if (i==0) {
                    i++;
                    ContactNameModel contactNameModel = new ContactNameModel();
                    contactNameModel.displayName = cursor.getString(displayName);
                    // For .../contacts/42 this is .../contacts/42/photo, which the adapter later
                    // loads with Glide.
                    Uri contactImageUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    // The probe uses the contact URI itself. With no photo the header keeps a null
                    // contactUri, and the adapter falls back to an initial or a default image.
                    boolean hasImage = hasContactPhoto(uri);
                    if (hasImage)
                        contactNameModel.contactUri = contactImageUri;
                    contactNameModel.contactId = uri.getLastPathSegment();
                    contactModels.add(contactNameModel);
                    CLog.log(TAG, "inside contact name if, i " + i + " " + contactNameModel.displayName);
                }
                String number = cursor.getString(normalizedNumberColumnIndex);
                int numberTypeId = cursor.getInt(typeId);
                String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                // getTypeLabel turns the numeric TYPE into a localized label such as Mobile. For
                // the custom type it returns the row's LABEL text.
                String labelType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(Global.getInstance().getResources(), numberTypeId, label);
                CLog.log(TAG, " contact number type " + labelType + " | "+ label);
                PhoneContact phoneNumber = new PhoneContact();
                // Phone rows start ticked, while the email rows below start unticked.
                phoneNumber.selected = true;
                phoneNumber.number = number;
                phoneNumber.label = labelType;
                phoneNumber.contactId = uri.getLastPathSegment();
                contactModels.add(phoneNumber);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactModels;
    }

    /**
     * Returns true only when the provider opens a photo stream, which is closed at once because
     * only its existence matters. Any exception, even one thrown by close, counts as no photo.
     */
    private static boolean hasContactPhoto(Uri uri) {
        boolean hasPhoto;
        InputStream inputStream = null;
        try {
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(Global.getInstance().getContentResolver(),
                    uri);
            if (inputStream != null) {
                hasPhoto = true;
                inputStream.close();
            } else {
                hasPhoto =false;
            }
        } catch (Exception e) {
            hasPhoto = false;
        }
        return hasPhoto;
    }

    /**
     * flag decides the header: the fragment passes true only when the phone loader returned
     * nothing, so the combined list holds at most one header.
     */
    static List<ContactModel> loadEmailContacts(Uri uri, boolean flag){
        Cursor cursor = Global.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{uri.getLastPathSegment()}, null);
        List<ContactModel> contactModels = new ArrayList<>();
        int i = 0;
        int displayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        while (cursor.moveToNext()){
            if (i == 0 && flag) {
                i++;
                ContactNameModel contactNameModel = new ContactNameModel();
                contactNameModel.displayName = cursor.getString(displayName);
                Uri contactImageUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                boolean hasImage = hasContactPhoto(uri);
                if (hasImage)
                    contactNameModel.contactUri = contactImageUri;
                contactNameModel.contactId = uri.getLastPathSegment();
                contactModels.add(contactNameModel);
                CLog.log(TAG, "inside email  name if, i " + i + " " + contactNameModel.displayName);
            }
            // DATA1 is the address column for email rows. The LABEL constant taken from Phone
            // names the shared label column, which supplies the custom type text.
            String emailAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            int typeId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
            String numberType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
            CLog.log(TAG, " email type "+ typeId);
            String type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(Global.getInstance().getResources(), typeId, numberType);
            EmailContact emailContact = new EmailContact();
            emailContact.address = emailAddress;
            emailContact.selected = false;
            emailContact.type = type;
            CLog.log(TAG, " email type is " + emailContact.type);
            emailContact.contactId = uri.getLastPathSegment();
            contactModels.add(emailContact);
        }
        cursor.close();
        return contactModels;
    }
}
