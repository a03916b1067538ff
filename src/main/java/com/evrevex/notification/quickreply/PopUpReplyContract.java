/*
 * Defines the view calls that ReplyState's listener uses to fill the reply dialog, send a message
 * and close it.
 */
package com.evrevex.notification.quickreply;

import com.android.library.chathistory.entities.Message;

public final class PopUpReplyContract {
    /**
     * PopUpReplyActivity implements this interface and registers itself as the listener in
     * ReplyState.
     */
    interface ReplyView {
        void setMessageBody(final String text);
        void setMessageTime(final String text);
        void setReplyText(final String text);
        void sendMessage(final Message message);
        void close();
        void setSenderName(final String text);
    }
}
