package com.evrevex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.apps.config.util.CLog;
import com.community.api.model.registration.AuthResponseModel;
import com.evrevex.Global;
import com.evrevex.common.model.promo.PromoConfig;
import com.android.library.chatlib.CommunicationManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class SignOutCallback implements com.android.library.rmnlibrary.listener.ResultCallback {
    @Override
    public void onResult(String key, String json) {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        JsonElement response = jsonObject.get("response");
        PromoConfig rmnReceived = gson.fromJson(response, PromoConfig.class);
        // signout check
        if (rmnReceived.signout) {
            try {
                CLog.log("message.RMNLibrary", "onGCMReceived: signing out");
                CommunicationManager.getInstance(Global.getInstance()).logout();
                AuthResponseModel.logoutUser();
                // Send local broadcast
                Context context = Global.getInstance();
                Intent intent = new Intent("action_signout");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
