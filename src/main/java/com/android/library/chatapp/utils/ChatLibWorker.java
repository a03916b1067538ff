/*
 * Runs tasks on one background HandlerThread shared through a lazily created instance. Tasks
 * posted from other threads run one at a time in posting order.
 */
package com.android.library.chatapp.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class ChatLibWorker {


    private final Handler sWorker;
    private final HandlerThread workerThread;
    private static ChatLibWorker chatWorker;


    private ChatLibWorker() {
        workerThread = new HandlerThread("ChatLibWorker");
        workerThread.start();
        sWorker = new Handler(workerThread.getLooper());
    }

    public static ChatLibWorker getInstance() {
        if (chatWorker == null) {
            chatWorker = new ChatLibWorker();
        }
        return chatWorker;
    }

    public void runOnWorkerThread(Runnable runnable) {
        // A caller already on the worker thread runs the task at once, ahead of anything still
        // queued.
        if (workerThread.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }
}
