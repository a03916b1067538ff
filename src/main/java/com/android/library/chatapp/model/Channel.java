/*
 * Holds a channel's name, fixed at construction, and a subscribed flag that starts false and
 * changes only through setSubscribed.
 */
package com.android.library.chatapp.model;

public class Channel {
    private String name;
    private boolean isSubscribed = false;

    public Channel(String name) {
        this.name = name;
    }

    public void setSubscribed(boolean subscribed) {
        this.isSubscribed = subscribed;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

}
