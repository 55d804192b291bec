/*
 * Extends Handler so that dispatching, handling and enqueueing catch Exception and
 * OutOfMemoryError. Caught errors go to CrashReporter instead of propagating, and a failed send
 * returns false. ExecutionThread.MAIN binds the handler to the main looper; any other value binds
 * it to the calling thread's looper.
 */
package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    public SafeHandler(ExecutionThread executionThread) {
        // For non-MAIN values, Looper.myLooper() is null on a thread without a looper, and
        // construction then throws.
        super(executionThread == ExecutionThread.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            // Handler.dispatchMessage runs a posted Runnable or handleMessage, so errors from
            // posted Runnables are caught here too.
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            // Returns false, as Handler does for a message that was not enqueued.
            return false;
        }
    }
}
