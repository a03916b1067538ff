package com.android.library.http;

import android.app.ProgressDialog;
import android.util.Log;

import com.android.apps.config.util.CLog;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PostResponseCallback implements Callback<JsonElement> {
    final ProgressDialog progressDialog;
    final String url;
    final String append;
    final HTTPLibrary.ApiCallback callback;
    final int requestId;

    PostResponseCallback(ProgressDialog progressDialog, String url, String append, HTTPLibrary.ApiCallback callback, int requestId) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.append = append;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        HTTPLibrary.hideProgressDialog(progressDialog);
        Log.i("httpDebug", "onsuccess called " + url + " append " + append);
        if (response.isSuccessful()) {
            CLog.debug("HTTPLibrary", "Success Response");
            if (callback != null) {
                callback.onSuccess(requestId, response);
            }
        } else {
            CLog.debug("HTTPLibrary", "Error Response");
            if (callback != null) {
                callback.onError(requestId, response);
            }
        }
    }

    @Override
    public final void onFailure(Call<JsonElement> call, Throwable throwable) {
        Log.i("httpDebug", "onfailure called " + url + " append " + append);
        CLog.debug("HTTPLibrary", "Failure Response");
        CLog.debug("HTTPLibrary", "exception is " + throwable);
        HTTPLibrary.hideProgressDialog(progressDialog);
        if (callback != null) {
            callback.onFailure(throwable);
        }
    }
}
