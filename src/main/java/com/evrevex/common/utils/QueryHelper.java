package com.evrevex.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.apps.config.util.CLog;

public final class QueryHelper {

    /**
     * Queries a content provider, returning null instead of throwing when the provider fails
     * or the app lacks the permission to read it.
     */
    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection) {
        try {
            return resolver.query(uri, projection, null, null, null);
        } catch (SQLiteException e) {
            CLog.error("message.QueryHelper", "query failed " + uri + " : " + e);
        } catch (SecurityException e) {
            CLog.error("message.QueryHelper", "no permission for " + uri + " : " + e);
        }
        return null;
    }
}
