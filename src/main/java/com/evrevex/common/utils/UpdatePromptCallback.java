package com.evrevex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.common.model.AppUpdateEventModel;
import com.evrevex.common.model.promo.PopUpContent;
import com.evrevex.common.model.promo.PromoConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class UpdatePromptCallback implements com.android.library.rmnlibrary.listener.ResultCallback {

    @Override
    public void onResult(String key, String json) {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        JsonElement response = jsonObject.get("response");
        PromoConfig promoConfig = gson.fromJson(response, PromoConfig.class);

        String updatePromptVersionCode = promoConfig.versionName;
        String isEnableUpdate = promoConfig.enableUpdatePrompt;
        int updatePromptVersionCodeInt = 0;
        try {
            updatePromptVersionCodeInt = updatePromptVersionCode != null ? Integer.parseInt(updatePromptVersionCode) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // prompt only for version codes above 69
        if (updatePromptVersionCodeInt > 69) {
            try {
                PopUpContent content = null;
                if (promoConfig.notifications != null && promoConfig.notifications.size() > 0) {
                    content = promoConfig.notifications.get(0);
                }
                String title = content.title;
                String message = content.message;
                String bannerUrl = promoConfig.banner;
                CLog.debug("testUpdateDialog", "version code : received : " + updatePromptVersionCodeInt);
                if ("true".equals(isEnableUpdate)) {
                    AppUpdateEventModel eventModel = new AppUpdateEventModel(bannerUrl, title, message);
                    // Send local broadcast
                    Context context = Global.getInstance();
                    Intent intent = new Intent("action_app_update");
                    intent.putExtra("extra_app_update", eventModel);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // put data to preference
                    Prefs.putBoolean("com.evrevex.reosmessage.key.appUpdateRmn", true);
                    SharedPreferences.Editor editor = Prefs.getPreferences().edit();
                    editor.putString("com.evrevex.reosmessage.key.appUpdateModel", new Gson().toJson(eventModel));
                    editor.commit();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
