package com.android.library.http.utils;

import android.text.TextUtils;

public final class UrlUtil {

    public static String addTrailingSlash(String path) {
        if (!path.endsWith("/")) {
            return path + "/";
        }
        return path;
    }

    public static String removeLeadingSlash(String path) {
        if (path.startsWith("/")) {
            return path.substring(1);
        }
        return path;
    }

    public static boolean isNotEmpty(final String string) {
        return TextUtils.isEmpty(string) ? false : true;
    }

}
