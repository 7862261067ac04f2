/*
 * Owns three fixed thread pools, each wrapped as an RxJava Scheduler: a compute pool, an I/O pool
 * and a one-thread pool. wireSchedulers makes RxJava's computation scheduler resolve to the
 * compute pool, and the I/O and single schedulers are handed out through getters. The pools are
 * created along with each instance and are never shut down here.
 */
package com.bq.camera3.util;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper to generate schedulers.
 */

public class SchedulerProvider {
    // Roughly half of the available processors, rounded up
    private ExecutorService computeExecutor = Executors.newFixedThreadPool((int) Math.ceil((Runtime.getRuntime().availableProcessors() + 1)/2f));
    private Scheduler computeScheduler = Schedulers.from(computeExecutor);

    /**
     * The integer division gives (n + 1) / 2 rounded down, so with 8 processors this pool gets 4
     * threads while the compute pool gets ceil(4.5) = 5. With an odd count both pools are equal,
     * and with 1 processor each gets 1.
     */
    private ExecutorService ioExecutor = Executors.newFixedThreadPool((Runtime.getRuntime().availableProcessors() + 1) / 2,
            new WorkerThreadFactory());
    private Scheduler ioScheduler = Schedulers.from(ioExecutor);

    // Single-threaded executor
    private ExecutorService singleExecutor = Executors.newFixedThreadPool(1, new WorkerThreadFactory());
    private Scheduler singleScheduler = Schedulers.from(singleExecutor);

    /**
     * The handler is set globally on RxJavaPlugins, so after this call Schedulers.computation()
     * across the whole process resolves to this instance's compute pool.
     */
    @SuppressWarnings("unused")
    public void wireSchedulers() {
        // Replace the plugin's scheduler with the compute scheduler
        RxJavaPlugins.setComputationSchedulerHandler(this::computeOn);
    }

    /**
     * The default scheduler passed in is ignored; every computation request gets the compute
     * scheduler.
     */
    private Scheduler computeOn(Scheduler scheduler) {
        return computeScheduler;
    }

    public Scheduler getIoScheduler() {
        return ioScheduler;
    }

    public Scheduler getSingleScheduler() {
        return singleScheduler;
    }
}
