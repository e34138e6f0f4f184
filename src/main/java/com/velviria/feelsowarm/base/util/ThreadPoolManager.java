/*
 * Holds process-wide thread pools shared through a single lazily created instance. The constructor
 * creates a single-thread executor, an eight-thread fixed pool, and a compute pool sized to the
 * processor count; the latter two are also wrapped as RxJava schedulers. A scheduled pool is
 * created only when it is first requested.
 */
package com.velviria.feelsowarm.base.util;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPoolManager {

    private static final int CPU_COUNT;

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // A non-positive processor count falls back to 2, so the compute pool always has threads.
        CPU_COUNT = availableProcessors <= 0 ? 2 : availableProcessors;
    }

    private ExecutorService singleThreadExecutor;

    private ExecutorService fixedThreadExecutor;

    private Scheduler fixedThreadScheduler;

    private ExecutorService computeExecutor;

    private Scheduler computeScheduler;

    private ScheduledExecutorService scheduledExecutor;

    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * ensures the instance is created once.
         */
        private static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
        // The fields are always null in a new instance, so each pool is created exactly once here.
        if (singleThreadExecutor == null) {
            // RxThreadFactory names each thread with the given prefix.
            singleThreadExecutor = java.util.concurrent.Executors.newSingleThreadExecutor(new RxThreadFactory("NL-S-"));
        }

        if (fixedThreadExecutor == null) {
            fixedThreadExecutor = java.util.concurrent.Executors.newFixedThreadPool(8, new RxThreadFactory("NL-F-"));
            fixedThreadScheduler = Schedulers.from(fixedThreadExecutor);
        }

        if (computeExecutor == null) {
            computeExecutor = java.util.concurrent.Executors.newFixedThreadPool(CPU_COUNT, new RxThreadFactory("NL-C-"));
            computeScheduler = Schedulers.from(computeExecutor);
        }
    }

    public static ThreadPoolManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }

    public ExecutorService getFixedThreadExecutor() {
        return fixedThreadExecutor;
    }

    private ScheduledExecutorService createScheduledExecutor() {
        return java.util.concurrent.Executors.newScheduledThreadPool(4);
    }

    @NonNull
    public ScheduledExecutorService getScheduledExecutor() {
        // Creates a four-thread pool on first use, and a fresh one if a caller shut the previous
        // one down; its threads use the default factory and so lack a name prefix.
        if (scheduledExecutor == null || scheduledExecutor.isShutdown()) {
            scheduledExecutor = createScheduledExecutor();
        }
        return scheduledExecutor;
    }
}
