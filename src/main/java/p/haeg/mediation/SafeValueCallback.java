/*
 * Wraps an Android ValueCallback so that only the first value is forwarded, and any Exception or
 * OutOfMemoryError thrown by the wrapped callback is logged instead of propagated.
 */
package p.haeg.mediation;

import android.webkit.ValueCallback;

public class SafeValueCallback<T> implements ValueCallback<T> {

    public ValueCallback<T> callback;

    public SafeValueCallback(ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        try {
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        } catch (Exception e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);

        } catch (OutOfMemoryError e) {
            SdkLogger.logThrowable(e);
        } finally {
            // Clearing in finally makes later calls no-ops and releases the wrapped callback even
            // if it threw.
            callback = null;
        }
    }
}
