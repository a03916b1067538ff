package com.evrevex.communication.mms.phone;

import com.evrevex.communication.mms.contact.ContactModel;

/**
 * <p>Model class representing single phone number of particular contact and a flag for
 * whether the phone number is selected by the user or not.</p>
 */
public final class PhoneContact extends ContactModel {

    public String label;
    public String number;
    public boolean selected;
}
