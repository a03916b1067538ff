package com.evrevex.communication.mms.email;

import com.evrevex.communication.mms.contact.ContactModel;

/**
 * <p><code>EmailContact</code> is a model class for email that extends ContactModel.
 */
public final class EmailContact extends ContactModel {

    public String address;
    public String type;
    public boolean selected;
}
