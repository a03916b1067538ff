package com.evrevex;

import android.content.Context;

import com.evrevex.common.utils.Prefs;
import com.evrevex.osp.message.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ready-made replies the quick-reply popup offers, kept in the app's preferences.
 * They are edited in Settings (CustomizeQuickReplyActivity); until then they are R.array.quick_reply_options.
 */
public final class QuickReplyOptions {

    private static final String KEY_QUICK_REPLY_OPTIONS = "com.evrevex.quickreplyoptions";
    private static final Type optionListType = new TypeToken<ArrayList<String>>() {
    }.getType();

    private QuickReplyOptions() {
    }

    public static ArrayList<String> getQuickReplyOptions(Context context) {
        ArrayList<String> options = (ArrayList<String>) Prefs.readObject(Prefs.getString(KEY_QUICK_REPLY_OPTIONS, null), optionListType);
        if (options == null) {
            options = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.quick_reply_options)));
        }
        return options;
    }

    public static void saveQuickReplyOptions(ArrayList<String> options) {
        Prefs.putString(KEY_QUICK_REPLY_OPTIONS, new Gson().toJson(options, optionListType));
    }
}
