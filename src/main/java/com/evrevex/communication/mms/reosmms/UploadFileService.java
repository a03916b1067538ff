package com.evrevex.communication.mms.reosmms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.android.library.http.HTTPLibrary;
import com.android.library.http.models.AbstractFileUploadDownload;
import com.android.library.http.utils.HttpLibUtil;
import com.evrevex.Global;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.mms.reosmms.model.MmsUploadResponse;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.SmsSender;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class UploadFileService extends Service implements HTTPLibrary.UploadListener {

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    private final IBinder binder = new LocalBinder();
    public ConcurrentMap<Integer, Message> pendingMessages = new ConcurrentHashMap<>();
    private int failedCount;
    int requestCounter = 0;
    private int uploadedCount = 0;
    int totalCount = 0;
    boolean uploadInProgress = false;
    long totalBytes = 0;

    // Request codes waiting to be handed to the upload library.
    Queue<Integer> uploadQueue = new LinkedList<>();
    Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.debug("UploadFileService", "onStartCommand fileMapSize " + pendingMessages.size() + " " + totalCount);
        if (!pendingMessages.isEmpty() && totalCount > 0) {
            showNotification();
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        CLog.debug("UploadFileService", "onBindCalled");
        return binder;
    }

    final void processQueue() {
        int requestCode;
        Message message;

        if (pendingMessages.size() <= 0) {
            stopForeground(true);
            stopSelf();
            return;
        }

        if (uploadQueue.isEmpty()) {
            return;
        }

        requestCode = dequeue();

        CLog.debug("UploadFileService", " ***POLLING FROM QUEUE AND GIVING TO HTTP LIB REQ CODE IS  " + requestCode);

        message = pendingMessages.get(requestCode);

        if (message == null) {
            return;
        }

        String fileUploadPath = message.getFilePath();
        Map data = new HashMap<>();
        data.put("user_id", HttpLibUtil.createMultipartBody(UtilFunctions.getAndroidId(getApplicationContext())));
        data.put("extension", HttpLibUtil.createMultipartBody(message.getMediaName()));

        showNotification();

        CLog.debug("UploadFileService", "fileUploadPath " + fileUploadPath);
        File file = new File(fileUploadPath);
        if (!file.exists()) {
            CLog.debug("UploadFileService", " file doesn't exist " + fileUploadPath);
            return;
        }

        CLog.debug("UploadFileService", " file exists " + fileUploadPath);
        int uploadTimeout = UtilFunctions.computeChunkSize(file.length());
        CLog.debug("UploadFileService", " upload timeout value for this file " + uploadTimeout + " " + requestCounter);

        HTTPLibrary.uploadFile(getApplicationContext(), this, requestCode,
                Config.getInstance(getApplicationContext()).get("message.reosMMSUploadURl"),
                "upload/file/", "file", file, uploadTimeout, UtilFunctions.getAndroidId(getApplicationContext()), message.getMediaName());

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.userId = AnalyticsEvents.getDeviceId();
        analyticsEvent.dataSize = String.valueOf(file.length() / 1024);
        AnalyticsEvents.postAnalyticsEvent("firebase", "MMS", "", "MMSDataSize", analyticsEvent);
    }

    final void showNotification() {

        CLog.debug("UploadFileService", "show notification total " + totalCount);
        if (totalCount > 0) {
            Intent notificationIntent = new Intent(this, HomeScreenActivity.class);
            notificationIntent.setAction("src/test");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);

            notification = notificationBuilder.setContentTitle("Uploading")
                    .setContentText("Uploaded " + uploadedCount + "/" + totalCount + " Failed: " + failedCount)
                    .setSmallIcon(R.drawable.ic_notification_white_small_png)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();

            CLog.debug("UploadFileService", "showNotification called ");
            startForeground(501, notification);
            CLog.debug("UploadFileService", "started foreground showNotification called ");
        }
    }

    @Override
    public final void onFileUploadSuccess(final int requestId, final String response, final int status) {

        ThreadPoolManager.getInstance().backgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                CLog.debug("HttpCallUpload", " onFileUploadSuccess " + requestId + " | " + response + " | " + status);
                if (response != null) {
                    Gson gson = new Gson();
                    Message message = null;
                    try {
                        MmsUploadResponse mmsUploadResponse = gson.fromJson(response, MmsUploadResponse.class);
                        CLog.debug("UploadFileService", " url is" + mmsUploadResponse.url);
                        message = pendingMessages.get(requestId);
                        if (1 == message.getViewType()) {
                            message.setBody("I sent you a picture(.png) " + ":- " + mmsUploadResponse.url + " :- \nExp Date: " + mmsUploadResponse.expireDate);
                        } else if (2 == message.getViewType()) {
                            String body = message.getBody() + " contact(.vcf) " + ":-  ";
                            message.setBody((body + " " + mmsUploadResponse.url + " :- ").replace(getString(R.string.reos_mms_fail_msg), ""));
                        } else {
                            message.setBody("I sent you a voice message(.ogg) " + ":- " + mmsUploadResponse.url + " :- \nExp Date: " + mmsUploadResponse.expireDate);
                        }

                        try {
                            message.setStatus(2);
                            MessageStore.updateMessageBodyAndStatus(message.getId(), message.getBody(), 2, message.getType());
                            int slot_selected = UtilFunctions.getSelectedSim();
                            SmsSender.sendSmsParts(message, message.getAddress(), slot_selected, false, "ChatThread");
                            BroadcastSender.sendMessage(Global.getInstance(), message);
                        } catch (Exception e) {
                            CLog.debug("UploadFileService", " Exception in sendSms" + e);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "exception in download url ", Toast.LENGTH_LONG).show();
                        if (message != null) {
                            message.setStatus(32);
                            MessageStore.updateDraft(message.getBody(), message.getThreadId());
                            BroadcastSender.sendMessage(Global.getInstance(), message);
                        }
                    }
                }
                logMmsSendEvent("true");
                pendingMessages.remove(requestId);
                uploadedCount++;
                updateProgress();
            }
        });
    }

    @Override
    public final void onFileUploadError(final int requestId, String response, int status) {
        CLog.debug("HttpCallUpload", " onFileUploadError " + requestId + " | " + response + " " + status);
        handleUploadFailure(requestId);
        logMmsSendEvent("true");
        failedCount++;
        pendingMessages.remove(requestId);
        updateProgress();
    }

    @Override
    public final void onFileUploadFailure(final int requestId, final String response, final int status) {
        CLog.debug("HttpCallUpload", " onFileUploadFailure without handler" + requestId + " | " + response + " " + status);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                CLog.debug("HttpCallUpload", " onFileUploadFailure " + requestId + " | " + response + " " + status);
                handleUploadFailure(requestId);
                logMmsSendEvent("true");
                failedCount++;
                pendingMessages.remove(requestId);
                updateProgress();
            }
        });
    }

    @Override
    public final void onProgress(AbstractFileUploadDownload request) {

    }

    private void updateProgress() {
        CLog.debug("UploadFileService", " mFilePathSize " + pendingMessages.size());

        if (pendingMessages.size() <= 0) {
            if (failedCount == 0) {
                notificationBuilder.setContentTitle("Upload Done");
            } else {
                notificationBuilder.setContentTitle("Uploaded with failures");
            }
            notificationBuilder.setContentText("Uploaded " + uploadedCount + "/" + totalCount + " Failed: " + failedCount);
            notification = notificationBuilder.build();
            notificationManager.notify(501, notification);
            totalCount = 0;
            failedCount = 0;
            uploadedCount = 0;
            uploadInProgress = false;
            totalBytes = 0;

            stopForeground(true);
            stopSelf();
            notificationManager.cancel(501);
            CLog.debug("UploadFileService", "notification cancelled  " + pendingMessages.size());
        } else {
            notificationBuilder.setContentText("Uploaded " + uploadedCount + "/" + totalCount + " Failed: " + failedCount);
            notification = notificationBuilder.build();
            notificationManager.notify(501, notification);
            processQueue();
        }
    }

    private void handleUploadFailure(final int requestId) {

        Message message = pendingMessages.get(requestId);
        MessageStore.updateMessageBodyAndStatus(message.getId(), getString(R.string.reos_mms_fail_msg), 64, message.getType());
        message.setStatus(64);

        BroadcastSender.sendMessage(Global.getInstance(), message);
    }

    private static void logMmsSendEvent(String isSuccess) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.userId = AnalyticsEvents.getDeviceId();
        analyticsEvent.isSuccess = isSuccess;
        AnalyticsEvents.postAnalyticsEvent("firebase", "MMS", "", "MMSSend", analyticsEvent);
    }

    public final class LocalBinder extends Binder {
        public UploadFileService getService() {
            return UploadFileService.this;
        }
    }

    public void addFilesToUpload(List<Message> messages) {
        new AddFilesToUploadTask(this, messages).execute();
    }

    public void retryUpload(Message message) {
        new RetryUploadTask(this, message).execute();
    }

    final synchronized int nextRequestCode() {
        return ++requestCounter;
    }

    synchronized boolean enqueue(int code) {
        boolean result = true;

        try {
            uploadQueue.add(code);
        } catch (Exception ex) {
            result = false;

            CLog.debug("UploadFileService", " Queue is full ");
        }

        return result;
    }

    private synchronized int dequeue() {
        int polledValue = uploadQueue.poll();
        return polledValue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.debug("UploadFileService", "ondestroy called ");
    }
}
