package com.evrevex.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.http.HTTPLibrary;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;
import com.evrevex.threadpool.ThreadPoolManager;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Fetches the business groups from Config message.commercialGroupUrl and stores them into the
 * commercial_group_table, merging the senders of each group into one conversation.
 * Extra "is24HrAlarm": a full refetch, senders no longer in a group get their own thread back.
 */
public class CommercialGroupSyncService extends Service {

    public static void sync() {
        Global.getInstance().startService(new Intent(Global.getInstance(), CommercialGroupSyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final boolean refetch = intent != null && intent.getBooleanExtra("is24HrAlarm", false);
        HTTPLibrary.get(this, new HTTPLibrary.ApiCallback() {
            @Override
            public void onSuccess(int requestCode, Response<JsonElement> response) {
                final CGModel cgModel = HTTPLibrary.parseResponse(response.body(), CGModel.class);
                ThreadPoolManager.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cgModel != null && cgModel.groups != null) {
                            List<CGModel.Groups> groups = new ArrayList<>(cgModel.groups.size());
                            for (CGModel.Groups group : cgModel.groups) {
                                if (group != null && group.groupCodes != null) {
                                    groups.add(group);
                                }
                            }
                            ChatHistoryDatabase.CommercialGroupUtils.saveGroups(Global.getInstance(), groups, refetch);
                            Prefs.setGroupSyncPending(false);
                            LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(new Intent("action_reload_messages"));
                        }
                        stopSelf(startId);
                    }
                });
            }

            @Override
            public void onError(int requestCode, Response<JsonElement> response) {
                CLog.debug("CommercialGroupSync", "error " + response.code());
                stopSelf(startId);
            }

            @Override
            public void onFailure(Throwable t) {
                CLog.debug("CommercialGroupSync", "failure " + t);
                stopSelf(startId);
            }
        }, 106, Config.getInstance(this).get("message.commercialGroupUrl"), "", null);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
