package com.evrevex.common;

import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.database.MessageDao;
import com.android.library.chathistory.entities.Message;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.chatstore.SmsProviderHelper;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.neonmessage.InterfaceClass;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

final class SmsSyncTask extends PriorityTask {

    final String smsId;

    SmsSyncTask(Priority priority, String smsId) {
        super(priority);
        this.smsId = smsId;
    }

    @Override
    public final void run() {

        try {
            long id = Long.parseLong(smsId);
            if (HandledSmsIds.getInstance().isHandled(id)) {
                CLog.debug(SmsObserver.TAG, "sms id already present removing " + smsId);
                HandledSmsIds.getInstance().unmarkHandled(id);
                return;
            }
        } catch (NumberFormatException e) {
            return;
        }

        Message message = SmsProviderHelper.getInstance().getMessageById(smsId);
        if (message == null) {
            CLog.debug(SmsObserver.TAG, "deleting sms " + smsId);
            MessageStore.deleteMessageById(smsId);
        } else {
            CLog.debug(SmsObserver.TAG, "sms is not null updating " + smsId);

            // received messages are skipped while this is the default sms app
            if (message.getType() == 1 && UtilFunctions.isDefaultSmsApp()) {
                return;
            }

            if (!TextUtils.isEmpty(message.getAddress())) {
                long threadId = UtilFunctions.getThreadIdForNumber(message.getAddress());
                if (threadId < 0) {
                    return;
                } else {
                    message.setThreadId(Long.toString(threadId));
                    message.setSmsType(0);

                    //Adding the sms classification to resolve conversation
                    int threadIdentifier = 0;

                    if (message.getType() != 2) {
                        if (UtilFunctions.matchesKeywordPattern(message.getBody())) { //Keyword Based SMS
                            threadIdentifier = 1;
                        } else {
                            threadIdentifier = InterfaceClass.classifySmsCode(message.getAddress(), message.getBody(), Global.getInstance());
                        }
                    }
                    message.setMsgTag(threadIdentifier);

                    //update the sms
                    MessageDao.updateMessage(Global.getInstance(), message);
                    BroadcastSender.sendReloadMessages(Global.getInstance());
                    UtilFunctions.broadcastThreadTag(message.getThreadId());
                }
            }
        }
    }
}
