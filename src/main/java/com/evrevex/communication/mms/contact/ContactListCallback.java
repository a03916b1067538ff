/*
 * Receives the rows loaded for one contact so they can be shown.
 */
package com.evrevex.communication.mms.contact;

import java.util.List;

interface ContactListCallback {
    void onContactsLoaded(List<ContactModel> contactModels);
}
