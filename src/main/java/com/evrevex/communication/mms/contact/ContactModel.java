package com.evrevex.communication.mms.contact;

public class ContactModel {
    //Main Contact ID
    public String contactId;
}
