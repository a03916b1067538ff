package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    // an SMS the radio failed to send is marked failed (in the device's provider too), and tapping it offers to send it again, which ends sent
    @Test
    public void failedSmsIsSentAgain() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", 1700000000000L, 1, true);
        Host.makeDefaultSmsAppWithSim();
        RChatThreadActivity thread = ThreadScreenTest.openFromHome();
        ((EditText) thread.findViewById(R.id.chatThreadInput)).setText("On my way");
        thread.findViewById(R.id.chatThreadSendButton).performClick();
        Host.settle();

        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        sms.getLastSentTextMessageParams().getSentIntent().send(thread, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        Host.settle();
        assertEquals(64, thread.messages.get(thread.messages.size() - 1).getStatus());
        assertEquals(5, providerType("On my way"));
        sms.clearLastSentTextMessageParams();

        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_chat_text_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resendMessageLinearLayout).performClick();
        Host.settle();

        assertEquals("On my way", sms.getLastSentTextMessageParams().getText());
        sms.getLastSentTextMessageParams().getSentIntent().send(thread, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals(2, providerType("On my way"));
    }

    // the type of the device provider's one SMS with this body: 2 sent, 5 failed
    private static int providerType(String body) {
        try (Cursor sms = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/"), new String[]{"type"}, "body = ?", new String[]{body}, null)) {
            assertEquals(1, sms.getCount());
            sms.moveToFirst();
            return sms.getInt(0);
        }
    }
}
