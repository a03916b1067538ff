package com.android.library.http;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import okhttp3.v;

import retrofit2.m;

/**
 * Manager class to create http client using retrofit and okhttp
 */
public class HttpClientManager {

    private static HttpClientManager instance;
    private m retrofit;
    private v okHttpClient;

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

    public final m getRetrofit(Context appContext, String baseUrl, int timeOut) {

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
            v.a_2 builder = okHttpClient.a();
            // Apply the timeout in seconds on it.
            builder.b(timeOut, TimeUnit.SECONDS);
            // Build a new client.
            okHttpClient = builder.a();
        }
        if (retrofit == null) {
            m.a_2 retrofitBuilder = new m.a_2().a(baseUrl).a(retrofit2.a.a.a_2.a());
            if (okHttpClient != null) {
                retrofit = retrofitBuilder.a(okHttpClient).a();
            } else {
                retrofit = retrofitBuilder.a();
            }
        } else {
            m.a_2 builder = new m.a_2(retrofit);
            builder.a(baseUrl);
            if (okHttpClient != null) {
                retrofit = builder.a(okHttpClient).a();
            } else {
                retrofit = builder.a();
            }

        }
        return retrofit;
    }
}
