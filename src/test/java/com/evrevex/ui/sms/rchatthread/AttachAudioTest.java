package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.attachment.AttachmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachAudioTest {

    // a recorded audio clip is uploaded, and the SMS with its link sent; selected, it stands out
    @Test
    public void audioClipIsUploadedAndItsLinkSent() throws Exception {
        Host.startServer();
        RChatThreadActivity thread = AttachImageTest.openThread("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        ShadowActivity.IntentForResult record = AttachImageTest.attach(thread, R.id.attachment_third);
        AttachmentActivity recorder = Robolectric.buildActivity(AttachmentActivity.class, record.intent).setup().get();
        recorder.findViewById(R.id.btn_record_audio).performClick();
        recorder.findViewById(R.id.btn_record_audio).performClick();
        recorder.findViewById(R.id.btn_send_audio_record).performClick();
        Intent recorded = shadowOf(recorder).getResultIntent();
        // the host's recorder writes no sound: the clip's bytes
        Files.write(new File(recorded.getStringArrayListExtra("com.evrevex.attachList").get(0)).toPath(), new byte[]{'O', 'g', 'g', 'S', 0, 1});
        shadowOf(thread).receiveResult(record.intent, Activity.RESULT_OK, recorded);

        assertTrue(AttachImageTest.awaitSentLink(thread).endsWith(".ogg"));

        // the clip selected is drawn differently; deselected, it is drawn plain again
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Bitmap plain = Host.draw(list.getChildAt(list.getChildCount() - 1));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ll_parent_audio_msg_item_parent).performLongClick();
        list.layout(0, 0, 480, 800);
        assertFalse(Host.draw(list.getChildAt(list.getChildCount() - 1)).sameAs(plain));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ll_parent_audio_msg_item_parent).performClick();
        list.layout(0, 0, 480, 800);
        assertTrue(Host.draw(list.getChildAt(list.getChildCount() - 1)).sameAs(plain));
    }
}
