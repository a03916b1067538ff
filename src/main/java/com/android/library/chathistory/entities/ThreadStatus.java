package com.android.library.chathistory.entities;

/**
 * Special status indicator.
 */
public final class ThreadStatus {
    /**
     * Status text.
     */
    public String text;

    /**
     * Status label.
     */
    public String label;

    boolean enabled;

    public boolean muted;

    public boolean pinned;

    public ThreadStatus(String text, boolean enabled, boolean muted, boolean pinned) {
        this.text = text;
        this.enabled = enabled;
        this.muted = muted;
        this.pinned = pinned;
    }

    public ThreadStatus() {
    }
}
