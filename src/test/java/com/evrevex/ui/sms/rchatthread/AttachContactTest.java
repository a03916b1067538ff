package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.attachment.AttachmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AttachContactTest {

    // the device's contacts: one phone number of Asha Rao
    public static class HostContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "display_name", "data2", "data3"});
            if (uri.toString().contains("phones")) {
                cursor.addRow(new Object[]{"+919811111111", "Asha Rao", 2, null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // a contact picked from the device goes as a vCard: uploaded, and the SMS with its link sent
    @Test
    public void contactCardIsUploadedAndItsLinkSent() throws Exception {
        ReplacementServer server = Host.startServer();
        Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
        RChatThreadActivity thread = AttachImageTest.openThread("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowActivity.IntentForResult pick = AttachImageTest.attach(thread, R.id.attachment_fourth);
        shadowOf(thread).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        ShadowActivity.IntentForResult select = shadowOf(thread).getNextStartedActivityForResult();
        AttachmentActivity selector = Robolectric.buildActivity(AttachmentActivity.class, select.intent).setup().get();
        selector.findViewById(R.id.btn_send_contact_select).performClick();
        shadowOf(thread).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        String link = AttachImageTest.awaitSentLink(thread);
        assertTrue(link.endsWith(".vcf"));
        assertTrue(new String(server.files.get(link.substring(link.lastIndexOf('/') + 1))).contains("Asha Rao"));
    }
}
