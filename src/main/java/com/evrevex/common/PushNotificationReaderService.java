package com.evrevex.common;

import android.content.Intent;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.cardlibrary.cards.CardLib;
import com.android.library.rmnlibrary.AbstractNotification;
import com.android.library.rmnlibrary.RichMediaNotifier;
import com.android.library.rmnlibrary.util.DealActions;
import com.evrevex.Global;
import com.evrevex.common.services.CommercialGroupSyncService;
import com.evrevex.common.utils.RmnCallbacks;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationReaderService extends NotificationExtenderService {

    @Override
    protected final boolean onNotificationProcessing(OSNotificationReceivedResult notification) {

        if (notification.payload != null) {
            //Pull data from payload
            JSONObject data = notification.payload.toJSONObject();

            try {
                CLog.debug("", data.toString());

                JSONObject rawPayload = new JSONObject(new JSONObject(data.get("rawPayload").toString()).get("custom").toString());
                JSONObject resourceData = new JSONObject(rawPayload.get("a").toString());

                String configData = "", commercialGroupData = "", cardLibData = "";
                if (resourceData.has("config_refetch"))
                    configData = resourceData.get("config_refetch").toString();
                if (resourceData.has("cgroups_refetch"))
                    commercialGroupData = resourceData.get("cgroups_refetch").toString();
                if (resourceData.has("cardlib_refetch"))
                    cardLibData = resourceData.get("cardlib_refetch").toString();


                if (configData != null && configData.equals("true")) {
                    CLog.debug("testOneSignal", " configRefetchResult : " + configData);
                    Config.getInstance(Global.getInstance()).updateConfigNow(Global.getInstance());
                }
                if (commercialGroupData != null && commercialGroupData.equals("true")) {
                    CLog.debug("testOneSignal", " cgroupsRefetchResult : " + commercialGroupData);
                    Intent intent = new Intent(Global.getInstance(), CommercialGroupSyncService.class);
                    intent.putExtra("is24HrAlarm", true);
                    startService(intent);
                }
                if (cardLibData != null && cardLibData.equals("true")) {
                    CardLib.forceUpdateCardResources(this);
                }
                // rich media notifications, by their type; popup, rating, sign-out and app-update messages: {"response": {...}}
                if (resourceData.has("response")) {
                    String type = resourceData.optString("type");
                    switch (type) {
                        case "Audio":
                        case "Video":
                        case "GIF":
                        case "Single":
                        case "Carousel":
                        case "Multiple":
                            RichMediaNotifier.displayByType(this, type, null, DealActions.fromJson(resourceData.toString(), AbstractNotification.class));
                            break;
                        default:
                            RmnCallbacks.dispatch(type, resourceData.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
