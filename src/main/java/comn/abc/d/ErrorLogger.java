package comn.abc.d;

import android.util.Log;

/**
 * Logs a caught exception after a message that says where it happened.
 */
public class ErrorLogger {
    private static final String TAG = "TrackManager";

    public static void log(Throwable e, StringBuilder message) {
        Log.e(TAG, message.append(e).toString(), e);
    }
}
