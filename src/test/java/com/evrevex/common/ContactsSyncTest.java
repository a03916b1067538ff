package com.evrevex.common;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ListView;

import com.evrevex.contact.ContactPickerActivity;
import com.evrevex.host.Host;
import com.evrevex.host.HostContactsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    // the device's contacts fill the app's contacts at start, and an edit, a removal and an addition follow
    @Test
    public void deviceContactsAreCopiedAndKeptInStep() throws Exception {
        Host.setUpDevice();
        HostContactsProvider.install();
        HostContactsProvider.putContact(1, "Asha Rao", "+91 98111 11111");
        HostContactsProvider.putContact(2, "Ravi Kumar", "+91 98222 22222");
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Host.runStartedServices();
        assertEquals("Asha Rao +919811111111|Ravi Kumar +919822222222|", listed());

        HostContactsProvider.putContact(1, "Asha Menon", "+91 98111 11111");
        HostContactsProvider.removeContact(2);
        HostContactsProvider.putContact(3, "Meera", "+91 98333 33333");
        Host.settle();
        assertEquals("Asha Menon +919811111111|Meera +919833333333|", listed());
    }

    // the names and jids the contact picker lists
    private static String listed() {
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class).setup().get();
        Cursor cursor = (Cursor) ((ListView) picker.findViewById(R.id.contactList)).getAdapter().getItem(0);
        StringBuilder names = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("systemname"))).append(' ')
                    .append(cursor.getString(cursor.getColumnIndex("jid"))).append('|');
        }
        return names.toString();
    }
}
