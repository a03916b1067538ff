package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrevex.host.Host;
import com.evrevex.host.HostContactsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.attachment.AttachmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachContactTest {

    // a contact picked from the device goes as a vCard: uploaded, and the SMS with its link sent; selected, it stands out
    @Test
    public void contactCardIsUploadedAndItsLinkSent() throws Exception {
        ReplacementServer server = Host.startServer();
        HostContactsProvider.install();
        HostContactsProvider.putContact(7, "Asha Rao", "+919811111111");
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

        // the card sent is drawn on the right, as the other outgoing bubbles, not across the row
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.card_view_contact).getLeft() > 240);

        // the text and the card selected stand out; the card deselected is drawn plain again
        Bitmap plainText = Host.draw(list.getChildAt(0));
        Bitmap plainCard = Host.draw(list.getChildAt(list.getChildCount() - 1));
        list.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        list.layout(0, 0, 480, 800);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.listMainLayout).performClick();
        list.layout(0, 0, 480, 800);
        assertFalse(Host.draw(list.getChildAt(0)).sameAs(plainText));
        assertFalse(Host.draw(list.getChildAt(list.getChildCount() - 1)).sameAs(plainCard));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.listMainLayout).performClick();
        list.layout(0, 0, 480, 800);
        assertTrue(Host.draw(list.getChildAt(list.getChildCount() - 1)).sameAs(plainCard));
    }

    // a contact picked after the user took the contacts permission back: the selector closes, reading nothing
    @Test
    public void contactSelectorWithoutContactsPermissionCloses() {
        HostContactsProvider.install();
        HostContactsProvider.putContact(7, "Asha Rao", "+919811111111");
        Intent select = new Intent(RuntimeEnvironment.getApplication(), AttachmentActivity.class)
                .putExtra("com.evrevex.attachmentType", R.string.contact)
                .putExtra("com.evrevex.contactUri", Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7").toString());
        assertTrue(Robolectric.buildActivity(AttachmentActivity.class, select).setup().get().isFinishing());
    }
}
