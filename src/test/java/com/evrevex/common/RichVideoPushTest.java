package com.evrevex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.android.library.rmnlibrary.activity.RichMediaVideoActivity;
import com.android.library.rmnlibrary.util.DealActions;
import com.android.library.rmnlibrary.util.ImageStorage;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RichVideoPushTest {

    // a "Video" push (not YouTube) downloads its clip from the server and shows the video notification;
    // play opens the video screen on the downloaded clip
    @Test
    public void videoPushShowsNotificationAndOpensVideoScreen() throws Exception {
        ReplacementServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        String clipUrl = RichPush.storeFile(server, "trailer.mp4", clip);
        String banner = RichPush.storePicture(server, "banner.png", 64, 32);
        String icon = RichPush.storePicture(server, "icon.png", 16, 16);

        RichPush.push("{\"type\":\"Video\",\"response\":{\"notification_type\":\"Video\",\"notification_id\":\"n5\",\"deal_type\":\"3\","
                + "\"notification_validity\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"item_url\":\"" + clipUrl + "\",\"is_youtube\":\"false\","
                + "\"banner\":\"" + banner + "\",\"notifications\":[{\"deal_id\":\"d5\",\"title1\":\"New trailer\",\"message1\":\"Watch now\","
                + "\"icon1\":\"" + icon + "\",\"action1\":{\"package_name\":\"com.example.movies\"}}]}}");
        Host.runStartedServices();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5555);
        View big = shown.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("New trailer", ((TextView) big.findViewById(ViewIds.txt_noti_title)).getText().toString());

        big.findViewById(ViewIds.img_play_video).performClick();
        Host.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RichMediaVideoActivity.class.getName(), opened.getComponent().getClassName());
        RichMediaVideoActivity screen = Robolectric.buildActivity(RichMediaVideoActivity.class, opened).setup().get();
        String path = shadowOf((VideoView) screen.findViewById(ViewIds.vedio_view_rmn)).getVideoPath();
        assertEquals(ImageStorage.getDownloadDir(app) + DealActions.getVideoFileName("Video"), path);
        assertArrayEquals(clip, Files.readAllBytes(new File(path).toPath()));
    }
}
