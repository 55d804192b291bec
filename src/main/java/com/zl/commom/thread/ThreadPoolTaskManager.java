/*
 * A process-wide timer: getInstance builds one shared scheduler on first use, and its two daemon
 * threads run every task. One-shot tasks from schedule are not tracked and cannot be cancelled.
 * Each repeating task's future is stored under an id from a counter, and cancelTask removes it
 * from the map and cancels it.
 */
package com.zl.commom.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared background timer. Repeating tasks get an id by which they are cancelled.
 */
public class ThreadPoolTaskManager {
    /**
     * Volatile so a thread that skips the lock still sees a fully built instance, not a
     * half-constructed one.
     */
    private static volatile ThreadPoolTaskManager instance;

    private final ScheduledExecutorService executor;
    private final Map<Long, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    private ThreadPoolTaskManager() {
        executor = new ScheduledThreadPoolExecutor(2, r -> {
            Thread t = new Thread(r, "task-pool");
            // Daemon threads do not hold the process open at exit.
            t.setDaemon(true);
            return t;
        });
    }

    public static ThreadPoolTaskManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolTaskManager.class) {
                // Checked again under the lock because two threads can both pass the outer check,
                // and without this each would build its own executor.
                if (instance == null) {
                    instance = new ThreadPoolTaskManager();
                }
            }
        }
        return instance;
    }

    public void schedule(Runnable task, long delayMs) {
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs task after initialDelayMs, then delayMs after each run ends; returns its id. */
    public long scheduleWithFixedDelay(Runnable task, long initialDelayMs, long delayMs) {
        // Ids start at 0 and only grow, so a cancelled id is not reused in the same run.
        long id = nextId.getAndIncrement();
        tasks.put(id, executor.scheduleWithFixedDelay(task, initialDelayMs, delayMs, TimeUnit.MILLISECONDS));
        return id;
    }

    public void cancelTask(long id) {
        ScheduledFuture<?> future = tasks.remove(id);
        if (future != null) {
            // A run already in progress finishes; cancelling the same id again finds nothing in
            // the map and does nothing.
            future.cancel(false);
        }
    }
}
