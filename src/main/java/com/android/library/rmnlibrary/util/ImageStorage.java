package com.android.library.rmnlibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import com.android.apps.config.util.CLog;
import com.android.library.rmnlibrary.AbstractNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The files of a notification (banner, icons, audio, video) live in one download directory,
 * named by DealActions from the notification type; decoded bitmaps are kept in SharedLruCache.
 */
public final class ImageStorage {

    // The directory path, ending with a separator
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir = new File(dir, "rmn");
        if (!dir.exists() && !dir.mkdirs()) {
            CLog.error("RMNLibrary", "Could not create " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    @SuppressWarnings("unchecked")
    public static Bitmap readBitmap(Context context, String dir, String fileName) {
        String path = dir + fileName;
        Bitmap bitmap = (Bitmap) SharedLruCache.getInstance().get(path);
        if (bitmap == null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                SharedLruCache.getInstance().put(path, bitmap);
            }
        }
        return bitmap;
    }

    public static void saveBanner(Context context, Bitmap bitmap, AbstractNotification notification) {
        saveBannerByType(context, bitmap, notification.getResponse().getNotification_type());
    }

    public static void saveIcon(Context context, Bitmap bitmap, AbstractNotification notification) {
        saveIconByType(context, bitmap, notification.getResponse().getNotification_type());
    }

    public static void saveBannerByType(Context context, Bitmap bitmap, String type) {
        saveBitmap(context, bitmap, DealActions.getBannerFileName(type));
    }

    public static void saveIconByType(Context context, Bitmap bitmap, String type) {
        saveBitmap(context, bitmap, DealActions.getIconFileName(type));
    }

    @SuppressWarnings("unchecked")
    private static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        String path = getDownloadDir(context) + fileName;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            SharedLruCache.getInstance().put(path, bitmap);
        } catch (IOException e) {
            CLog.error("RMNLibrary", "Could not save " + path + " :: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    CLog.error("RMNLibrary", "Could not close " + path);
                }
            }
        }
    }

    // Removes the banner and icons saved for this notification
    public static void deleteNotificationImages(Context context, AbstractNotification notification) {
        if (notification == null || notification.getResponse() == null) {
            return;
        }
        String type = notification.getResponse().getNotification_type();
        int size = notification.getResponse().getNotifications() == null ? 0 : notification.getResponse().getNotifications().size();
        deleteFile(context, DealActions.getBannerFileName(type));
        deleteFile(context, DealActions.getIconFileName(type));
        for (int i = 0; i < size; i++) {
            deleteFile(context, DealActions.getBannerFileName(type + i));
            deleteFile(context, DealActions.getIconFileName(type + i));
        }
    }

    private static void deleteFile(Context context, String fileName) {
        String path = getDownloadDir(context) + fileName;
        SharedLruCache.getInstance().remove(path);
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            CLog.error("RMNLibrary", "Could not delete " + path);
        }
    }

    public static int getColorCompat(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static long getAvailableExternalBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableExternalMb() {
        return getAvailableExternalBytes() / (1024 * 1024);
    }
}
