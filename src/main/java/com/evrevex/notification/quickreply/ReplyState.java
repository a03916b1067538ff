package com.evrevex.notification.quickreply;

import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;

public final class ReplyState {
    Contact contact;
    Conversation conversation;
    boolean threadKnown;
    PopUpReplyContract.View2 listener;
    String tagType;

    public ReplyState(final PopUpReplyContract.View2 listener2) {
        this.conversation = null;
        this.threadKnown = false;
        this.listener = listener2;
    }
}
