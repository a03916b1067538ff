package com.android.library.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.android.library.deviceData.utils.CommonUtils;
import com.android.library.deviceData.utils.DeviceInfo;
import com.android.library.deviceData.utils.SimInfo;

import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class HttpLibUtil {

    enum NetworkType {
        TYPE_WIFI,
        TYPE_MOBILE,
        TYPE_NOT_CONNECTED
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        try {
            if (!hasNetworkPermission(context)) {
                return false;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                if (connectivityManager.getActiveNetworkInfo().isConnected()) {
                    connected = true;
                }
            }
            return connected;
        } catch (Exception e) {
            CLog.debug("HTTPLibrary", e.getMessage());
            return false;
        }
    }

    private static boolean hasNetworkPermission(Context context) {
        try {
            if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != 0) {
                CLog.debug("HTTPLibrary", "****ACCESS NETWORK STATE PERMISSION NOT ENABLED******");
                return false;
            }
        } catch (Exception e) {
            CLog.error("HTTPLibrary", e.getMessage());
        }
        return true;
    }

    /**
    * Creates a multipart/form-data request body from the given string.
    *
    * @param data the string body
    * @return the request body.
    */
    public static RequestBody createMultipartBody(String data) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), data);
    }

   // Splits before every '{' and after every '}' so each placeholder becomes its own token.
   public static String macroPattern = "(?=\\{)|(?<=\\})";

    /**
     * Replaces {MACRO} placeholders in the url with device values. A placeholder of the form
     * {NAME|fallback} uses the fallback when the value is empty or "-1".
     */
    public static String expandMacros(Context context, String url) {
        String key = "";
        try {
            String[] split_url = url.split(macroPattern);
            for (String value : split_url) {
                System.out.println(value);
                switch (value) {
                    case "{MCC}":
                        key += resolveMacro(context, value);
                        break;
                    case "{MNC}":
                        key += resolveMacro(context, value);
                        break;

                    case "{GAID}":
                        key += resolveMacro(context, value);
                        break;

                    case "{ANDID}":
                        key += resolveMacro(context, value);
                        break;

                    case "{MODEL}":
                        key += resolveMacro(context, value);
                        break;

                    case "{IP}":
                        key += resolveMacro(context, value);
                        break;

                    case "{OS}":
                        key += resolveMacro(context, value);
                        break;

                    case "{API}":
                        key += resolveMacro(context, value);
                        break;

                    case "{OPERATOR}":
                        key += resolveMacro(context, value);
                        break;

                    case "{RANDOM}":
                        key += resolveMacro(context, value);
                        break;
                    default:
                        System.out.println("Default case for url: " + value);
                        if (value.startsWith("{") && value.endsWith("}")) {
                             String inner = value.substring(1);
                             inner = inner.substring(0, inner.length() - 1);
                             if (inner.contains("|")) {
                                 String[] pipe_split = inner.split(Pattern.quote("|"));
                                 System.out.println("Split values before pipe \'|\' : " + pipe_split[0]);
                                 String urlbuf = resolveMacro(context, "{" + pipe_split[0] + "}");
                                 if (TextUtils.isEmpty(urlbuf) || urlbuf.equals("-1")) {
                                     value = pipe_split[1];
                                 } else {
                                     value = urlbuf;
                                 }
                             }
                        }
                        key += value;
                }

            }
            CLog.debug("HTTPLibrary", "MACROS_URL " + key);
        } catch (Exception e) {
            CLog.error("HTTPLibrary", e.getMessage());
        }
        return key;
    }

    private static String resolveMacro(Context context, String macro) {
        String value = "";
        try {
            int index = -1;
            switch (macro) {
                case "{MCC}":
                    index = 0;
                    break;
                case "{MNC}":
                    index = 1;
                    break;
                case "{GAID}":
                    index = 2;
                    break;
                case "{ANDID}":
                    index = 3;
                    break;
                case "{MODEL}":
                    index = 4;
                    break;
                case "{IP}":
                    index = 5;
                    break;
                case "{OS}":
                    index = 6;
                    break;
                case "{API}":
                    index = 7;
                    break;
                case "{OPERATOR}":
                    index = 8;
                    break;
                case "{RANDOM}":
                    index = 9;
                    break;
            }
            switch (index) {
                case 0:
                    SimInfo.getInstance(context);
                    value = SimInfo.getMcc();
                    break;
                case 1:
                    SimInfo.getInstance(context);
                    value = SimInfo.getMnc();
                    break;
                case 2:
                    value = CommonUtils.getAdvertisingId(context);
                    break;
                case 3:
                    value = DeviceInfo.getAndroidId(context);
                    break;
                case 4:
                    value = DeviceInfo.getManufacturer() + " " + DeviceInfo.getDeviceModel();
                    break;
                case 5:
                    value = "-1";
                    break;
                case 6:
                    value = Build.VERSION.RELEASE;
                    break;
                case 7:
                    value = String.valueOf(Build.VERSION.SDK_INT);
                    break;
                case 8:
                    SimInfo.getInstance(context);
                    value = SimInfo.getCarrierName();
                    break;
                case 9:
                    value = String.valueOf(System.currentTimeMillis()) + DeviceInfo.getAndroidId(context);
                    break;
                default:
                    value = "-1";
            }
        } catch (Exception e) {
            CLog.error("HTTPLibrary", e.getMessage());
        }
        return value;
    }

}
