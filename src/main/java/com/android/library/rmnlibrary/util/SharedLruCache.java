package com.android.library.rmnlibrary.util;

import android.util.LruCache;

public final class SharedLruCache extends LruCache {

    private static SharedLruCache instance;

    private SharedLruCache() {
        super(10);
    }

    public static SharedLruCache getInstance() {
        if (instance == null) {
            instance = new SharedLruCache();
        }
        return instance;
    }
}
