package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.attachment.AttachmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AttachImageTest {

    // the device's gallery: one image
    public static class HostMediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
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

    // an image picked from the gallery is uploaded to the server, and the SMS with its link is sent and shown
    @Test
    public void imageIsUploadedAndItsLinkSent() throws Exception {
        ReplacementServer server = Host.startServer();
        RChatThreadActivity thread = openThread("android.permission.WRITE_EXTERNAL_STORAGE");
        File image = new File(UtilFunctions.getMediaFolderPath(), "photo.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        HostMediaProvider.path = image.getAbsolutePath();
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");

        ShadowActivity.IntentForResult pick = attach(thread, R.id.attachment_second);
        AttachmentActivity picker = Robolectric.buildActivity(AttachmentActivity.class, pick.intent).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_frag_image_select);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.btn_send_image_select).performClick();
        shadowOf(thread).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        String link = awaitSentLink(thread);
        assertTrue(link.endsWith(".png"));
        assertTrue(server.files.containsKey(link.substring(link.lastIndexOf('/') + 1)));
    }

    /** The thread of an SMS from +919876543210, opened from home, with the Reos-MMS services bound and these permissions. */
    static RChatThreadActivity openThread(String... permissions) throws Exception {
        Host.setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        HostSmsProvider.addSms("+919876543210", "Send it", 1700000000000L, 1, false);
        Host.makeDefaultSmsAppWithSim();
        Host.bindReosMmsServices();
        return ThreadScreenTest.openFromHome();
    }

    /** Taps the attach button, then the attachment's button: the picker started for a result. */
    static ShadowActivity.IntentForResult attach(RChatThreadActivity thread, int button) {
        thread.findViewById(R.id.chatThreadAttachButton).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) thread.getSupportFragmentManager().findFragmentByTag("AttachmentDialog");
        dialog.getDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(thread).getNextStartedActivityForResult();
    }

    /** Waits for the SMS that carries the upload's link; it is the thread's last message, sent. Returns the link. */
    static String awaitSentLink(RChatThreadActivity thread) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        Host.await(() -> sms.getLastSentTextMessageParams() != null);
        Host.settle();
        String text = sms.getLastSentTextMessageParams().getText();
        assertEquals("+919876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
        Message last = thread.messages.get(thread.messages.size() - 1);
        assertEquals(text, last.getBody());
        assertEquals(2, last.getStatus());
        String link = text.substring(text.indexOf("http://127.0.0.1:8089/mms/file/")).split("\\s")[0];
        return link;
    }
}
