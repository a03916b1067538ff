package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.SmsManager;

import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.library.chathistory.entities.Message;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AttachLocationTest {

    // a place picked on the map goes as an SMS with its map link, shown as a location in the thread
    @Test
    public void pickedPlaceIsSentAsALocation() throws Exception {
        RChatThreadActivity thread = AttachImageTest.openThread("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf((LocationManager) thread.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowActivity.IntentForResult pick = AttachImageTest.attach(thread, R.id.attachment_fifth);
        assertEquals(9008, pick.requestCode);
        shadowOf(thread).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 12.9716).putExtra("longitude", 77.5946).putExtra("name", "Cubbon Park").putExtra("address", "Kasturba Road, Bengaluru"));
        Host.settle();

        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        assertEquals("Location :- Kasturba Road, Bengaluru :- http://maps.google.com/?q=12.9716,77.5946", sms.getLastSentTextMessageParams().getText());
        Message last = thread.messages.get(thread.messages.size() - 1);
        assertEquals(12.9716, ((MapViewChatModel) last).location.latitude, 0);

        // the radio reports it sent and no delivery report follows: it is sent, no longer queued
        sms.getLastSentTextMessageParams().getSentIntent().send(thread, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals(2, last.getStatus());
        try (Cursor sent = thread.getContentResolver().query(Uri.parse("content://sms/" + last.getId()), new String[]{"type"}, null, null, null)) {
            sent.moveToFirst();
            assertEquals(2, sent.getInt(0));
        }
    }
}
