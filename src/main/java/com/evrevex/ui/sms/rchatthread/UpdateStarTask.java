package com.evrevex.ui.sms.rchatthread;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

final class UpdateStarTask extends PriorityTask {
     final RchatThreadPresenter presenter;
     final Message message;


     UpdateStarTask (RchatThreadPresenter presenter, Priority priority, Message message) {
        super(priority);
        this.presenter = presenter;
        this.message = message;
    }

     @Override
     public final void run() {
         MessageStore.updateMessageStar(message.getId(), this.message.isStar() ? 1 : 0);
      }
}
