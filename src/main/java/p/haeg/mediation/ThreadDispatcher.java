/*
 * Runs work on a pool, a scheduler, the main thread or a dedicated looper thread, and hands each
 * result to a callback on the thread the caller names. Each callable-based method catches
 * exceptions and OutOfMemoryError from the callable, logs or reports them, and still delivers a
 * null result. callSync is the exception: it rethrows the exception to its caller. deliver is the
 * shared last step. It posts to mainHandler for MAIN, or to backgroundHandler for BACKGROUND once
 * the looper thread has set that handler.
 */
package p.haeg.mediation;

import android.os.Looper;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadDispatcher {
    public final SafeHandler mainHandler = new SafeHandler(ExecutionThread.MAIN);
    public final ThreadPoolExecutor executor;
    public final ScheduledExecutorService scheduler;
    // Thread running its own looper, which backs backgroundHandler once ready
    public final Thread looperThread = new Thread(new RunnableWrapper(() -> {
        Looper.prepare();
        if (Looper.myLooper() != null) {
            // Assigned on the looper thread and read by deliver on other threads. Until it is set,
            // BACKGROUND deliveries fall back to main.
            backgroundHandler = new SafeHandler(ExecutionThread.BACKGROUND);
            Looper.loop();
        }
    }));
    public SafeHandler backgroundHandler;

    public ThreadDispatcher() {
        // Defaults: 10 core and 20 maximum pool threads with a 1-second keep-alive, and 10
        // scheduler threads.
        this(10, 20, true, 10);
    }

    public ThreadDispatcher(int corePoolSize, int maximumPoolSize, boolean keepAliveTime, int scheduledPoolSize) {
        // The boolean picks a keep-alive of 1 or 0 seconds. With an unbounded LinkedBlockingQueue,
        // ThreadPoolExecutor queues tasks once the core threads are busy and adds no threads
        // beyond corePoolSize.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime ? 1 : 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        scheduler = Executors.newScheduledThreadPool(scheduledPoolSize);
        // Each instance starts its own looper thread, which stays in Looper.loop until that looper
        // quits.
        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }

    /**
     * The next run is scheduled only after the callable and its delivery finish, so runs never
     * overlap. Example: with a 5 s delay and a 1 s call, runs start at 5, 11 and 17 s. Only the
     * first run delivers on executionThread, and later runs pass BACKGROUND.
     */
    public <R> void scheduleRepeating(ReleasableCallable<R> callable, final AsyncValueCallback<R> callback, long delay, TimeUnit unit, boolean isRepeating, ExecutionThread executionThread) {
        try {
            scheduler.schedule(() -> {
                R result = null;
                try {
                    result = callable.call();
                } catch (OutOfMemoryError | Exception e) {
                    CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
                    SdkLogger.logThrowable(e);
                }
                deliver(callback, result, executionThread);
                if (isRepeating) {
                    scheduleRepeating(callable, callback, delay, unit, isRepeating, ExecutionThread.BACKGROUND);
                }
            }, delay, unit);
        } catch (Exception exception) {
            SdkLogger.logThrowable(exception);
            CrashReporter.INSTANCE.reportThrowable(exception, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public <R> void executeInBackground(ReleasableCallable<R> callable, AsyncValueCallback<R> callback, ExecutionThread executionThread) {
        executor.execute(() -> {
            R result = null;
            try {
                // callSync gets a null callback so the value goes out only through deliver.
                // callSync releases the callable, and any exception it rethrows is reported here
                // before null is delivered.
                result = callSync(callable, null);
            } catch (Exception | OutOfMemoryError e) {
                CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            }
            deliver(callback, result, executionThread);
        });
    }

    public <R> void runOnMain(ReleasableCallable<R> callable, AsyncValueCallback<R> callback, ExecutionThread executionThread) {
        mainHandler.post(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception | OutOfMemoryError e) {
                SdkLogger.logThrowable(e);
                CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            } finally {
                // Released in finally and before delivery, so cleanup happens whether call
                // succeeds or throws.
                callable.releaseResources();
            }
            deliver(callback, result, executionThread);
        });
    }

    /**
     * Runs the callable on the calling thread. An exception is logged and rethrown, an
     * OutOfMemoryError is logged and gives null, and releaseResources runs in both cases. An
     * exception thrown by the callback is handled the same way as one from the callable.
     */
    public static <R> R callSync(ReleasableCallable<R> callable, AsyncValueCallback<R> callback) throws Exception {
        R result = null;
        try {
            result = callable.call();
            if (callback != null) {
                callback.onValue(result);
            }
        } catch (Exception e) {
            SdkLogger.logThrowable(e);
            throw e;
        } catch (OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
            return null;
        } finally {
            callable.releaseResources();
        }
        return result;
    }

    /**
     * Returns the future so the caller can cancel it. A rejected schedule call throws to the
     * caller here, unlike in scheduleRepeating.
     */
    public <R> ScheduledFuture<?> schedule(ReleasableCallable<R> callable, final AsyncValueCallback<R> callback, long delay, TimeUnit unit, ExecutionThread executionThread) {
        return scheduler.schedule(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
                SdkLogger.logThrowable(e);
            } catch (OutOfMemoryError e) {
                SdkLogger.logThrowable(e);
            }
            deliver(callback, result, executionThread);
        }, delay, unit);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * A null callback drops the result. Any thread value other than MAIN or BACKGROUND also
     * returns without delivering.
     */
    public final <R> void deliver(AsyncValueCallback<R> callback, R result, ExecutionThread executionThread) {
        if (callback == null) {
            return;
        }
        SafeHandler currentHandler;
        Runnable resultRunnable;
        switch (executionThread) {
            case MAIN:
                currentHandler = mainHandler;
                resultRunnable = () -> callback.onValue(result);
                break;
            case BACKGROUND:
                if (backgroundHandler != null) {
                    currentHandler = backgroundHandler;
                    resultRunnable = () -> callback.onValue(result);
                } else {
                    // Background looper not ready yet: fall back to the main thread and report it
                    mainHandler.post(() -> callback.onValue(result));

                    String msg = "Running on Main Thread. Is Init Done? " + AppHarbr.isInitialized() + " Session duration in seconds: " + AppConfig.INSTANCE.getSessionDurationSeconds();
                    ImpressionReporter.report(ErrorType.MAIN_THREAD, msg);
                    return;
                }
                break;
            default:
                return;
        }
        currentHandler.post(resultRunnable);

    }
}
