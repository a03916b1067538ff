package com.community;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.http.HTTPLibrary;
import com.community.api.model.registration.AuthResponseModel;
import com.community.api.model.registration.OtpRequestModel;
import com.community.ui.AuthActivity;
import com.evrevex.Global;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Phone sign-in for the community features: AuthActivity verifies the number, the verified request
 * (OtpRequestModel) is posted here and the server's AuthResponseModel is kept. The result is sent as
 * the local broadcasts com.community.action_auth_success / com.community.action_auth_failed.
 */
public final class AuthUtils {

    public static void startAuthenticationProcess() {
        Intent intent = new Intent(Global.getInstance(), AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Global.getInstance().startActivity(intent);
    }

    public static void sendAuthDataToServer(boolean retry) {
        final OtpRequestModel model = OtpRequestModel.obtain();
        CLog.debug("AuthUtils", "sending auth data, retry " + retry);
        if (model == null) {
            sendResult(false);
            return;
        }
        JSONObject postJson;
        try {
            postJson = new JSONObject(HTTPLibrary.toJson(model));
        } catch (JSONException e) {
            sendResult(false);
            return;
        }
        HTTPLibrary.post(Global.getInstance(), new HTTPLibrary.ApiCallback() {
            @Override
            public void onSuccess(int requestCode, Response<JsonElement> response) {
                AuthResponseModel authResponseModel = HTTPLibrary.parseResponse(response.body(), AuthResponseModel.class);
                model.clearFromMemory();
                if (authResponseModel != null && authResponseModel.getDetails() != null && authResponseModel.getDetails().getId() != null) {
                    authResponseModel.save();
                    sendResult(true);
                } else {
                    sendResult(false);
                }
            }

            @Override
            public void onError(int requestCode, Response<JsonElement> response) {
                model.clearFromMemory();
                sendResult(false);
            }

            // the request stays saved and can be sent again
            @Override
            public void onFailure(Throwable t) {
                sendResult(false);
            }
        }, 107, Config.getInstance(Global.getInstance()).get("httpLib.postBaseUrl"), "api/user/auth/", postJson, null);
    }

    private static void sendResult(boolean success) {
        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(
                new Intent(success ? "com.community.action_auth_success" : "com.community.action_auth_failed"));
    }
}
