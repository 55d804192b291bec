/*
 * Runs a Task as a Callable, logging and reporting any Exception or OutOfMemoryError and returning
 * null in its place. After releaseResources, call returns null without running anything.
 */
package p.haeg.mediation;

public class SafeCallable<T> implements ReleasableCallable<T> {

    public Task<T> task;

    public SafeCallable(Task<T> runnerTask) {
        this.task = runnerTask;
    }

    @Override
    public T call() throws Exception {
        try {
            // Read once, so a releaseResources between the null check and the run cannot lead to a
            // null dereference.
            Task<T> current = task;
            if (current != null) {
                return current.run();
            }
        } catch (Exception | OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }

    @Override
    public void releaseResources() {
        this.task = null;
    }

    public interface Task<T> {
        T run();
    }

}
