/*
 * Background task that loads one page of the presenter's conversation messages, starting at the
 * given timestamp, and hands it to the view.
 */
package com.evrevex.ui.sms.commercial;

import com.android.library.chathistory.entities.Message;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.ui.sms.rchatthread.DefaultMessageLoader;

import java.util.List;

final class LoadMessagePageTask extends PriorityTask {
    final CommercialPagePresenter presenter;
    final int pageSize;
    final long timestamp;

    LoadMessagePageTask(CommercialPagePresenter presenter, Priority priority, long timestamp) {
        super(priority);
        this.presenter = presenter;
        // Page size is fixed at 50 for every request.
        this.pageSize = 50;
        this.timestamp = timestamp;
    }

    public final void run() {
        // The loaded page is discarded when the view has been released, so nothing is shown.
        List<Message> messages = DefaultMessageLoader.loadMessagePageFromDatabase(presenter.conversation, pageSize, timestamp);
        if (presenter.getView() != null) {
            presenter.getView().showMessages(messages);
        }

    }
}
