package com.community.api;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.http.HTTPLibrary;
import com.evrevex.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the community server, under the base URL "httpLib.postBaseUrl" of the app's settings.
 * The answer comes back to the caller's HTTPLibrary.ApiCallback with the request id below.
 */
public final class API {

    private static String getBaseUrl() {
        return Config.getInstance(Global.getInstance()).get("httpLib.postBaseUrl");
    }

    public static final class FeatureApi {

        private static final int REQUEST_GET_ALL_FEATURES = 1011;
        private static final int REQUEST_GET_ALL_COMMENTS = 1012;
        private static final int REQUEST_SUBMIT_COMMENT = 1013;
        private static final int REQUEST_SUBMIT_FEATURE = 1014;

        private static final String FEATURES_URL = "community/features/";

        // answer: {"features": [feature, ...]}
        public static void requestToGetAllFeatures(HTTPLibrary.ApiCallback callback) {
            HTTPLibrary.get(Global.getInstance(), callback, REQUEST_GET_ALL_FEATURES, getBaseUrl(), FEATURES_URL, null);
        }

        // answer: {"feature": feature}
        public static void requestToSubmitFeature(String title, String description, HTTPLibrary.ApiCallback callback) {
            JSONObject postJson = new JSONObject();
            try {
                postJson.put("title", title);
                postJson.put("description", description);
            } catch (JSONException e) {
                CLog.error("API", e.getMessage());
                return;
            }
            HTTPLibrary.post(Global.getInstance(), callback, REQUEST_SUBMIT_FEATURE, getBaseUrl(), FEATURES_URL, postJson, null);
        }

        // answer: the feature with all its comments
        public static void requestToGetAllCommentOfFeature(int featureId, HTTPLibrary.ApiCallback callback) {
            HTTPLibrary.get(Global.getInstance(), callback, REQUEST_GET_ALL_COMMENTS, getBaseUrl(), FEATURES_URL + featureId + "/", null);
        }

        // answer: {"comment": comment}
        public static void requestToSubmitCommentOfFeature(int featureId, String comment, HTTPLibrary.ApiCallback callback) {
            JSONObject postJson = new JSONObject();
            try {
                postJson.put("comment", comment);
            } catch (JSONException e) {
                CLog.error("API", e.getMessage());
                return;
            }
            HTTPLibrary.post(Global.getInstance(), callback, REQUEST_SUBMIT_COMMENT, getBaseUrl(), FEATURES_URL + featureId + "/comments/", postJson, null);
        }
    }
}
