/*
 * Creates plain threads numbered from one static counter shared by every factory instance, so
 * names stay unique across pools. The first thread is worker-1.
 */
package com.bq.camera3.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of the worker pools in SchedulerProvider, named "worker-1", "worker-2", ...
 * so they can be told apart from the computation pool in logs and traces.
 */
public class WorkerThreadFactory implements ThreadFactory {

    private static final AtomicInteger threadCount = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "worker-" + threadCount.incrementAndGet());
    }
}
