package com.evrevex.ui.sms.rchatthread;

import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

final class OpenConversationTask extends PriorityTask {
     final RchatThreadPresenter presenter;


     OpenConversationTask (RchatThreadPresenter presenter, Priority priority) {
        super(priority);
        this.presenter = presenter;
    }

     @Override
     public final void run() {
         MessageStore.isContactBlocked(this.presenter.conversation.getAddress());
         this.presenter.view.openConversation(this.presenter.conversation.getAddress());
    }
}
