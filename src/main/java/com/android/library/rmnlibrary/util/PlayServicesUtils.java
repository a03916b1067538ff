package com.android.library.rmnlibrary.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.android.apps.config.util.CLog;
import com.android.library.rmnlibrary.ResourceIds.DrawableIds;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public final class PlayServicesUtils {

    public static String getPlayServicesVersion(Context context) {
        String playServicesVersion = "0";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo("com.google.android.gms", 0);
            playServicesVersion = pInfo.versionName;
        } catch (Exception e) {
            CLog.error("RMNLibrary", "Invalid package name for play services");
        }

        return playServicesVersion;
    }

    public static boolean isVersionNewer(String currentVersion,
                                         String minimumVersion) {
        if (!minimumVersion.equals("") && !minimumVersion.equals("0")) {
            String[] pieces = currentVersion.split("\\.");
            String[] minimumPieces = minimumVersion.split("\\.");
            int i = 0;

            for (String piece : pieces) {
                int currentDigit = 0;
                int minimumDigit = 0;

                try {
                    currentDigit = Integer.parseInt(piece);
                } catch (Exception e) {
                    CLog.error("RMNLibrary", "Exception while parsing versions");
                }

                if (minimumPieces.length > i)
                    try {
                        minimumDigit = Integer.parseInt(minimumPieces[i]);
                    } catch (Exception e) {
                        CLog.error("RMNLibrary", "Exception while parsing versions");
                    }

                if (currentDigit > minimumDigit) {
                    return true;
                } else if (currentDigit < minimumDigit) {
                    return false;
                } else {
                    if (minimumDigit == 0)
                        return true;
                }

                i++;
            }

            return false;
        } else
            return true;
    }

    public static void showUpdateNotification(Context context) {

        Intent i;
        if (isPlayStoreInstalled(context)) {
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.google.android.gms"));
        } else {
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms"));
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat
                .Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_noti_rmn_default))
                .setSmallIcon(DrawableIds.ic_noti_rmn_default)
                .setContentTitle("Google Play services")
                .setContentText("Click to update your Google Play services to the latest version")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1212, mBuilder.build());
        CLog.debug("RMNLibrary", "Notification posted for GCM");

        PreferenceHelper.putBooleanPref("com.android.library.rmnlibrary.SHARED_PREFS.KEY_GPS_UPDATE_FIRST_TIME", true, context);
    }

    private static boolean isPlayStoreInstalled(Context context) {
        PackageManager pm=context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) pi.applicationInfo.loadLabel(pm);

            return (label != null && !label.equals("Market"));

        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getGcmToken(Context context, String senderId) {
        InstanceID instanceID = InstanceID.getInstance(context);
        String token = null;

        try {
            token = instanceID.getToken(senderId, "GCM", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return token;
    }
}
