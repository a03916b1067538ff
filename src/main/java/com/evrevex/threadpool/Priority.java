package com.evrevex.threadpool;

/**
 * Order in which queued {@link PriorityTask}s leave the {@link ThreadPoolManager} queues:
 * IMMEDIATE first, MEDIUM last.
 */
public enum Priority {
    IMMEDIATE,
    HIGH,
    MEDIUM
}
