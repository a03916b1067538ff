package com.evrevex.common.analytics;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

/**
 * Daily sync with the server: sends what the batch table holds, as {@link SendAnalyticsJob} does.
 */
public final class ServerSendingJob extends Job {

    public static final String TAG = "server_sending_job";

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        return SendAnalyticsJob.sendBatches(getContext());
    }

    public static void scheduleSmsSync(boolean updateCurrent) {
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(updateCurrent)
                .build()
                .schedule();
    }
}
