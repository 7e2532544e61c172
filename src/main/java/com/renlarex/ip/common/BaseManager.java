/*
 * Gives subclasses one static thread pool, shared by every BaseManager subclass, for running work
 * off the caller's thread, either fire-and-forget or with a Future.
 */
package com.renlarex.ip.common;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseManager {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 10;
    private static final int KEEP_ALIVE_TIME = 60;

    /**
     * With an unbounded queue, extra tasks wait behind the five core threads instead of making the
     * pool add threads.
     */
    private static ThreadPoolExecutor sExecutor
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    protected void exec(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    protected Future<?> submit(Runnable runnable) {
        return sExecutor.submit(runnable);
    }

}
