package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.chathistory.entities.Message;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReosMmsDownloadTest {

    // an incoming SMS with a Reos-MMS link shows a picture to download in its thread; a tap downloads the file from the server
    @Test
    public void incomingLinkIsDownloadedAndShown() throws Exception {
        ReplacementServer server = Host.startServer();
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 9, 9};
        server.files.put("abc123.png", picture);
        Host.setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Host.makeDefaultSmsAppWithSim();
        Host.bindReosMmsServices();
        Host.deliverSms("+919876543210", "I sent you a picture(.png) :- http://127.0.0.1:8089/mms/file/abc123.png :- \nExp Date: 01/01/2030");
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();
        Message mms = thread.messages.get(thread.messages.size() - 1);
        assertEquals(3, mms.getStatus());

        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View download = list.findViewHolderForAdapterPosition(thread.messages.size() - 1).itemView.findViewById(R.id.download_circle_imgv);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Host.await(() -> mms.getStatus() == 4);
        assertArrayEquals(picture, Files.readAllBytes(new File(mms.getFilePath()).toPath()));

        // a later link that names no file fails at the tap: the user is told, and the service lets the message go as failed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.deliverSms("+919876543210", "I sent you a picture(.png) :- http://127.0.0.1:8089/mms/file/");
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(thread.messages.size() - 1).itemView.findViewById(R.id.download_circle_imgv).performClick();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(thread.getString(R.string.failed_to_download_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(thread.downloadService.pendingMessages.isEmpty());
    }
}
