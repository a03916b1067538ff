package com.evrevex.common.utils;

import com.android.library.rmnlibrary.listener.ResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push-message callbacks (PopUpConfigCallback..UpdatePromptCallback), set by Global. Each push's {"response": ...}
 * goes to all of them; each reads its own field (in_app_popup, appRated, signout, versionName).
 */
public final class RmnCallbacks {

    private static final List<ResultCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void register(ResultCallback callback) {
        callbacks.add(callback);
    }

    public static void dispatch(String type, String json) {
        for (ResultCallback callback : callbacks) {
            callback.onResult(type, json);
        }
    }
}
