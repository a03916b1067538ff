/*
 * Holds the data for one notification entry together with its message record and display flags.
 */
package com.evrevex.notification.inbox;

import com.android.library.chathistory.entities.Message;

/**
 * Fields are public and mutable, so callers change them directly; only userId and eventTime are
 * private and are set only by the longer constructor.
 */
public final class NotificationEntry {
    public String senderName;
    public String message;
    private String userId;
    private String eventTime;
    public String currentTag;
    public Message messageRecord;
    public boolean expanded;
    public String contactId;
    public String notificationId;
    public boolean shown;

    /**
     * This shorter constructor leaves userId, eventTime and currentTag null, and toString prints
     * them as "null".
     */
    public NotificationEntry(final String senderName, final String message, final Message messageRecord) {
        this.expanded = false;
        this.senderName = senderName;
        this.message = message;
        this.messageRecord = messageRecord;
    }

    public NotificationEntry(final String senderName, final String message, final String userId, final String eventTime, final String currentTag, final Message messageRecord) {
        this.expanded = false;
        this.senderName = senderName;
        this.message = message;
        this.userId = userId;
        this.eventTime = eventTime;
        this.currentTag = currentTag;
        this.messageRecord = messageRecord;
    }

    @Override
    public final String toString() {
        // The label comes from a string literal. Only the five text fields are printed;
        // messageRecord and the flags are left out.
        return "NotificationInboxStyleModel{senderName='" + this.senderName + '\'' + ", message='" + this.message + '\'' + ", userId='" + this.userId + '\'' + ", eventTime='" + this.eventTime + '\'' + ", currentTag='" + this.currentTag + '\'' + '}';
    }
}
