package com.velviria.feelsowarm.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared background executors: a scheduled one for delayed and periodic work, a cached one for the
 * rest.
 */
public class ExecutorUtil {

    private static final ExecutorUtil INSTANCE = new ExecutorUtil();

    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(2);
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorUtil() {
    }

    public static ExecutorUtil getInstance() {
        return INSTANCE;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
