package com.evrevex.common.utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.android.apps.config.util.CLog;
import com.android.library.http.HTTPLibrary;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrevex.Global;
import com.evrevex.common.model.UpdateResponse;
import com.evrevex.notification.utils.NotificationsUtil;
import com.evrevex.notification.utils.UpdateNotificationTarget;
import com.evrevex.osp.message.R;
import com.google.gson.Gson;

public final class AppUpdateCheckCallback implements HTTPLibrary.ApiCallback {

    @Override
    public void onSuccess(int statusCode, retrofit2.Response<com.google.gson.JsonElement> response) {
        try {
            UpdateResponse updateResponse = new Gson().fromJson(response.body(), UpdateResponse.class);
            // notify only when the server offers a version above 69
            if (updateResponse != null && 69.0F < Float.valueOf(updateResponse.response.apps.get(0).appVersion)) {
                UpdateResponse.Response.AppUpdate appUpdate = updateResponse.response.apps.get(0);
                String appPackageName = Global.getInstance().getPackageName();
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PendingIntent pi = PendingIntent.getActivity(Global.getInstance(), 0, i, 0);
                NotificationsUtil notificationsUtil = NotificationsUtil.getInstance(Global.getInstance());
                Global global = Global.getInstance();
                String        imageURL = appUpdate.updateImageUrl;
                String        titleText= Global.getInstance().getString(R.string.update_available);
                String        bodyText = appUpdate.notifMessage;
                Glide.with(Global.getInstance())
                        .load(imageURL)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new UpdateNotificationTarget(notificationsUtil, global, titleText, bodyText, pi));
            }
        } catch (Exception e) {
            CLog.debug("testAppUpdate", " exception " + e);
        }
    }

    @Override
    public final void onError(int statusCode, retrofit2.Response<com.google.gson.JsonElement> response) {
        CLog.debug("testAppUpdate","onError : ");
    }

    @Override
    public final void onFailure(Throwable t) {
        CLog.debug("testAppUpdate","onFailure "+t);
    }
}
