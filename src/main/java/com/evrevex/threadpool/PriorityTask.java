package com.evrevex.threadpool;

/**
 * A task for the {@link ThreadPoolManager} executors; waiting tasks run in the order of their
 * {@link Priority}.
 */
public abstract class PriorityTask<T> implements Runnable {

    final Priority priority;

    public PriorityTask(Priority priority) {
        this.priority = priority;
    }
}
