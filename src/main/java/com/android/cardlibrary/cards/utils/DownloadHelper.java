/*
 * Downloads the card library's JSON configuration files and icons through HTTPLibrary and stores
 * them in the app's internal files directory. downloadFiles turns each file name into a request
 * code and a query string. onSuccess then validates the returned JSON and writes it to the file
 * for that code. The write is followed by a version bump through JsonFileHelper and a reload of
 * the matching CardJsonUtil map. Icon downloads use the same listener, but their results are only
 * logged. One lazily created instance keeps the Context it was first given.
 */
package com.android.cardlibrary.cards.utils;

import android.content.Context;
import android.os.Build;

import com.android.cardlibrary.cards.CardJsonUtil;
import com.android.cardlibrary.cards.Logger;
import com.android.cardlibrary.cards.models.ActionParser;
import com.android.cardlibrary.cards.models.Brand;
import com.android.library.deviceData.utils.DeviceInfo;
import com.android.library.http.HTTPLibrary;
import com.android.library.http.models.AbstractFileUploadDownload;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Downloads card lib required files and copies them in app
 *
 */
public class DownloadHelper implements HTTPLibrary.FileDownloadListener, HTTPLibrary.ApiCallback {

    /**
     * Request codes double as file identifiers. getDownloadRC assigns them, and
     * copyAndReplaceFile, updateFileMap and JsonFileHelper.updateJsonVersion map them back to a
     * file.
     */
    public static final int RC_DOWNLOAD_BRANDS_JSON = 0x00000001;
    public static final int RC_DOWNLOAD_FONTS_JSON = 0x00000002;
    public static final int RC_DOWNLOAD_ACTION_PARSERS_JSON = 0x00000003;
    public static final int RC_DOWNLOAD_PARSERS_JSON = 0x00000004;
    public static final int RC_DOWNLOAD_DATE_TIME_FORMATS_JSON = 0x00000005;

    public static final String KEY_SEPARATOR = ".";
    /**
     * Config group for the keys below. The two combined keys resolve to "smsCardLib.configBaseUrl"
     * and "smsCardLib.decryptKey".
     */
    public static final String KEY_JSONS_GROUP = "smsCardLib";
    public static final String KEY_BRANDS = "brands";
    public static final String KEY_FONTS = "fonts";
    public static final String KEY_ACTION_PARSERS = "actionParsers";
    public static final String KEY_PARSERS = "parsers";
    public static final String KEY_DATE_TIME_FORMATS = "dateTimeFormats";
    public static final String FILE_BRANDS = "brands.json";
    public static final String FILE_PARSERS = "parsers.json";
    public static final String FILE_FONTS = "fonts.json";
    public static final String FILE_ACTION_PARSERS = "action_parsers.json";
    public static final String FILE_DATE_TIME_FORMATS = "date_time_formats.json";
    public static final int DEFAULT_HTTP_REQ_TIMEOUT = 20;
    public static final String KEY_CARD_LIB_BASE_URL = KEY_JSONS_GROUP + KEY_SEPARATOR
            + "configBaseUrl";
    public static final String KEY_CARD_LIB_DECRYPTION = KEY_JSONS_GROUP + KEY_SEPARATOR
            + "decryptKey";
    /**
     * Not assigned in this class. Its value is passed unchanged as the base URL of every request
     * made here.
     */
    public static String BASE_URL;
    /**
     * Prefixed to every request path. The query string, or an icon path, follows directly after
     * the "?".
     */
    public static String APPEND_URL = "config/?";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DownloadHelper downloadHelper;
    public static String KEY_CARD_DECRYPTION;
    /**
     * Reset to the size of the list on each downloadFiles call.
     */
    private int filesToDownload = 0;
    private int filesDownloaded = 0;
    private Context context;

    private DownloadHelper(Context context) {
        this.context = context;
    }

    public static DownloadHelper getInstance(Context context) {
        // Double-checked locking creates only one instance. Later calls return it and ignore their
        // own context argument.
        if (null == downloadHelper) {
            synchronized (DownloadHelper.class) {
                if (null == downloadHelper) {
                    downloadHelper = new DownloadHelper(context);
                }
            }
        }
        return downloadHelper;
    }

    /**
     * Downloads the given config json files i.e. brands.json or fonts.json
     * 
     * @param files
     */
    public void downloadFiles(ArrayList<String> files) throws UnsupportedEncodingException {
        Logger.log(" downloading files ");
        // Each file triggers its own asynchronous GET. Results come back in onSuccess, onError or
        // onFailure, told apart by request code.
        filesToDownload = files.size();
        for (String file : files) {
            Logger.log("downloading file " + file + " url " + BASE_URL + APPEND_URL
                    + getQueryParamsForJson(file));
            HTTPLibrary.get(context, this, getDownloadRC(file), BASE_URL, APPEND_URL
                    + getQueryParamsForJson(file), null);
        }
    }

    /**
     * Builds the query string from eight parameters. MCC and MNC are always "-1", and the file
     * name is sent under "operator". Keys and values are URL-encoded as UTF-8, e.g.
     * "version=1&operator=brands.json&...". HashMap iteration order is unspecified, so the order
     * of parameters can differ between calls.
     */
    private String getQueryParamsForJson(String jsonFileName) throws UnsupportedEncodingException {
        String url = "";
        Map<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put(QueryParams.PACKAGE_NAME, context.getPackageName());
        httpParamsMap.put(QueryParams.MCC, "-1");
        httpParamsMap.put(QueryParams.MNC, "-1");
        httpParamsMap.put(QueryParams.MANUFACTURER, DeviceInfo.getManufacturer());
        httpParamsMap.put(QueryParams.VERSION, String.valueOf(getConfigJsonVersion(jsonFileName)));
        httpParamsMap.put(QueryParams.ANDROID_API_LEVEL, String.valueOf(Build.VERSION.SDK_INT));
        httpParamsMap.put(QueryParams.OPERATOR, jsonFileName);
        httpParamsMap.put(QueryParams.MODEL, DeviceInfo.getDeviceModel());
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : httpParamsMap.entrySet()) {
            if (result.length() > 0)
                result.append('&');
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        url = result.toString();
        return url;
    }

    private int getConfigJsonVersion(String configJson) {
        // Unknown names get the PARSERS version, matching getDownloadRC's fallback to the parsers
        // request code.
        int version = 1;

        if (configJson.equalsIgnoreCase(FILE_BRANDS)) {
            version = JsonVersions.BRANDS;
        } else if (configJson.equalsIgnoreCase(FILE_FONTS)) {
            version = JsonVersions.FONTS;
        } else if (configJson.equalsIgnoreCase(FILE_ACTION_PARSERS)) {
            version = JsonVersions.ACTION_PARSERS;
        } else if (configJson.equalsIgnoreCase(FILE_DATE_TIME_FORMATS)) {
            version = JsonVersions.DATE_TIME_FORMATS;
        } else {
            version = JsonVersions.PARSERS;
        }
        return version;
    }

    @Override
    public void onSuccess(int requestCode, Response<JsonElement> response) {
        Logger.log(" on file download success");
        Logger.log(response.body().toString());
        // Only bodies that pass the JSON check are written. Anything else is dropped, and the
        // existing file stays as it was.
        if (JsonFileHelper.isJSONValid(response.body().toString())) {
            Logger.log("json valid");
            copyAndReplaceFile(requestCode, response.body().toString());
            // Runs after copyAndReplaceFile returns, including when that method returned early
            // because the temp write failed.
            updateFileMap(requestCode);
        }
    }

    private void updateFileMap(int requestCode) {
        try {
            // Each code reloads its own map. The date-time case falls through into default, so it
            // reloads action parsers as well, and any unrecognised code reloads action parsers
            // only. An exception from a reload is caught and logged with the request code.
            switch (requestCode) {
                case RC_DOWNLOAD_BRANDS_JSON:
                    CardJsonUtil.updateBrandsMap(context);
                    break;
                case RC_DOWNLOAD_FONTS_JSON:
                    CardJsonUtil.updateFontsMap(context);
                    break;
                case RC_DOWNLOAD_ACTION_PARSERS_JSON:
                    CardJsonUtil.updateActionParsersMap(context);
                    break;
                case RC_DOWNLOAD_PARSERS_JSON:
                    CardJsonUtil.updateParsersMap(context);
                    break;
                case RC_DOWNLOAD_DATE_TIME_FORMATS_JSON:
                    CardJsonUtil.updateDateTimeFormatsMap(context);
                    // falls through to also refresh the action parsers
                default:
                    CardJsonUtil.updateActionParsersMap(context);
                    break;
            }
        } catch (Exception e) {
            Logger.log(" updated json parsing exception id " + requestCode);
        }
    }

    @Override
    public void onError(int requestCode, Response<JsonElement> response) {
        Logger.log(" on file download error");
    }

    @Override
    public void onFailure(Throwable t) {
        Logger.log(" on file download failure");
    }

    /**
     * Icon request codes join a prefix digit to the list index: 1 for brands, 3 for anything else.
     * Brand index 12 gives "112", so the code is 112. A type other than brands or action parsers
     * gets prefix 3 but downloads nothing.
     */
    public void downloadIcons(String type) {
        int rc;
        if (type.equalsIgnoreCase(KEY_BRANDS)) {
            rc = 1;
        } else {
            rc = 3;
        }

        Logger.log("downloading icons");
        if (type.equalsIgnoreCase(KEY_BRANDS)) {
            ArrayList<Brand> brandsList = CardJsonUtil.getBrands(context);
            for (int i = 0; i < brandsList.size(); i++) {
                Logger.log(" downloading brand icon  " + brandsList.get(i).getName());
                int requestCode = Integer.parseInt("" + rc + "" + i);
                // The icon path is appended after "config/?", and the file is saved into the
                // internal files directory.
                HTTPLibrary.downloadFile(context, this, requestCode, BASE_URL, APPEND_URL
                        + brandsList.get(i).getIconUrl(), getAppDataFolder(context));
            }
        } else if (type.equalsIgnoreCase(KEY_ACTION_PARSERS)) {
            ArrayList<ActionParser> actionParserList = CardJsonUtil.getActionParsers(context);
            for (int i = 0; i < actionParserList.size(); i++) {
                Logger.log(" downloading action parser icon  "
                        + actionParserList.get(i).getIdentifier());
                int requestCode = Integer.parseInt("" + rc + "" + i);
                HTTPLibrary.downloadFile(context, this, requestCode, BASE_URL, APPEND_URL
                        + actionParserList.get(i).getIcon(), getAppDataFolder(context));
            }
        }
    }

    @Override
    public void onFileDownloadedSuccess(int requestCode, Response<ResponseBody> response) {
        Logger.log(" on icon downloaded " + requestCode);
    }

    @Override
    public void onFileDownloadedError(int requestCode, int statusCode, String errorMessage) {
        Logger.log(" on icon downloaded error ");

    }

    @Override
    public void onFileDownloadedProgress(int requestCode, AbstractFileUploadDownload progress) {

    }

    @Override
    public void onFileDownloadedFailure(int requestCode, Throwable t) {
        Logger.log(" on icon downloaded failure ");
    }

    /**
     * Logs the path on each call and returns the app's internal files directory.
     */
    public File getAppDataFolder(Context context) {
        Logger.log(context.getFilesDir().getAbsolutePath());
        return context.getFilesDir();
    }

    /**
     * Writes the downloaded content to the json file matching the request code
     * and updates its stored version.
     *
     * @param fileId
     * @param content
     */
    private synchronized void copyAndReplaceFile(int fileId, String content) {
        Logger.log(" copying and replacing previous file");
        String fileNameToBeCreated = null;
        // Codes outside the five known ones leave the name null, so nothing is written and no
        // version changes.
        switch (fileId) {
            case RC_DOWNLOAD_BRANDS_JSON:
                fileNameToBeCreated = FILE_BRANDS;
                break;
            case RC_DOWNLOAD_ACTION_PARSERS_JSON:
                fileNameToBeCreated = FILE_ACTION_PARSERS;
                break;
            case RC_DOWNLOAD_PARSERS_JSON:
                fileNameToBeCreated = FILE_PARSERS;
                break;
            case RC_DOWNLOAD_DATE_TIME_FORMATS_JSON:
                fileNameToBeCreated = FILE_DATE_TIME_FORMATS;
                break;
            case RC_DOWNLOAD_FONTS_JSON:
                fileNameToBeCreated = FILE_FONTS;
                break;
        }

        if (null != fileNameToBeCreated) {
            File rootFolder = context.getFilesDir();
            try {
                File destinationFile = new File(rootFolder, fileNameToBeCreated);
                Logger.log("downloaded file " + destinationFile.getAbsolutePath());

                // When the file already exists, the content goes to "temp_<name>" first. The
                // original is deleted only after that write succeeds, so a failed write leaves the
                // old file in place. The results of delete and renameTo are not checked.
                if (destinationFile.exists()) {
                    // create a temp file first
                    File tempFile = new File(rootFolder, "temp_" + fileNameToBeCreated);
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }

                    // write to temp file
                    if (!writeToFile(tempFile, content)) {
                        Logger.log(" IO exception ");
                        // Returning here skips the version update, so the stored version still
                        // matches the old file.
                        return;
                    }

                    // delete the original file
                    destinationFile.delete();

                    // rename temp file to original file name
                    tempFile.renameTo(destinationFile);

                    Logger.log(" renamed file " + tempFile.getAbsolutePath());
                } else {
                    // normal scenario ... file not found .... write to original file
                    destinationFile.createNewFile();
                    // write to destination file
                    writeToFile(destinationFile, content);
                    // On this path the writeToFile result is not checked, so the version update
                    // below runs whatever the write returned.
                    Logger.log(" write to file " + destinationFile.getAbsolutePath());
                }

                // Reached from both branches. JsonFileHelper then records the new version for this
                // request code.
                Logger.log(" copied successfully " + destinationFile.getAbsolutePath());
                // update version
                JsonFileHelper.updateJsonVersion(context, fileId);
                Logger.log(" updated json file version in prefs ");
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(" IO exception ");
            }
        }

    }

    /**
     * Overwrites the whole file with the string's bytes in the platform default charset. It
     * returns false on any IOException. It shares the instance lock with copyAndReplaceFile, and
     * the reentrant lock lets that method call it.
     */
    private synchronized boolean writeToFile(File rootFileToBeWritten, String content) {
        boolean isFileWrittenSuccefully = false;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(rootFileToBeWritten);
            try {
                fileOutputStream.write(content.getBytes());
            } finally {
                fileOutputStream.close();
            }
            isFileWrittenSuccefully = true;
        } catch (IOException e) {
            e.printStackTrace();
            isFileWrittenSuccefully = false;
        }
        return isFileWrittenSuccefully;
    }

    /**
     * Uses the same name order as getConfigJsonVersion. Any unrecognised name maps to the parsers
     * code, 4.
     */
    private int getDownloadRC(String fileName) {
        int rc;
        if (fileName.equalsIgnoreCase(FILE_BRANDS)) {
            rc = RC_DOWNLOAD_BRANDS_JSON;
        } else if (fileName.equalsIgnoreCase(FILE_FONTS)) {
            rc = RC_DOWNLOAD_FONTS_JSON;
        } else if (fileName.equalsIgnoreCase(FILE_ACTION_PARSERS)) {
            rc = RC_DOWNLOAD_ACTION_PARSERS_JSON;
        } else if(fileName.equalsIgnoreCase(FILE_DATE_TIME_FORMATS)) {
            rc = RC_DOWNLOAD_DATE_TIME_FORMATS_JSON;
        } else {
            rc = RC_DOWNLOAD_PARSERS_JSON;
        }
        return rc;
    }

    private File getJsonFilePath(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file;
    }

    /**
     * Parameter names sent by getQueryParamsForJson.
     */
    public static final class QueryParams {

        public static final String PACKAGE_NAME = "package_name";
        public static final String MCC = "mcc";
        public static final String MNC = "mnc";
        public static final String MANUFACTURER = "manufacturer";
        public static final String VERSION = "version";
        public static final String ANDROID_API_LEVEL = "android_api_level";
        public static final String OPERATOR = "operator";
        public static final String MODEL = "model";
    }

    public static final class JsonVersions {

        /**
         * Public, mutable static ints starting at 1. The value for each file is read when its
         * request URL is built.
         */
        public static int BRANDS = 1;
        public static int PARSERS = 1;
        public static int ACTION_PARSERS = 1;
        public static int FONTS = 1;
        public static int DATE_TIME_FORMATS = 1;
    }
}
