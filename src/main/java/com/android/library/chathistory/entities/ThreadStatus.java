package com.android.library.chathistory.entities;

/**
 * Special status indicator.
 */
public final class ThreadStatus {
    /**
     * Address (jid) of the contact.
     */
    public String address;

    /**
     * Name of the contact.
     */
    public String name;

    boolean enabled;

    public boolean cardsDisabled;

    public boolean blocked;

    public boolean spam;

    public ThreadStatus(String address, boolean enabled, boolean blocked, boolean spam) {
        this.address = address;
        this.enabled = enabled;
        this.blocked = blocked;
        this.spam = spam;
    }

    public ThreadStatus() {
    }
}
