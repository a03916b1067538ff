package com.evrevex.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.deviceData.utils.DeviceInfo;
import com.android.library.http.HTTPLibrary;
import com.android.library.http.utils.DeviceUtil;
import com.evrevex.Global;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's analytics. Each event is queued in the HTTP library's batch
 * ({@link HTTPLibrary#postAnalyticsEventsOnBatch}) for the events server at Config
 * {@value #URL_KEY}; {@link SendAnalyticsJob} and {@link ServerSendingJob} send the batch.
 */
public final class AnalyticsEvents {

    private static final String TAG = "AnalyticsEvents";
    static final String URL_KEY = "httpLib.postBaseUrl";

    public static String getDeviceId() {
        return DeviceUtil.getAndroidId(Global.getInstance());
    }

    // The analytics category of the app: its package name.
    public static String getCategory() {
        return Global.getInstance().getPackageName();
    }

    /**
     * @param target the trackers meant, "all" or "firebase"; the events server gets both and the
     *               target is sent with the event's values
     */
    public static void postAnalyticsEvent(String target, String category, String subCategory, String event, AnalyticsEvent analyticsEvent) {
        try {
            post(target, category, subCategory, event,
                    new JSONObject(new Gson().toJson(analyticsEvent != null ? analyticsEvent : new AnalyticsEvent())));
        } catch (JSONException e) {
            CLog.error(TAG, "Cannot read the values of " + event + ": " + e);
        }
    }

    public static void logCardCreated(String target, String cardType) {
        postAnalyticsEvent(target, "Cards", cardType, "cardCreated", new AnalyticsEvent());
    }

    public static void logEngaged() {
        postAnalyticsEvent("all", "AppUsage", "Engagement", "engaged", new AnalyticsEvent());
    }

    public static void logSessionLength(long lengthMillis) {
        post("all", "AppUsage", "Engagement", "sessionLength", values("sessionLength", lengthMillis));
    }

    // The number of screens opened in this process.
    public static void logBrowsingDepth() {
        post("all", "AppUsage", "Engagement", "browsingDepth", values("browsingDepth", SmsIdQueue.getInstance().ids.size()));
    }

    public static void logSetDefault(boolean isDefault, String from, String spaceType) {
        post("all", "AppUsage", "SetDefault", "setDefault",
                values("isSuccess", String.valueOf(isDefault), "from", from, "spaceType", spaceType));
    }

    public static void logTagEvent(String event, String categoryTo, String categoryFrom) {
        post("all", "User", "Classification", event, values("categoryTo", categoryTo, "categoryFrom", categoryFrom));
    }

    public static void logAuth(boolean isSuccess) {
        post("all", "Community", "Auth", "auth", values("isSuccess", String.valueOf(isSuccess)));
    }

    public static void logFontSizeChanged(String fontSize) {
        post("all", "Settings", "FontSize", "fontSizeChanged", values("fontSize", fontSize));
    }

    // The store the app was installed from, or "unknown".
    public static void logInstallType() {
        Context context = Global.getInstance();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        post("all", "AppUsage", "Install", "installType", values("installType", installer != null ? installer : "unknown"));
    }

    public static void logShare(String method) {
        post("all", "AppUsage", "Share", "appShared", values("shareMethod", method));
    }

    public static void logEvent(String event) {
        postAnalyticsEvent("all", "User", "Interface", event, new AnalyticsEvent());
    }

    public static void sendScreen(String screenName) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.screenType = screenName;
        postAnalyticsEvent("all", "Screen", "", "screenView", analyticsEvent);
    }

    // A view of the screen opened last.
    public static void trackPageView() {
        ArrayList<String> screens = SmsIdQueue.getInstance().ids;
        if (screens != null && !screens.isEmpty()) {
            sendScreen(screens.get(screens.size() - 1));
        }
    }

    // The values of an event from key, value pairs.
    private static JSONObject values(Object... keysAndValues) {
        JSONObject values = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                values.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException e) {
                CLog.error(TAG, "Cannot add " + keysAndValues[i] + ": " + e);
            }
        }
        return values;
    }

    // Queues the event in the batch off the calling thread.
    private static void post(final String target, final String category, final String subCategory, final String event, final JSONObject values) {
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.MEDIUM) {
            @Override
            public void run() {
                Context context = Global.getInstance();
                String url = Config.getInstance(context).get(URL_KEY);
                if (TextUtils.isEmpty(url)) {
                    CLog.debug(TAG, "No " + URL_KEY + " set, dropping " + event);
                    return;
                }
                try {
                    if (!values.has("userId")) {
                        values.put("userId", getDeviceId());
                    }
                    values.put("target", target);
                    values.put("eventTime", System.currentTimeMillis());

                    JSONObject json = new JSONObject();
                    json.put("category", category);
                    json.put("subCategory", subCategory);
                    json.put("identifier", context.getPackageName());
                    json.put("version", DeviceInfo.getAppVersion(context));
                    json.put("actionId", event);
                    json.put("values", new JSONArray().put(values));
                    HTTPLibrary.postAnalyticsEventsOnBatch(context, url, json);
                } catch (JSONException e) {
                    CLog.error(TAG, "Cannot queue " + event + ": " + e);
                }
            }
        });
    }
}
