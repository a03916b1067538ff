package com.android.library.chathistory.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evrevex.common.utils.PhoneNumberHelper;
import com.evrevex.common.utils.Prefs;

/**
 * A row of the chat history's contacts table: a phone contact and its chat identity.
 */
public class Contact implements Parcelable {

    protected String accountUuid;
    protected String serverName;
    protected String systemName;
    protected long contactId;
    public long contactRowId;
    protected String actualNumber;
    // the number formatted to E164 doubles as the chat jid
    protected String jid;
    protected String contactLabel;
    protected String photoUri;
    protected String status;
    protected String systemAccount;

    public Contact(String jid) {
        this.jid = jid;
    }

    public static Contact fromCursor(Cursor cursor) {
        Contact contact = new Contact(cursor.getString(cursor.getColumnIndex("jid")));
        contact.accountUuid = cursor.getString(cursor.getColumnIndex("account_uuid"));
        contact.serverName = cursor.getString(cursor.getColumnIndex("servername"));
        contact.systemName = cursor.getString(cursor.getColumnIndex("systemname"));
        contact.contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
        contact.contactRowId = cursor.getLong(cursor.getColumnIndex("contact_raw_id"));
        contact.actualNumber = cursor.getString(cursor.getColumnIndex("actual_number"));
        contact.contactLabel = cursor.getString(cursor.getColumnIndex("contact_label"));
        contact.photoUri = cursor.getString(cursor.getColumnIndex("photouri"));
        contact.status = cursor.getString(cursor.getColumnIndex("status"));
        contact.systemAccount = cursor.getString(cursor.getColumnIndex("systemaccount"));
        return contact;
    }

    /**
     * A contact from a row of the device's phone numbers; its jid is the number formatted with the
     * SIM country's rules, as ReFormatContactsService formats it again.
     */
    public static Contact fromPhoneCursor(Context context, Cursor cursor) {
        Contact contact = getOrCreate(null, cursor.getString(cursor.getColumnIndex(Phone.NUMBER)), Prefs.getSIMCountryIso());
        contact.systemName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        contact.contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
        contact.contactRowId = cursor.getLong(cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
        contact.contactLabel = String.valueOf(Phone.getTypeLabel(context.getResources(),
                cursor.getInt(cursor.getColumnIndex(Phone.TYPE)), cursor.getString(cursor.getColumnIndex(Phone.LABEL))));
        contact.photoUri = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));
        return contact;
    }

    public final ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("account_uuid", accountUuid);
        values.put("servername", serverName);
        values.put("systemname", systemName);
        values.put("contact_id", contactId);
        values.put("contact_raw_id", contactRowId);
        values.put("actual_number", actualNumber);
        values.put("jid", jid);
        values.put("contact_label", contactLabel);
        values.put("photouri", photoUri);
        values.put("status", status);
        values.put("systemaccount", systemAccount);
        return values;
    }

    /**
     * Returns the given contact, or a new one for the number formatted with the region's rules.
     */
    public static Contact getOrCreate(Contact contact, String number, String region) {
        if (contact != null) {
            return contact;
        }
        contact = new Contact(PhoneNumberHelper.formatToE164(number, region));
        contact.actualNumber = number;
        return contact;
    }

    public static boolean isPhoneNumber(String number) {
        return number != null && PhoneNumberHelper.isPhoneNumber(number);
    }

    /**
     * A Reos user: a contact with a chat status, as the thread's other openings tell one
     * (RchatThreadPresenter); its messages go without a SIM choice.
     */
    public static boolean isValid(Contact contact) {
        return contact != null && contact.getStatus() != null;
    }

    public final String getJid() {
        return jid;
    }

    public final String getFormattedNumber() {
        return jid;
    }

    public final String getPhoneNumber() {
        return actualNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.actualNumber = phoneNumber;
    }

    public final String getActualNumber() {
        return actualNumber;
    }

    public final void setActualNumber(String actualNumber) {
        this.actualNumber = actualNumber;
    }

    public final String getDisplayName() {
        if (systemName != null && systemName.length() > 0) {
            return systemName;
        } else if (serverName != null && serverName.length() > 0) {
            return serverName;
        }
        return jid != null ? jid : "";
    }

    public final String getSystemName() {
        return systemName;
    }

    public final void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public final void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public final long getContactId() {
        return contactId;
    }

    public final String getContactLabel() {
        return contactLabel;
    }

    public final String getPhotoUri() {
        return photoUri;
    }

    public final String getStatus() {
        return status;
    }

    public final String getSystemAccount() {
        return systemAccount;
    }

    public final String getAccountUuid() {
        return accountUuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(serverName);
        dest.writeString(systemName);
        dest.writeLong(contactId);
        dest.writeLong(contactRowId);
        dest.writeString(actualNumber);
        dest.writeString(jid);
        dest.writeString(contactLabel);
        dest.writeString(photoUri);
        dest.writeString(status);
        dest.writeString(systemAccount);
    }

    protected Contact(Parcel in) {
        accountUuid = in.readString();
        serverName = in.readString();
        systemName = in.readString();
        contactId = in.readLong();
        contactRowId = in.readLong();
        actualNumber = in.readString();
        jid = in.readString();
        contactLabel = in.readString();
        photoUri = in.readString();
        status = in.readString();
        systemAccount = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
