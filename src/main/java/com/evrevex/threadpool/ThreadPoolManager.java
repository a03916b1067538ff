package com.evrevex.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's executors: {@link #executor} for message and database work, {@link #backgroundExecutor}
 * for loading done for a screen, and {@link #mainThreadExecutor} to hand results back to the UI.
 */
public final class ThreadPoolManager {

    private static volatile ThreadPoolManager instance = null;

    public final ThreadPoolExecutor executor;
    public final ThreadPoolExecutor backgroundExecutor;
    public final Executor mainThreadExecutor;

    private ThreadPoolManager() {
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new PriorityExecutor(threads);
        backgroundExecutor = new PriorityExecutor(threads);
        mainThreadExecutor = new MainThreadExecutor();
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    // Tasks that are not PriorityTasks wait as MEDIUM ones.
    static Priority priorityOf(Runnable task) {
        if (task instanceof PriorityTask && ((PriorityTask) task).priority != null) {
            return ((PriorityTask) task).priority;
        }
        return Priority.MEDIUM;
    }

    /**
     * Runs its waiting tasks by priority, and those of one priority in the order they came.
     */
    private static final class PriorityExecutor extends ThreadPoolExecutor {

        private final AtomicLong sequence = new AtomicLong();

        PriorityExecutor(int threads) {
            super(threads, threads, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
            allowCoreThreadTimeOut(true);
        }

        @Override
        public Future<?> submit(Runnable task) {
            if (task == null) {
                throw new NullPointerException();
            }
            FutureTask<Void> future = new FutureTask<Void>(task, null);
            super.execute(new QueuedTask(future, priorityOf(task), sequence.getAndIncrement()));
            return future;
        }

        @Override
        public void execute(Runnable command) {
            if (command == null) {
                throw new NullPointerException();
            }
            super.execute(new QueuedTask(command, priorityOf(command), sequence.getAndIncrement()));
        }
    }

    private static final class QueuedTask implements Runnable, Comparable<QueuedTask> {
        final Runnable task;
        final Priority priority;
        final long order;

        QueuedTask(Runnable task, Priority priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(QueuedTask other) {
            int result = priority.compareTo(other.priority);
            if (result == 0) {
                result = order < other.order ? -1 : (order == other.order ? 0 : 1);
            }
            return result;
        }
    }

    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
