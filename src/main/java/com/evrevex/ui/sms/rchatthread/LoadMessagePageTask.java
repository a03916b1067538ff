package com.evrevex.ui.sms.rchatthread;

import com.android.library.chathistory.entities.Message;
import com.crashlytics.android.Crashlytics;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

import java.util.List;

final class LoadMessagePageTask extends PriorityTask {
    final int pageSize;
    final RchatThreadPresenter presenter;
    final long timestamp;


    LoadMessagePageTask (RchatThreadPresenter presenter, Priority priority, long timestamp) {
        super(priority);
        this.presenter = presenter;
        this.pageSize = 50;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        try {
            List<Message> list = this.presenter.messageLoader.loadMessagePage(this.presenter.conversation, this.pageSize, timestamp);
            if (this.presenter.view != null) {
                this.presenter.view.onMessagesLoaded(list);
            }
        }catch (Exception e) {
            e.printStackTrace();
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException ignoredException) {
                // Crashlytics may not be initialised
            }
            try {
                Crashlytics.log("Exception in loading chat messages");
            } catch (IllegalStateException ignoredException) {
                // Crashlytics may not be initialised
            }
        }
    }
}
