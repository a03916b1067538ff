package com.evrevex.common.utils;

import android.content.IntentFilter;

public final class IntentFilters {

    /**
     * Adds the community sign-in results, broadcast locally once the phone number is verified.
     *
     * @return the given filter
     */
    public static IntentFilter addDefaultActions(IntentFilter filter) {
        filter.addAction("com.community.action_auth_success");
        filter.addAction("com.community.action_auth_failed");
        return filter;
    }
}
