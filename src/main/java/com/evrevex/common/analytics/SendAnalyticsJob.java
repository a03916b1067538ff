package com.evrevex.common.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.android.apps.config.util.CLog;
import com.android.library.http.HTTPLibrary;
import com.android.library.http.database.BatchDbHelper;
import com.android.library.http.database.DBModel;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Sends the analytics events batched by {@link AnalyticsEvents} to the events server.
 */
public final class SendAnalyticsJob extends Job {

    public static final String TAG = "send_analytics_job";
    private static final String LOG_TAG = "SendAnalyticsJob";
    private static final int BATCH_ROWS = 100;

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        return sendBatches(getContext());
    }

    public static void scheduleSendAnalytics(boolean updateCurrent) {
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(updateCurrent)
                .build()
                .schedule();
    }

    /**
     * Sends the batch table, oldest rows first, and deletes the rows sent.
     */
    static synchronized Result sendBatches(Context context) {
        BatchDbHelper batchDb = BatchDbHelper.getInstance(context);
        while (true) {
            // queryBatches() merges the rows of one event group under the first row's id,
            // so the ids of the rows it reads are taken from the same rows here
            int[] count = new int[1];
            String ids = readIds(batchDb, count);
            if (count[0] == 0) {
                return Result.SUCCESS;
            }
            ArrayMap<String, DBModel> batches = batchDb.queryBatches(String.valueOf(count[0]));
            for (DBModel batch : batches.values()) {
                try {
                    Response<JsonElement> response = HTTPLibrary.postAnalyticsJson(context, batch.getUrl(), batch.getgJsonObject());
                    if (response == null || !response.isSuccessful()) {
                        CLog.debug(LOG_TAG, "Events not accepted: " + (response != null ? response.code() : "no request"));
                        return Result.RESCHEDULE;
                    }
                } catch (IOException e) {
                    CLog.debug(LOG_TAG, "Sending events failed: " + e);
                    return Result.RESCHEDULE;
                }
            }
            if (!batchDb.deleteBatches(ids)) {
                return Result.FAILURE;
            }
        }
    }

    // The ids of the oldest rows, comma separated; count[0] gets their number.
    private static String readIds(BatchDbHelper batchDb, int[] count) {
        StringBuilder ids = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = batchDb.getReadableDatabase().query("table_batch", new String[]{"ID"},
                    null, null, null, null, "ID", String.valueOf(BATCH_ROWS));
            while (cursor.moveToNext()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(cursor.getLong(0));
                count[0]++;
            }
        } catch (SQLiteException e) {
            CLog.error(LOG_TAG, "Cannot read the batch table: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids.toString();
    }
}
