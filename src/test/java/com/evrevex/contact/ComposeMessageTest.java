package com.evrevex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.evrevex.host.Host;
import com.evrevex.host.HostContactsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {

    // the compose button opens the contact picker; two contacts picked get the new message
    @Test
    public void newMessageGoesToThePickedContacts() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        HostContactsProvider.install();
        HostContactsProvider.putContact(1, "Asha Rao", "+91 98111 11111");
        HostContactsProvider.putContact(2, "Ravi Kumar", "+91 98222 22222");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();

        home.findViewById(R.id.composeFab).performClick();
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView contacts = layOut((ListView) picker.findViewById(R.id.contactList));
        contacts.getChildAt(0).findViewById(R.id.rootView).performLongClick();
        contacts.getChildAt(1).findViewById(R.id.rootView).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fab_done).getVisibility());
        picker.findViewById(R.id.fab_done).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        RChatThreadActivity thread = Robolectric.buildActivity(RChatThreadActivity.class, open).setup().get();
        Host.runStartedServices();
        assertEquals("Asha Rao,Ravi Kumar", ((TextView) thread.findViewById(R.id.title)).getText().toString());

        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText("Dinner at eight?");
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();
        StringBuilder sent = new StringBuilder();
        Set<String> threads = new HashSet<>();
        try (Cursor cursor = thread.getContentResolver().query(Uri.parse("content://sms/"), null, "body = ?", new String[]{"Dinner at eight?"}, "address")) {
            while (cursor.moveToNext()) {
                sent.append(cursor.getString(cursor.getColumnIndex("address"))).append('|');
                threads.add(cursor.getString(cursor.getColumnIndex("thread_id")));
            }
        }
        assertEquals("+919811111111|+919822222222|", sent.toString());

        // both in one thread, in the app's store too, and shown in the compose thread
        try (Cursor cursor = ChatHistoryDatabase.getInstance(thread).getReadableDatabase()
                .rawQuery("SELECT DISTINCT conversation_uuid FROM messages WHERE body = 'Dinner at eight?'", null)) {
            cursor.moveToFirst();
            threads.add(cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, threads.size());
        assertFalse(threads.contains("-1"));
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Dinner at eight?", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_chat_text_content)).getText().toString());
    }

    static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
