package com.evrevex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.android.library.rmnlibrary.RichMediaNotificationService;
import com.android.library.rmnlibrary.util.DealActions;
import com.android.library.rmnlibrary.util.ImageStorage;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RichAudioPushTest {

    // an "Audio" push downloads its clip from the server and shows the audio notification with the clip's length;
    // a tap on its banner launches the deal's installed app
    @Test
    public void audioPushShowsNotificationAndLaunchesApp() throws Exception {
        ReplacementServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        PackageInfo radio = new PackageInfo();
        radio.packageName = "com.example.radio";
        radio.applicationInfo = new ApplicationInfo();
        radio.applicationInfo.packageName = radio.packageName;
        shadowOf(app.getPackageManager()).installPackage(radio);
        ComponentName main = new ComponentName(radio.packageName, "com.example.radio.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        byte[] clip = {'I', 'D', '3', 4, 0, 0, 1, 2, 3};
        String clipUrl = RichPush.storeFile(server, "jingle.mp3", clip);
        String banner = RichPush.storePicture(server, "banner.png", 64, 32);
        String icon = RichPush.storePicture(server, "icon.png", 16, 16);

        RichPush.push("{\"type\":\"Audio\",\"response\":{\"notification_type\":\"Audio\",\"notification_id\":\"n4\",\"deal_type\":\"3\","
                + "\"notification_validity\":\"" + (System.currentTimeMillis() + 3600000) + "\",\"item_url\":\"" + clipUrl + "\",\"banner\":\"" + banner + "\","
                + "\"notifications\":[{\"deal_id\":\"d4\",\"title1\":\"Radio hits\",\"message1\":\"Listen free\",\"icon1\":\"" + icon + "\","
                + "\"action1\":{\"package_name\":\"com.example.radio\"}}]}}");
        File downloaded = new File(ImageStorage.getDownloadDir(app) + DealActions.getAudioFileName("Audio"));
        assertArrayEquals(clip, Files.readAllBytes(downloaded.toPath()));
        // the device's media player reads the downloaded clip: 42 seconds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(42000, 0));
        Intent audio = shadowOf(app).getAllStartedServices().stream().filter(started -> "Audio".equals(started.getAction())).findFirst().get();
        Host.runStartedServices();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1111);
        View big = shown.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Radio hits", ((TextView) big.findViewById(ViewIds.txt_noti_title)).getText().toString());
        assertEquals("0:42", ((TextView) big.findViewById(ViewIds.txt_time_duration)).getText().toString());

        big.findViewById(ViewIds.img_banner_musics).performClick();
        Host.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(main, opened.getComponent());

        // played from its notification, the clip shows its position; removing the app's task stops it and its notification
        RichMediaNotificationService service = Robolectric.buildService(RichMediaNotificationService.class, audio).create().startCommand(0, 1).get();
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1111).bigContentView.apply(app, new FrameLayout(app))
                .findViewById(ViewIds.img_play_pause).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await(() -> "0:05".equals(((TextView) shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1111)
                .bigContentView.apply(app, new FrameLayout(app)).findViewById(ViewIds.txt_time)).getText().toString()));

        service.onTaskRemoved(null);
        Thread.sleep(1500);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1111));
        Field player = RichMediaNotificationService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertFalse(((MediaPlayer) player.get(service)).isPlaying());
    }
}
