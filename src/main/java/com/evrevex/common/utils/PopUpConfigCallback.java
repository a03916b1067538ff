package com.evrevex.common.utils;

import com.evrevex.common.model.PopUpModal;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopUpConfigCallback implements com.android.library.rmnlibrary.listener.ResultCallback {
    @Override
    public void onResult(String key, String json) {
        if(json!=null){
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                JSONObject getPopUpContentJObject = jsonObject1.getJSONObject("in_app_popup");
                String popUpContentString = getPopUpContentJObject.toString();
                PopUpModal popUpModal = new Gson().fromJson(popUpContentString, PopUpModal.class);
                Prefs.getPreferences().edit().putString("popUpModal", new Gson().toJson(popUpModal)).apply();
                int retryIntervalInMins = Integer.parseInt(popUpModal.retryCounter);
                Prefs.getPreferences().edit().putInt("retry_server_counter", retryIntervalInMins).apply();
                Prefs.popUpCounter.set(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
