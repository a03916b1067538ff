/*
 * Holds the reply dialog's shared state: contact, conversation, thread flag, tag type and the view
 * listener, all set from PopUpReplyActivity.
 */
package com.evrevex.notification.quickreply;

import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;

public final class ReplyState {
    Contact contact;
    Conversation conversation;
    /**
     * Stays false until onResume finds a non-empty account uuid; it chooses between service
     * sending and SMS.
     */
    boolean threadKnown;
    PopUpReplyContract.ReplyView listener;
    String tagType;

    /**
     * Contact and tag type stay null until onResume reads them from the intent.
     */
    public ReplyState(final PopUpReplyContract.ReplyView listener) {
        this.conversation = null;
        this.threadKnown = false;
        this.listener = listener;
    }
}
