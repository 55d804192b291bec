/*
 * Routes work to a ThreadDispatcher owned by a lazily created singleton. Runnables go to its post
 * and postDelayed, while ReleasableCallables run in the background, on the main thread, once after
 * a delay or repeatedly. Most ReleasableCallable paths log and report exceptions and
 * OutOfMemoryError to CrashReporter instead of throwing them; the Runnable methods and
 * scheduleBackground let failures propagate. Cancellation goes through the task's releaseResources
 * rather than through a future.
 */
package p.haeg.mediation;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public final ThreadDispatcher executor = new ThreadDispatcher();

    /**
     * Volatile so that a thread seeing a non-null instance outside the lock also sees it fully
     * constructed.
     */
    public static volatile TaskExecutor instance;

    public static final Object instanceLock = new Object();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                // Checked again under the lock because another thread may have created the
                // instance while this one was waiting.
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable command) {
        executor.post(command);
    }

    /**
     * Runs a task in the background; a null task is ignored.
     */
    public <T> void execute(ReleasableCallable<T> task) {
        executeBackground(task);
    }

    /**
     * Runs a task in the background after the delay.
     */
    public <T> void executeDelayed(ReleasableCallable<T> task, long delay, TimeUnit unit) {
        if (task == null) return;
        // The returned future is discarded, so this task can be stopped only through cancelTask.
        scheduleWithFuture(task, delay, unit);
    }

    /**
     * A task that has not run yet does nothing when it runs.
     */
    public void cancelTask(ReleasableCallable<?> task) {
        if (task != null) task.releaseResources();
    }

    public void executeDelayed(Runnable runnable, long delay) {
        executor.postDelayed(runnable, delay);
    }

    public <T> void executeBackground(ReleasableCallable<T> task) {
        // This early return for a null task is what makes execute ignore null; executeWithCallback
        // has no such check.
        if (task == null) return;
        try {
            executor.executeInBackground(task, null, ExecutionThread.BACKGROUND);
        } catch (Exception | OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception",
                    ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public <T> void scheduleBackground(
            ReleasableCallable<T> task,
            long interval,
            TimeUnit unit
    ) {
        executor.scheduleRepeating(
                task,
                null,
                interval,
                unit,
                false,
                ExecutionThread.BACKGROUND
        );
    }

    public <T> void executeWithCallback(ReleasableCallable<T> task, AsyncValueCallback<T> callback) {
        try {
            executor.executeInBackground(task, callback, ExecutionThread.BACKGROUND);
        } catch (Exception | OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public <T> ScheduledFuture<?> scheduleWithFuture(ReleasableCallable<T> task, long delay, TimeUnit unit) {
        try {
            return executor.schedule(task, null, delay, unit, ExecutionThread.BACKGROUND);
        } catch (Exception | OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            // Callers get null when scheduling failed.
            return null;
        }
    }

    public ThreadDispatcher getExecutor() {
        return executor;
    }

    public <T> void executeOnMain(ReleasableCallable<T> task) {
        try {
            // Dispatched to the main thread, unlike the other ReleasableCallable paths.
            executor.runOnMain(task, null, ExecutionThread.MAIN);
        } catch (Exception | OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }
}
