/*
 * Runs a wrapped task once. Exceptions and OutOfMemoryError, except IllegalStateException, are
 * reported to CrashReporter, and the task's throwables are never rethrown.
 */
package p.haeg.mediation;

public class RunnableWrapper implements Runnable {

    public Runnable runnable;

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Exception | OutOfMemoryError e) {
            if (!(e instanceof IllegalStateException)) {
                CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            }
        } catch (Throwable ignored) {
            // any other throwable from the wrapped task is swallowed
        } finally {
            // The task is dropped after one run. A second run throws NullPointerException, which
            // the first catch then reports.
            runnable = null;
        }
    }
}
