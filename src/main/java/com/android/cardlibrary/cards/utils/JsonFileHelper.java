package com.android.cardlibrary.cards.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.apps.config.Config;
import com.android.cardlibrary.cards.CardJsonUtil;
import com.android.cardlibrary.cards.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The card configuration jsons: copies the bundled ones from assets to the files dir and keeps
 * their versions. The version held is in prefs (bundled = 1), the newest one is in the config
 * (smsCardLib.brands, .fonts, .actionParsers, .parsers, .dateTimeFormats).
 */
public class JsonFileHelper {

    private static final int BUNDLED_VERSION = 1;
    private static final String KEY_VERSION_PREFIX = "version_";

    private static final String[] JSON_FILES = {
            DownloadHelper.FILE_BRANDS,
            DownloadHelper.FILE_FONTS,
            DownloadHelper.FILE_ACTION_PARSERS,
            DownloadHelper.FILE_PARSERS,
            DownloadHelper.FILE_DATE_TIME_FORMATS
    };

    /**
     * Copies the bundled jsons from assets to the files dir, where no downloaded one is yet
     */
    public static void copyAssets(Context context) {
        for (String fileName : JSON_FILES) {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getAssets().open(fileName);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                Logger.log("copied asset " + fileName);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the newest versions of the jsons from the config
     */
    public static void getConfigJsonVersions(Config config) {
        DownloadHelper.JsonVersions.BRANDS = getConfigVersion(config, DownloadHelper.KEY_BRANDS);
        DownloadHelper.JsonVersions.FONTS = getConfigVersion(config, DownloadHelper.KEY_FONTS);
        DownloadHelper.JsonVersions.ACTION_PARSERS = getConfigVersion(config, DownloadHelper.KEY_ACTION_PARSERS);
        DownloadHelper.JsonVersions.PARSERS = getConfigVersion(config, DownloadHelper.KEY_PARSERS);
        DownloadHelper.JsonVersions.DATE_TIME_FORMATS = getConfigVersion(config, DownloadHelper.KEY_DATE_TIME_FORMATS);
    }

    private static int getConfigVersion(Config config, String key) {
        String version = config.get(DownloadHelper.KEY_JSONS_GROUP + DownloadHelper.KEY_SEPARATOR + key);
        try {
            return version != null ? Integer.parseInt(version.trim()) : BUNDLED_VERSION;
        } catch (NumberFormatException e) {
            return BUNDLED_VERSION;
        }
    }

    /**
     * @return the jsons whose version in the config is newer than the one held
     */
    public static ArrayList<String> getJsonCandidatesForUpdate(Context context) {
        ArrayList<String> candidates = new ArrayList<>();
        int[] configVersions = getConfigVersions();
        for (int i = 0; i < JSON_FILES.length; i++) {
            if (configVersions[i] > getPrefs(context).getInt(KEY_VERSION_PREFIX + JSON_FILES[i], BUNDLED_VERSION)) {
                candidates.add(JSON_FILES[i]);
            }
        }
        return candidates;
    }

    /**
     * @return all the jsons
     */
    public static ArrayList<String> getCardResourceJsons() {
        ArrayList<String> jsons = new ArrayList<>();
        for (String fileName : JSON_FILES) {
            jsons.add(fileName);
        }
        return jsons;
    }

    public static boolean isJSONValid(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            try {
                new JSONArray(json);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the json of a download request code as held at its config version
     */
    public static void updateJsonVersion(Context context, int requestCode) {
        int[] configVersions = getConfigVersions();
        if (requestCode < DownloadHelper.RC_DOWNLOAD_BRANDS_JSON || requestCode > DownloadHelper.RC_DOWNLOAD_DATE_TIME_FORMATS_JSON) {
            return;
        }
        // JSON_FILES is in the order of the request codes
        int index = requestCode - DownloadHelper.RC_DOWNLOAD_BRANDS_JSON;
        getPrefs(context).edit().putInt(KEY_VERSION_PREFIX + JSON_FILES[index], configVersions[index]).commit();
    }

    private static int[] getConfigVersions() {
        return new int[]{
                DownloadHelper.JsonVersions.BRANDS,
                DownloadHelper.JsonVersions.FONTS,
                DownloadHelper.JsonVersions.ACTION_PARSERS,
                DownloadHelper.JsonVersions.PARSERS,
                DownloadHelper.JsonVersions.DATE_TIME_FORMATS
        };
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(CardJsonUtil.ParserSharedPrefsUtil.PARSER_SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }
}
