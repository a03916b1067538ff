package com.evrevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RichBannerPushTest {

    // a "Single" push with a banner shows the banner notification, its pictures fetched from the server;
    // its call to action opens the deal's deep link in the installed app
    @Test
    public void bannerPushShowsNotificationAndOpensDeepLink() throws Exception {
        ReplacementServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        shadowOf(app.getPackageManager()).installPackage(shop);
        String banner = RichPush.storePicture(server, "banner.png", 64, 32);
        String icon = RichPush.storePicture(server, "icon.png", 16, 16);

        RichPush.push("{\"type\":\"Single\",\"response\":{\"notification_type\":\"Single\",\"notification_id\":\"n1\",\"deal_type\":\"2\","
                + "\"notification_validity\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"banner\":\"" + banner + "\","
                + "\"notifications\":[{\"deal_id\":\"d1\",\"title1\":\"Shoes at half price\",\"message1\":\"Today only\",\"title2\":\"Shop now\","
                + "\"icon1\":\"" + icon + "\",\"action1\":{\"package_name\":\"com.example.shop\",\"deep_link\":\"shop://deal/1\"}}]}}");
        Host.runStartedServices();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(3333);
        View big = shown.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Shoes at half price", ((TextView) big.findViewById(ViewIds.txt_noti_title)).getText().toString());
        assertEquals("Today only", ((TextView) big.findViewById(ViewIds.txt_noti_message)).getText().toString());
        assertEquals(64, ((BitmapDrawable) ((ImageView) big.findViewById(ViewIds.img_banner)).getDrawable()).getBitmap().getWidth());

        big.findViewById(ViewIds.click_call_to_action_1).performClick();
        Host.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("shop://deal/1", opened.getDataString());
        assertEquals("com.example.shop", opened.getPackage());
        assertNull(shadowOf(notifications).getNotification(3333));
    }
}
