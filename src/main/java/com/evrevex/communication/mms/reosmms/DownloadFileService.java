package com.evrevex.communication.mms.reosmms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.android.library.http.HTTPLibrary;
import com.android.library.http.models.AbstractFileUploadDownload;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.Prefs;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * <p><code>DownloadFileService</code> is a service responsible of downloading files in background. This service is responsible
 * for downloading all kind or file or media contents . Service downloads each file in a queue one by one.
 * Service also shows notification regarding download progress.
 */

public class DownloadFileService extends Service implements HTTPLibrary.FileDownloadListener {

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    private final IBinder binder = new LocalBinder();
    public ConcurrentMap<Integer, Message> pendingMessages = new ConcurrentHashMap<>();

    int requestCode = 0;
    private int successCount = 0;
    int totalCount = 0;
    private int failedCount;
    private long timeoutSeconds = 0;

    private Queue<Integer> downloadQueue = new LinkedList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.log("DownloadFileService", "onStartCommand ");
        return START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public final class LocalBinder extends Binder {
        public DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }

    public void download(Message message) {
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new QueueDownloadTask(this, Priority.HIGH, message));
    }

    /**
     * <p><code>downloadNext</code> method downloads the next file in the queue .
     */
    final void downloadNext() {
        if (pendingMessages.size() <= 0) {
            stopForeground(true);
            stopSelf();
        } else {
            if (!downloadQueue.isEmpty()) {
                int requestCode = dequeueId();
                Message message = pendingMessages.get(requestCode);
                showProgressNotification();
                File file = new File(Environment.getExternalStorageDirectory(), "ReosMMs");
                if (!file.exists()) {
                    file.mkdir();
                }
                File storageDir = new File(file, System.currentTimeMillis() + message.getMediaName());
                if (null == message.getMediaUrl()) {
                    Toast.makeText(getApplicationContext(), "Download Url not valid", Toast.LENGTH_LONG).show();
                    onFileDownloadedFailure(requestCode, null);
                } else if (!isInsideFolder(file, storageDir)) {
                    Toast.makeText(getApplicationContext(), R.string.failed_to_download_msg, Toast.LENGTH_LONG).show();
                    onFileDownloadedFailure(requestCode, null);
                } else {
                    String dwURl = message.getMediaUrl();
                    String[] urlArray = dwURl.split(Config.getInstance(getApplicationContext()).get("message.reosMMSDownloadURl"));
                    // the part after the base download URL is needed
                    if (null != urlArray && urlArray.length > 1) {
                        String downloadUrl = urlArray[1];
                        message.setDownloadFilePath(storageDir.getPath());
                        pendingMessages.put(requestCode, message);
                        timeoutSeconds += 900;
                        getApplicationContext();
                        Prefs.setDownloadTimeout(timeoutSeconds);
                        CLog.log("HttpCallDown", " timeout in downloading share pref " + timeoutSeconds);
                        CLog.log("DownloadFileService", " timeout is " + 900);
                        HTTPLibrary.downloadFileWithTimeout(getApplicationContext(), this, requestCode,
                                Config.getInstance(getApplicationContext()).get("message.reosMMSDownloadURl"), downloadUrl, 900, storageDir, "custom_message");
                        CLog.log("DownloadFileService", "download url is " + Config.getInstance(getApplicationContext()).get("message.reosMMSDownloadURl") + downloadUrl);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.failed_to_download_msg, Toast.LENGTH_LONG).show();
                        onFileDownloadedFailure(requestCode, null);
                    }
                }
            }
        }
    }

    private static boolean isInsideFolder(File folder, File child) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * <p><code>showProgressNotification</code> method shows the notification regarding downloading of files.
     */
    final void showProgressNotification() {
        Intent notificationIntent = new Intent(this, HomeScreenActivity.class);
        notificationIntent.setAction("src/test");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notification = notificationBuilder.setContentTitle(getString(R.string.downloading))
                .setContentText(getString(R.string.downloaded) + successCount + "/" + totalCount + getString(R.string.failed) + failedCount).setSmallIcon(R.drawable.ic_notification_white_small_png)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent).build();

        startForeground(502, notification);
    }

    /**
     * <p>onFileDownloadedSuccess is implemented method from interface @{@link HTTPLibrary.FileDownloadListener}
     * which is called on success of download action performed by service obtained from downloader.</p>
     *
     * @param requestCode represents request for which download is done.
     * @param response    is a {@link Response} object.
     */
    @Override
    public void onFileDownloadedSuccess(int requestCode, Response<ResponseBody> response) {
        CLog.log("HttpCallDown", " onFileDownloadedSuccess " + requestCode);
        Message message = pendingMessages.get(requestCode);
        if (null != message) {
            message.setStatus(4);
            new SaveMessageTask().execute(message);
        } else {
            CLog.log("DownloadFileService", "SmsModel object found null for id onSuccess" + requestCode);
        }

        pendingMessages.remove(requestCode);
        successCount++;
        refreshNotification();
    }

    /**
     * <p>onFileDownloadedError is implemented method from interface @{@link HTTPLibrary.FileDownloadListener}
     * which is called on error occurred regarding download action performed by service obtained from downloader.</p>
     *
     * @param requestCode represents request for which download is done.
     * @param statusCode  contains the response status code .
     * @param message     contains the error message description.
     */
    @Override
    public void onFileDownloadedError(int requestCode, int statusCode, String message) {
        CLog.log("HttpCallDown", " onFileDownloadedError " + requestCode);
        if (statusCode == 404) {
            Toast.makeText(getApplicationContext(), R.string.download_link_has_expired, Toast.LENGTH_LONG).show();
        }
        Message smsModel = pendingMessages.get(requestCode);
        if (null != smsModel) {
            smsModel.setStatus(64);
            new SaveMessageTask().execute(smsModel);
        } else {
            CLog.log("DownloadFileService", "SmsModel object found null for id onError " + requestCode);
        }
        pendingMessages.remove(requestCode);
        failedCount++;
        refreshNotification();
    }


    @Override
    public void onFileDownloadedProgress(int percent, AbstractFileUploadDownload file_uploadDownload) {
    }

    /**
     * <p>onFileDownloadedFailure is implemented method from interface @{@link HTTPLibrary.FileDownloadListener}
     * which is called on error occurred regarding download action performed by service obtained from downloader.</p>
     *
     * @param requestCode represents request for which download is done.
     * @param throwable   contains the exception details.
     */
    @Override
    public void onFileDownloadedFailure(int requestCode, Throwable throwable) {
        CLog.log("HttpCallDown", " onFileDownloadedFailure " + requestCode + " | " + throwable);
        Message model = pendingMessages.get(requestCode);
        if (null != model) {
            model.setStatus(64);
            new SaveMessageTask().execute(model);
        } else {
            CLog.log("DownloadFileService", "SmsModel object found null for id onFailure " + requestCode);

        }
        pendingMessages.remove(requestCode);
        failedCount++;
        refreshNotification();
    }

    /**
     * <p><code>refreshNotification</code> method refreshes the notificaton about progress of download
     * and presents the notification as per current working of downloads in service.</p>
     */
    private void refreshNotification() {
        if (pendingMessages.size() <= 0) {
            if (failedCount == 0)
                notificationBuilder.setContentTitle(getString(R.string.download_done));
            else
                notificationBuilder.setContentTitle(getString(R.string.downloaded_with_failures));
            notificationBuilder.setContentText(getString(R.string.downloaded) + successCount + "/" + totalCount + getString(R.string.failed) + failedCount);
            notification = notificationBuilder.build();
            notificationManager.notify(502, notification);
            totalCount = 0;
            failedCount = 0;
            successCount = 0;
            requestCode = 0;
            stopForeground(true);
            stopSelf();
        } else {
            notificationBuilder.setContentText(getString(R.string.downloaded) + successCount + "/" + totalCount + getString(R.string.failed) + failedCount);
            notification = notificationBuilder.build();
            notificationManager.notify(502, notification);
            downloadNext();
        }
    }

    /**
     * <p><code>SaveMessageTask</code> method saves a message into the database in the background thread
     * using AsyncTask.</p>
     */
    final class SaveMessageTask extends AsyncTask<Message, Void, Message> {

        @Override
        protected Message doInBackground(Message... messages) {
            if (messages.length > 0) {
                Message message = messages[0];
                if (message.getStatus() == 4) {
                    message.setMediaUrl(message.getDownloadFilePath());
                }
                MessageStore.updateConversationType(messages[0].getId(), message.getMediaUrl(), messages[0].getStatus());
                return messages[0];
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Message message) {
            super.onPostExecute(message);
            if (null != message) {
                BroadcastSender.sendMessage(Global.getInstance(), message);
            }
        }
    }

    /**
     * <p><code>nextRequestCode</code> method returns upcoming requestcode.</p>
     *
     * @return upcoming requestcode.
     */
    synchronized final int nextRequestCode() {
        return ++requestCode;
    }

    /**
     * <p><code>dequeueId</code> method pops one download request ID from queue.</p>
     *
     * @return requestId from queue.
     */
    private synchronized int dequeueId() {
        return downloadQueue.poll();
    }

    /**
     * <p><code>enqueueId</code> method adds one request ID into the queue.</p>
     *
     * @param requestId is a reference of int type .
     */
    synchronized final boolean enqueueId(int requestId) {
        return downloadQueue.add(requestId);
    }

}
