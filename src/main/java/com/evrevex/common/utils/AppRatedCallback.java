package com.evrevex.common.utils;

import android.content.Context;

import com.android.apps.config.util.CLog;
import com.evrevex.common.model.promo.PromoConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AppRatedCallback implements com.android.library.rmnlibrary.listener.ResultCallback {
    final Context context;

    public AppRatedCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onResult(String type, String result) {

        CLog.debug("testRatingMech", "received  in gcm key : "+type+ " , json : "+ result);
        CLog.debug("message.RMNLibrary", "RECEIVED NOTIFICATION" + type);
        CLog.debug("message.RMNLibrary", "RECEIVED NOTIFICATION" + result);
        Gson gson = new Gson();
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        JsonElement response = json.get("response");
        PromoConfig rmnReceived = gson.fromJson(response, PromoConfig.class);
        try {
            CLog.debug("message.RMNLibrary", "updateprompt is " + rmnReceived.appRated);
            if (rmnReceived.appRated.equalsIgnoreCase(Boolean.toString(true))) {
                CLog.debug("testRatingMech", "setHasUserRated : true");
                Prefs.setHasUserRated(true);
                return;
            }
            CLog.debug("testRatingMech", "setHasUserRated : false");
            Prefs.setHasUserRated(false);
        } catch (Exception e) {
            CLog.debug("message.RMNLibrary", "Exception in rmn callback " + e);
        }
    }
}
