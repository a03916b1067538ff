package com.android.library.http;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Manager class to create http client using retrofit and okhttp
 */
public class HttpClientManager {

    private static HttpClientManager instance;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public final Retrofit getRetrofit(Context appContext, String baseUrl, int timeOut) {

        if (okHttpClient == null) {
            try {
                okHttpClient = HTTPLibrary.createSslClient(appContext, timeOut, HTTPLibrary.HTTPTYPE.DOWNLOAD,false);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } else {
            // Create a new client builder
            // based on the shared instance.
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            // Apply the timeout in seconds on it.
            builder.readTimeout(timeOut, TimeUnit.SECONDS);
            // Build a new client.
            okHttpClient = builder.build();
        }
        if (retrofit == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create());
            if (okHttpClient != null) {
                retrofit = retrofitBuilder.client(okHttpClient).build();
            } else {
                retrofit = retrofitBuilder.build();
            }
        } else {
            Retrofit.Builder builder = retrofit.newBuilder();
            builder.baseUrl(baseUrl);
            if (okHttpClient != null) {
                retrofit = builder.client(okHttpClient).build();
            } else {
                retrofit = builder.build();
            }

        }
        return retrofit;
    }
}
