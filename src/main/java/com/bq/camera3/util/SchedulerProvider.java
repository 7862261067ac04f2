package com.bq.camera3.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper to generate schedulers.
 */

public class SchedulerProvider {
    // Roughly half of the available processors, rounded up
    private ExecutorService computeExecutor = Executors.newFixedThreadPool((int) Math.ceil((Runtime.getRuntime().availableProcessors() + 1)/2f));
    /**
     * Fixed pool of ceil((n+1)/2) threads; with 4 processors, ceil(2.5) gives 3.
     */
    private b.b.u computeScheduler = b.b.i.a_2.a(computeExecutor);

    /**
     * Integer division here rounds down, so with 4 processors this pool has 2 threads while the
     * compute pool has 3.
     */
    private ExecutorService ioExecutor = Executors.newFixedThreadPool((Runtime.getRuntime().availableProcessors() + 1) / 2,
            new WorkerThreadFactory());
    private b.b.u ioScheduler = b.b.i.a_2.a(ioExecutor);

    // Single-threaded executor
    private ExecutorService singleExecutor = Executors.newFixedThreadPool(1, new WorkerThreadFactory());
    /**
     * One thread means tasks on this scheduler run one at a time in submission order.
     */
    private b.b.u singleScheduler = b.b.i.a_2.a(singleExecutor);

    @SuppressWarnings("unused")
    public void wireSchedulers() {
        // Replace the plugin's scheduler with the compute scheduler
        b.b.g.a_2.a(this::computeOn);
    }

    /**
     * Ignores the scheduler it is given and always returns the shared compute scheduler.
     */
    private b.b.u computeOn(b.b.u scheduler) {
        return computeScheduler;
    }

    public b.b.u getIoScheduler() {
        return ioScheduler;
    }

    public b.b.u getSingleScheduler() {
        return singleScheduler;
    }
}
