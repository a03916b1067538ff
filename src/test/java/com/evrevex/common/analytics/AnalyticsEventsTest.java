package com.evrevex.common.analytics;

import static org.junit.Assert.assertEquals;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    // an event is batched, and the scheduled SendAnalyticsJob posts the batch to {httpLib.postBaseUrl}events
    @Test
    public void analyticsEventsReachTheEventsEndpoint() throws Exception {
        ReplacementServer server = Host.startServer();
        int before = server.events.size();
        AnalyticsEvents.postAnalyticsEvent("all", "User", "Interface", "composeBtnClicked", new AnalyticsEvent());
        Host.settle();

        SendAnalyticsJob.scheduleSendAnalytics(true);
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(SendAnalyticsJob.TAG).iterator().next();
        Job.Result result = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat(), request.getJobId()).executeJobRequest(request);

        assertEquals(Job.Result.SUCCESS, result);
        assertEquals(before + 1, server.events.size());
        assertEquals("composeBtnClicked", server.events.get(before).get("actionId").getAsString());
    }
}
