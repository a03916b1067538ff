package com.android.library.chathistory.entities;

import android.os.Parcel;

public class ContactViewChatModel extends Message {

    public String contactName;

    public String contactNumber;

    // id of the contact in the phone's address book
    public String contactId;

    public ContactViewChatModel() {
        viewType = 2;
    }

    protected ContactViewChatModel(Parcel parcel) {
        super(parcel);
        contactName = parcel.readString();
        contactNumber = parcel.readString();
        contactId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(contactName);
        dest.writeString(contactNumber);
        dest.writeString(contactId);
    }

    public static final Creator<ContactViewChatModel> CREATOR = new Creator<ContactViewChatModel>() {
        public ContactViewChatModel createFromParcel(Parcel source) {
            return new ContactViewChatModel(source);
        }

        public ContactViewChatModel[] newArray(int size) {
            return new ContactViewChatModel[size];
        }
    };
}
