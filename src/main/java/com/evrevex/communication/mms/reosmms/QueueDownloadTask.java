package com.evrevex.communication.mms.reosmms;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

/**
 * <p>{@link com.evrevex.threadpool.PriorityTask} that marks a message as being processed and
 * queues it in {@link DownloadFileService} for download.</p>
 */
public final class QueueDownloadTask extends PriorityTask {

    final DownloadFileService service;
    final Message message;

    public QueueDownloadTask(DownloadFileService service, Priority priority, Message variable) {
        super(priority);
        this.service = service;
        this.message = variable;
    }

    @Override
    public final void run() {
        MessageStore.updateMessageStatus(message.getId(), 32);

        ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                service.totalCount++;
                service.showProgressNotification();
                service.nextRequestCode();
                service.pendingMessages.put(service.requestCode, message);
                service.enqueueId(service.requestCode);
                CLog.log("DownloadFileService", " putting value for request code " + service.requestCode);
                service.downloadNext();
            }
        });
    }
}
