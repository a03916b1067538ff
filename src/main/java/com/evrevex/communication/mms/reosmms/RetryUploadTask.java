package com.evrevex.communication.mms.reosmms;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;

public final class RetryUploadTask extends AsyncTask {

    public RetryUploadTask(UploadFileService service, Message message) {
        super();
        this.service = service;
        this.message = message;
    }

    final UploadFileService service;
    final Message message;

    @Override
    protected final Object doInBackground(Object[] voids) {
        MessageStore.updateMessageStatus(message.getId(), 32);
        CLog.debug("UploadFileService", "insert sms type in upload " + message.getType());
        service.totalBytes = service.totalBytes + message.getMediaSize();
        Prefs.setTotalUploadBytes(service.totalBytes);
        service.nextRequestCode();
        service.pendingMessages.put(service.requestCounter, message);
        service.enqueue(service.requestCounter);

        Intent intent = new Intent("action_thread_id_updated");
        intent.putExtra("key_thread_id", message.getThreadId());
        intent.putExtra("tag_type", UtilFunctions.indexToSmsTypeName(message.getTag()));
        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(intent);

        BroadcastSender.sendMessage(Global.getInstance(), message);
        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute(o);
        long start = System.currentTimeMillis();
        service.totalCount = service.totalCount + 1;

        service.showNotification();

        boolean ready = false;
        if (!service.uploadInProgress && !service.uploadQueue.isEmpty()) {
            service.uploadInProgress = true;
            ready = true;
        }

        if (ready) {
            service.processQueue();
        }

        long timeTaken = System.currentTimeMillis() - start;
        CLog.debug("UploadFileService", "addFileToUpload time is  " + timeTaken);
    }
}
