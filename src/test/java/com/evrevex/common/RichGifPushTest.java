package com.evrevex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RichGifPushTest {

    // a "GIF" push, with drawing over other apps allowed, shows its notification; play shows the GIF over the screen;
    // its call to action opens the deal's web page (the app is not installed)
    @Test
    public void gifPushShowsNotificationOverlayAndOpensAppLink() throws Exception {
        ReplacementServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        String gif = RichPush.storePicture(server, "dance.gif", 32, 32);
        String icon = RichPush.storePicture(server, "icon.png", 16, 16);

        RichPush.push("{\"type\":\"GIF\",\"response\":{\"notification_type\":\"GIF\",\"notification_id\":\"n3\",\"deal_type\":\"1\","
                + "\"notification_validity\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"item_url\":\"" + gif + "\","
                + "\"notifications\":[{\"deal_id\":\"d3\",\"title1\":\"Dance sale\",\"message1\":\"Watch it move\",\"icon1\":\"" + icon + "\","
                + "\"action1\":{\"package_name\":\"com.example.dance\",\"app_url\":\"https://dance.example/deal/3\"}}]}}");
        Host.runStartedServices();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(8888);
        View big = shown.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Dance sale", ((TextView) big.findViewById(ViewIds.txt_noti_title)).getText().toString());

        big.findViewById(ViewIds.img_play_video).performClick();
        Host.runStartedServices();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ImageView overlay = (ImageView) windows.getViews().get(windows.getViews().size() - 1).findViewById(ViewIds.img_gif);
        // the GIF fetched from the server fades in over the placeholder
        Host.await(() -> overlay.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) overlay.getDrawable()).getDrawable(1) instanceof GlideDrawable);

        big.findViewById(ViewIds.click_call_to_action_1).performClick();
        Host.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://dance.example/deal/3", opened.getDataString());
    }
}
