/*
 * Reads settings through the Config singleton. Each getter builds a dotted "group.key" lookup
 * name, passes a default where it has one, and turns text values into booleans for the two flag
 * getters.
 */
package com.android.cardlibrary.cards.utils;

import android.content.Context;

import com.android.apps.config.Config;
import com.android.cardlibrary.cards.CardLib;

/**
 * Class to fetch config from ConfigLib
 */

public class ConfigUtil {

    /**
     * Group prefix joined with "." to most keys below, giving names such as
     * "message.enableUpdatePrompt".
     */
    public static final String KEY_CONFIG_GROUP_PARENT = "message";
    public static final String KEY_CONFIG_GROUP_PARENT_ANALYTICS = "analyticsType";
    public static final String KEY_CONFIG_VERSION_NAME = "versionName";
    public static final String KEY_SHOULD_SHOW_UPDATE_PROMPT = "enableUpdatePrompt";
    public static final String KEY_UPDATE_PROMPT_TIME_INTERVAL_IN_HRS = "updatePromptDurationInHrs";
    /**
     * The default is kept as text; callers must parse the hour count themselves.
     */
    public static final String KEY_UPDATE_PROMPT_TIME_INTERVAL_IN_HRS_DEFAULT_VALUE = "21";
    public static final String KEY_ANALYTICS_ENABLED = "enabled";
    public static final String KEY_CONFIG_REOS_DOWNLOAD_MMS_URL = "reosMMSDownloadURl";
    public static final String KEY_CONFIG_REOS_UPLOAD_MMS_URL = "reosMMSUploadURl";

    public static final String KEY_SEND_ASSERT_TO_SERVER = "sendAssertToServer";

    public static final String KEY_HTTP_GROUP_PARENT = "httpLib";
    public static final String KEY_GCM_REGISTRATION_URL = "gcmRegistrationUrl";

    /**
     * Gets app latest version name from ConfigLib
     * 
     * @param context
     * @return appVersionName
     */
    public static String getAppLatestVersionName(Context context) {
        // Looks up "message.versionName" and returns "1.0" when Config has no value for it.
        String groupNameAndIdentifier = KEY_CONFIG_GROUP_PARENT + "."
                + KEY_CONFIG_VERSION_NAME;
        return Config.getInstance(context).get(groupNameAndIdentifier,"1.0");
    }



    public static String getUpdatePromptTimeIntervalInHrs(Context context) {
        String groupNameAndIdentifier = KEY_CONFIG_GROUP_PARENT + "."
                + KEY_UPDATE_PROMPT_TIME_INTERVAL_IN_HRS;
        return Config.getInstance(context).get(groupNameAndIdentifier, KEY_UPDATE_PROMPT_TIME_INTERVAL_IN_HRS_DEFAULT_VALUE);
    }

    public static boolean shouldShowUpdatePrompt(Context context) {
        Config config = Config.getInstance(context);
        boolean shouldShownUpdatePrompt=false;
        String groupNameAndIdentifier = KEY_CONFIG_GROUP_PARENT + "."
                + KEY_SHOULD_SHOW_UPDATE_PROMPT;
        try {
            // parseBoolean gives true only for "true" in any letter case. Values such as "1" or
            // "yes" give false, as does the "false" default.
            shouldShownUpdatePrompt= Boolean.parseBoolean(config.get(groupNameAndIdentifier,"false"));
        }catch (Exception e){

        }

        return (shouldShownUpdatePrompt);
    }


    /**
     * GCM Registration URL is fetched from config lib
     * 
     * @param context
     */
    public static String getGcmRegistrationUrl(Context context) {
        // Looks up "httpLib.gcmRegistrationUrl" with no default, so the result is whatever Config
        // returns for a missing key.
        return Config.getInstance(context).get(KEY_HTTP_GROUP_PARENT + "."
                + KEY_GCM_REGISTRATION_URL);
    }

    public static boolean shoudldSendAssertCrashToServer() {
        boolean shouldSendAssertCrashToServer = false;
        Config config = Config.getInstance(CardLib.getAppContext());
        // Unlike the other getters, this key is looked up without a group prefix.
        String sendAssertCrashToServer = config.get(KEY_SEND_ASSERT_TO_SERVER);
        if (null != sendAssertCrashToServer) {
            // Any value other than "0", in any case, turns sending on: "1" and even "false" both
            // give true. A missing value gives false.
            shouldSendAssertCrashToServer = !sendAssertCrashToServer.equalsIgnoreCase("0");
        }
        return shouldSendAssertCrashToServer;
    }

}
