package com.evrevex.common;

import android.content.ContentValues;
import android.net.Uri;

import com.evrevex.Global;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;

public final class ThreadReadTask extends PriorityTask {

    boolean read;
    String threadIds;

    public ThreadReadTask(boolean read, String ids) {
        super(Priority.HIGH);
        this.read = read;
        this.threadIds = ids;
    }

    @Override
    public final void run() {
        if (threadIds.length() > 0) {
            ContentValues val = new ContentValues();
            val.put("read", read);
            val.put("seen", read);
            Global.getInstance().getContentResolver().update(Uri.parse("content://sms/"), val, "thread_id IN(" + threadIds + ")", null);
        }
    }
}
