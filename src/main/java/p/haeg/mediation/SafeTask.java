/*
 * Wraps an action as a callable that always returns null, logging and reporting any Exception or
 * OutOfMemoryError instead of throwing it. releaseResources drops the action, so a later call does
 * nothing.
 */
package p.haeg.mediation;

public class SafeTask implements ReleasableCallable<Object> {
    public Action<Object> task;

    public SafeTask(Action<Object> task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        try {
            // Reading the field once into a local means a release between the null check and the
            // run cannot cause a NullPointerException.
            Action<Object> action = task;
            if (action != null) {
                action.run();
            }
        } catch (Exception | OutOfMemoryError throwable) {
            SdkLogger.logThrowable(throwable);
            CrashReporter.INSTANCE.reportThrowable(
                    throwable,
                    "saved_exception",
                    ErrorType.SDK_EXCEPTION,
                    "exception",
                    null
            );
        }
        return null;
    }

    @Override
    public void releaseResources() {
        task = null;
    }

    public interface Action<T> {
        void run();
    }
}
