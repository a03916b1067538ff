package com.evrevex.common.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.evrevex.common.utils.PhoneNumberHelper;
import com.evrevex.common.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Started after the country changed: the stored contact numbers written without a country code
 * get their jid (the E164 number) formatted again with the new region's rules.
 */
public class ReFormatContactsService extends IntentService {

    public ReFormatContactsService() {
        super("ReFormatContactsService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, ReFormatContactsService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Contact> contacts = ChatHistoryDatabase.ContactQueries.getAllNumericContacts(this);
        if (contacts != null) {
            String region = Prefs.getSIMCountryIso();
            List<Contact> modifiedContacts = new ArrayList<>();
            for (Contact contact : contacts) {
                String jid = PhoneNumberHelper.formatToE164(contact.getPhoneNumber(), region);
                if (jid != null && !jid.equals(contact.getJid())) {
                    Contact modified = new Contact(jid);
                    modified.setPhoneNumber(contact.getPhoneNumber());
                    modifiedContacts.add(modified);
                }
            }
            if (modifiedContacts.size() > 0) {
                ChatHistoryDatabase.ContactQueries.updateContactJids(this, modifiedContacts);
            }
        }
    }
}
