package com.evrevex.common.utils;

/**
 * Number of messages of a business group in each tab.
 */
public final class GroupCounts {
    public int mainCount;
    public int notificationCount;
    public int promoCount;

    public GroupCounts() {
    }

    public GroupCounts(int mainCount, int notificationCount, int promoCount) {
        this.mainCount = mainCount;
        this.notificationCount = notificationCount;
        this.promoCount = promoCount;
    }
}
