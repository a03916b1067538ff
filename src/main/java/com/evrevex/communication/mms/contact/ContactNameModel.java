/*
 * Header row model holding a contact's display name and an optional photo URI. The adapter shows
 * the photo, or else the name's initial.
 */
package com.evrevex.communication.mms.contact;

import android.net.Uri;

public final class ContactNameModel extends ContactModel {
    public String displayName;
    private String firstName;
    private String lastName;
    Uri contactUri;

    @Override
    public final String toString() {
        return "ContactNameModel{" +
                "displayName='" + displayName + '\'' +
                ", fName='" + firstName + '\'' +
                ", lName='" + lastName + '\'' +
                ", contactUri=" + contactUri +
                '}';
    }
}
