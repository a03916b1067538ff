package com.evrevex.notification.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Glide target of the app-update notification (AppUpdateCheckCallback): once the update's banner image is loaded,
 * posts it as a big-picture notification that opens the given PendingIntent.
 */
public final class UpdateNotificationTarget extends SimpleTarget<Bitmap> {

    private final NotificationsUtil notificationsUtil;
    private final Context context;
    private final String title;
    private final String text;
    private final PendingIntent contentIntent;

    public UpdateNotificationTarget(NotificationsUtil notificationsUtil, Context context, String title,
                                     String text, PendingIntent contentIntent) {
        this.notificationsUtil = notificationsUtil;
        this.context = context;
        this.title = title;
        this.text = text;
        this.contentIntent = contentIntent;
    }

    @Override
    public void onResourceReady(Bitmap picture, GlideAnimation<? super Bitmap> glideAnimation) {
        notificationsUtil.showBigPictureNotification(picture, context, title, text, contentIntent);
    }
}
