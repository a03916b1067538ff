package com.evrevex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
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
public class RichSliderPushTest {

    // a "Carousel" push of two deals shows the image slider, a slide per deal with its banner from the server;
    // the second slide's call to action opens its app's store page (the app is not installed)
    @Test
    public void sliderPushShowsSlidesAndOpensStorePage() throws Exception {
        ReplacementServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        String slide0 = RichPush.storePicture(server, "slide0.png", 40, 20);
        String slide1 = RichPush.storePicture(server, "slide1.png", 48, 24);
        String icon = RichPush.storePicture(server, "icon.png", 16, 16);

        RichPush.push("{\"type\":\"Carousel\",\"response\":{\"notification_type\":\"Carousel\",\"notification_id\":\"n2\",\"deal_type\":\"1\","
                + "\"notification_validity\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"notifications\":["
                + "{\"deal_id\":\"d1\",\"title1\":\"Travel app\",\"message1\":\"Book trains\",\"banner\":\"" + slide0 + "\",\"icon1\":\"" + icon + "\","
                + "\"action1\":{\"package_name\":\"com.example.travel\",\"open_in_playsore\":\"true\"}},"
                + "{\"deal_id\":\"d2\",\"title1\":\"Food app\",\"message1\":\"Order dinner\",\"banner\":\"" + slide1 + "\",\"icon1\":\"" + icon + "\","
                + "\"action1\":{\"package_name\":\"com.example.food\",\"open_in_playsore\":\"true\"}}]}}");
        Host.runStartedServices();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2222);
        View big = shown.bigContentView.apply(app, new FrameLayout(app));
        ViewGroup slides = (ViewGroup) big.findViewById(ViewIds.ViewFlipper01);
        assertEquals(2, slides.getChildCount());
        View second = slides.getChildAt(1);
        assertEquals("Food app", ((TextView) second.findViewById(ViewIds.txt_noti_title)).getText().toString());
        assertEquals(48, ((BitmapDrawable) ((ImageView) second.findViewById(ViewIds.img)).getDrawable()).getBitmap().getWidth());

        second.findViewById(ViewIds.click_call_to_action_1).performClick();
        Host.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.food", opened.getDataString());
    }
}
