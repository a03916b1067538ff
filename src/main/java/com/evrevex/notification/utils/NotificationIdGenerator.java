package com.evrevex.notification.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for the PendingIntents of notifications and their actions: every call gives a new one,
 * so that a new PendingIntent never replaces one that is still on show.
 */
public final class NotificationIdGenerator {

    // starts from the clock (seconds), so that a new run of the app does not give the codes of the last one again
    private static final AtomicInteger lastId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static int nextId() {
        return lastId.incrementAndGet();
    }
}
