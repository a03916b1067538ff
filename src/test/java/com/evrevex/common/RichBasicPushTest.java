package com.evrevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichBasicPushTest {

    // a "Single" push without banner or icon shows the basic notification with the default icon;
    // its call to action opens the store page of the deal's app, which is not installed
    @Test
    public void basicPushShowsNotificationAndOpensStorePage() throws Exception {
        Host.startServer();
        Application app = RuntimeEnvironment.getApplication();

        RichPush.push("{\"type\":\"Single\",\"response\":{\"notification_type\":\"Single\",\"notification_id\":\"n6\",\"deal_type\":\"3\","
                + "\"notification_validity\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"notifications\":[{\"deal_id\":\"d6\","
                + "\"title1\":\"Cashback week\",\"message1\":\"10% back on bills\",\"icon1\":\"\","
                + "\"action1\":{\"package_name\":\"com.example.wallet\",\"open_in_playsore\":\"true\"}}]}}");
        Host.runStartedServices();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(7777);
        View small = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("Cashback week", ((TextView) small.findViewById(ViewIds.txt_noti_title)).getText().toString());
        assertEquals(48, ((BitmapDrawable) ((ImageView) small.findViewById(ViewIds.img_noti_icon_small)).getDrawable()).getBitmap().getWidth());

        small.findViewById(ViewIds.click_call_to_action_1).performClick();
        Host.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.wallet", opened.getDataString());
        assertNull(shadowOf(notifications).getNotification(7777));
    }
}
