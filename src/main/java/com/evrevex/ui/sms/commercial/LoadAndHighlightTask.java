/*
 * Background task that loads the conversation's messages and then asks the view to highlight one
 * message. It is used when the page is opened for a specific message.
 */
package com.evrevex.ui.sms.commercial;

import com.android.library.chathistory.entities.Message;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.ui.sms.rchatthread.DefaultMessageLoader;

import java.util.List;

final class LoadAndHighlightTask extends PriorityTask {
    final CommercialPagePresenter presenter;
    final String smsId;

    LoadAndHighlightTask(CommercialPagePresenter presenter, Priority priority, String smsId) {
        super(priority);
        this.presenter = presenter;
        this.smsId = smsId;
    }

    public final void run() {
        // Reads presenter.conversation at run time and passes page size -1 with timestamp -1. If
        // the view is gone, both results are dropped.
        List<Message> messages = DefaultMessageLoader.loadMessagePageFromDatabase(presenter.conversation, -1, -1L);
        if (presenter.getView() != null) {
            presenter.getView().showMessages(messages);
            presenter.getView().highlightMessage(smsId);
        }

    }
}
