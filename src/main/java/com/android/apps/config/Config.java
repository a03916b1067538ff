package com.android.apps.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.apps.config.util.CLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings: the file assets/config.properties that ships with the app, overridden by
 * the values fetched from the config server (configLib.configUrl).
 */
public class Config {

    private static final String TAG = "Config";
    private static Config instance;

    private final Properties defaults = new Properties();
    private final SharedPreferences fetched;
    private final List<UpdateConfigCallback> callbacks = new CopyOnWriteArrayList<>();

    public interface UpdateConfigCallback {
        void onConfigUpdate();
    }

    private Config(Context context) {
        try (InputStream in = context.getAssets().open("config.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            CLog.error(TAG, "config.properties not readable " + e);
        }
        fetched = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config(context.getApplicationContext());
        }
        return instance;
    }

    public String get(String key) {
        return fetched.getString(key, defaults.getProperty(key));
    }

    public String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public void registerConfigUpdateCallback(UpdateConfigCallback callback) {
        callbacks.add(callback);
    }

    // Fetches the newest settings (a flat JSON object) from the config server, keeps them and tells the callbacks.
    public void updateConfigNow(Context context) {
        final String url = get("configLib.configUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        JSONObject values = new JSONObject(out.toString("UTF-8"));
                        SharedPreferences.Editor editor = fetched.edit();
                        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            editor.putString(key, values.getString(key));
                        }
                        editor.commit();
                    } finally {
                        connection.disconnect();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (UpdateConfigCallback callback : callbacks) {
                                callback.onConfigUpdate();
                            }
                        }
                    });
                } catch (Exception e) {
                    CLog.error(TAG, "config update failed " + e);
                }
            }
        }).start();
    }

    // AES with a key made from the given secret; Base64 text
    public String encryptConfig(String secret, String text) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            CLog.error(TAG, "encryptConfig failed " + e);
            return null;
        }
    }
}
