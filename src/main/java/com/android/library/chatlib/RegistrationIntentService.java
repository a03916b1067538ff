/*
 * Sends a registration request on IntentService's worker thread, one intent at a time. The request
 * body is a JSON object with the username and password taken from the intent extras. It is posted
 * with request code 100 to the base URL from the "chat.registerUrl" config key plus the fixed
 * register path. Intents with no extras are ignored.
 */
package com.android.library.chatlib;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.android.apps.config.Config;
import com.android.library.http.HTTPLibrary;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import retrofit2.Response;

public class RegistrationIntentService extends IntentService implements HTTPLibrary.ApiCallback {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                JSONObject jsonObject;
                try {
                    // If building the JSON throws, the stack trace is printed and no request is
                    // sent.
                    jsonObject = new JSONObject();
                    jsonObject.put("username", bundle.getString("username"));
                    jsonObject.put("password", bundle.getString("password"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Results come back through this class's ApiCallback methods, matched by request
                // code 100.
                HTTPLibrary.post(this, this, 100, Config.getInstance(this).get("chat.registerUrl"),
                        CommunicationConfig.Register.REGISTER_APPEND_URL, jsonObject, null);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Response<JsonElement> response) {

    }

    @Override
    public void onError(int requestCode, Response<JsonElement> response) {

    }

    @Override
    public void onFailure(Throwable throwable) {

    }
}
