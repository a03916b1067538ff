package com.evrevex.common.utils;

/**
 * What the user has on screen: set by the thread screen while it is shown,
 * so that a message arriving in that thread only rings instead of being notified.
 */
public final class UserSession {

    private static final UserSession instance = new UserSession();

    // true while a thread screen is in the foreground
    public volatile boolean loggedIn;
    // thread id of that screen
    public volatile String activeThreadId = "";

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }
}
