/*
 * Mutable holder pairing a text with a timestamp and thread id.
 */
package com.android.library.chathistory.entities;

public final class Draft {
    public String text;
    public long timestamp;
    public String threadId;
}
