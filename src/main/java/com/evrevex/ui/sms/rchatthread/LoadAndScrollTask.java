package com.evrevex.ui.sms.rchatthread;

import com.android.library.chathistory.entities.Message;
import com.crashlytics.android.Crashlytics;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

import java.util.List;

final class LoadAndScrollTask extends PriorityTask {
    final RchatThreadPresenter presenter;
    final String messageId;


    LoadAndScrollTask (RchatThreadPresenter presenter, Priority priority, String messageId) {
        super(priority);
        this.presenter = presenter;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        try {
            List<Message> messages = this.presenter.messageLoader.loadAllMessages(this.presenter.conversation);
            if (this.presenter.view != null) {
                this.presenter.view.onMessagesLoaded(messages);
                this.presenter.view.scrollToMessage(messageId);

            }
        } catch (Exception e) {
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
