package com.evrevex.common;

import android.support.v4.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;

public final class HandledSmsIds {

    private static HandledSmsIds instance = new HandledSmsIds();

    private LongSparseArray<Boolean> handledIds = new LongSparseArray<>();

    public static HandledSmsIds getInstance() {
        return instance;
    }

    public synchronized void markHandled(long smsId) {
        handledIds.put(smsId, true);
    }

    public synchronized void markHandledString(String smsId) {
        //Log Level Exception as sms id should be always valid as long
        try {
            handledIds.put(Long.parseLong(smsId), true);
        } catch (NumberFormatException e) {
            RuntimeException runtimeException = new RuntimeException("UUID should always be valid long " + e);
            try {
                Crashlytics.logException(runtimeException);
            } catch (IllegalStateException ise) {

            }
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException ise) {

            }
        }
    }

    public synchronized void unmarkHandled(long smsId) {
        handledIds.remove(smsId);
    }

    public synchronized boolean isHandled(long id) {
        return handledIds.get(id, false);
    }

}
