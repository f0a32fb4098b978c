/*
 * One process-wide scheduler for delayed tasks. schedule returns a timer id that killTimerById
 * cancels while the task is still pending; a task forgets its id once it has run. release stops
 * the threads, and the next getInstance builds a fresh scheduler.
 */
package com.quavador.dui.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AIScheduleExecutor {
    private static final int POOL_SIZE = 4;
    private static volatile AIScheduleExecutor mInstance;

    private final ScheduledThreadPoolExecutor executor;
    private final Map<Long, Future<?>> timers = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(0);

    private AIScheduleExecutor() {
        final AtomicInteger count = new AtomicInteger(0);
        executor = new ScheduledThreadPoolExecutor(POOL_SIZE, r -> {
            Thread t = new Thread(r, "AIScheduleExecutor-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    public static AIScheduleExecutor getInstance() {
        if (mInstance == null) {
            synchronized (AIScheduleExecutor.class) {
                if (mInstance == null) {
                    mInstance = new AIScheduleExecutor();
                }
            }
        }
        return mInstance;
    }

    // Runs task after delayMs milliseconds; returns its timer id.
    public Long schedule(Runnable task, long delayMs) {
        return schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public Long schedule(Runnable task, long delay, TimeUnit unit) {
        final long id = nextId.incrementAndGet();
        Runnable wrapped = () -> {
            synchronized (timers) {
                timers.remove(id);
            }
            try {
                task.run();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        };
        // Stored under the same lock the task takes first, so a task with no delay still removes it.
        synchronized (timers) {
            timers.put(id, executor.schedule(wrapped, delay, unit));
        }
        return id;
    }

    // Cancels the task if it has not started yet; an unknown or finished id does nothing.
    public void killTimerById(long id) {
        Future<?> future;
        synchronized (timers) {
            future = timers.remove(id);
        }
        if (future != null) {
            future.cancel(false);
        }
    }

    public void release() {
        synchronized (AIScheduleExecutor.class) {
            executor.shutdownNow();
            timers.clear();
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }
}
