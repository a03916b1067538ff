package com.android.library.chatlib.queue;

import org.jivesoftware.smack.packet.Message;

/**
 * A queued message packet with its send status
 */

public class MessageStatus {

    private final Message message;
    private int messageStatus;

    public MessageStatus(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }
}
