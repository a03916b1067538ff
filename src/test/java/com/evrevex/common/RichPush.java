package com.evrevex.common;

import com.evrevex.host.Host;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import server.ReplacementServer;

/** The host's part of a rich media push: OneSignal's worker thread, and the deal's files stored on the server. */
final class RichPush {

    private RichPush() {
    }

    /** OneSignal hands the push to the app's NotificationExtenderService on its worker thread; additionalData is the "a" of its custom payload. */
    static void push(String additionalData) throws Exception {
        OSNotificationReceivedResult push = new OSNotificationReceivedResult();
        push.payload = new OSNotificationPayload();
        push.payload.rawPayload = "{\"custom\":{\"i\":\"1\",\"a\":" + additionalData + "}}";
        PushNotificationReaderService service = Robolectric.buildService(PushNotificationReaderService.class).create().get();
        Thread worker = new Thread(() -> service.onNotificationProcessing(push));
        worker.start();
        Host.await(() -> !worker.isAlive());
    }

    /** A picture of the given size (PNG or GIF, by its name) stored on the replacement server; returns its URL. */
    static String storePicture(ReplacementServer server, String name, int width, int height) throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), picture);
        return storeFile(server, name, picture.toByteArray());
    }

    static String storeFile(ReplacementServer server, String name, byte[] bytes) {
        server.files.put(name, bytes);
        return "http://127.0.0.1:" + ReplacementServer.PORT + "/mms/file/" + name;
    }
}
