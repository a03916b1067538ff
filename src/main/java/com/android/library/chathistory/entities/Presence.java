package com.android.library.chathistory.entities;

/**
 * Presence of an {@link Account}; its status is kept in the accounts table as its show string.
 */
public class Presence {

    public enum Status {
        ONLINE, CHAT, AWAY, XA, DND;

        public String toShowString() {
            return name().toLowerCase();
        }

        public static Status fromShowString(String show) {
            for (Status status : values()) {
                if (status.toShowString().equals(show)) {
                    return status;
                }
            }
            return ONLINE;
        }
    }
}
