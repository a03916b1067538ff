package com.android.library.rmnlibrary.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.android.library.rmnlibrary.AbstractNotification;
import com.android.library.rmnlibrary.AbstractNotification.ResponseEntity.NotificationsEntity.ActionEntity;
import com.android.library.rmnlibrary.ResourceIds;
import com.android.library.rmnlibrary.RichMediaNotifier;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public final class DealActions {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, tClass);
    }

    // Milliseconds as m:ss (h:mm:ss from an hour on)
    public static String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public static String getBannerFileName(String type) {
        return "banner_" + type + ".png";
    }

    public static String getIconFileName(String type) {
        return "icon_" + type + ".png";
    }

    public static String getAudioFileName(String type) {
        return "audio_" + type + ".mp3";
    }

    public static String getVideoFileName(String type) {
        return "video_" + type + ".mp4";
    }

    // The status bar icon the app set, else the library's own
    public static int getSmallIcon(Context context, int drawableId, AbstractNotification notification) {
        if (drawableId != 0) {
            try {
                context.getResources().getResourceName(drawableId);
                return drawableId;
            } catch (Resources.NotFoundException e) {
                CLog.error("RMNLibrary", "Invalid small icon for notification " + notification.getResponse().getNotification_id());
            }
        }
        return ResourceIds.DrawableIds.ic_status_rmn;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchAppForDeal(Context context, String category, String packageName, AbstractNotification notification) {
        Intent launchIntent = TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            openPlayStore(context, category, packageName, notification);
            return;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
        RichMediaNotifier.postEngagedAnalytics(context, category, "false", packageName, notification);
    }

    public static void openAppLink(Context context, String category, ActionEntity action, AbstractNotification notification) {
        if (TextUtils.isEmpty(action.getApp_url())) {
            openPlayStore(context, category, action.getPackage_name(), notification);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getApp_url()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        RichMediaNotifier.postEngagedAnalytics(context, category, "false", action.getPackage_name(), notification);
    }

    // Opens the deal inside its app; an app that cannot take the link is just launched
    public static void openDeepLink(Context context, String category, ActionEntity action, AbstractNotification notification) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getDeep_link()));
        if (!TextUtils.isEmpty(action.getPackage_name())) {
            intent.setPackage(action.getPackage_name());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            RichMediaNotifier.postEngagedAnalytics(context, category, "true", action.getPackage_name(), notification);
        } catch (ActivityNotFoundException e) {
            CLog.error("RMNLibrary", "No activity for deep link " + action.getDeep_link());
            launchAppForDeal(context, category, action.getPackage_name(), notification);
        }
    }

    public static void openPlayStore(Context context, String category, String packageName, AbstractNotification notification) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        RichMediaNotifier.postEngagedAnalytics(context, category, "false", packageName, notification);
    }

    // Seconds from the given time in milliseconds to now: negative while it is still ahead
    public static long secondsSince(long timeMillis) {
        return (System.currentTimeMillis() - timeMillis) / 1000;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isRedirect(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        return status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_MOVED_PERM
                || status == HttpURLConnection.HTTP_SEE_OTHER
                || status == 307 || status == 308;
    }
}
