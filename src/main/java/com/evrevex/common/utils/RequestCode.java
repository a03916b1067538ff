package com.evrevex.common.utils;

public final class RequestCode {
    // the code the thread screen uses when it asks for the storage permission
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 10002;
}
