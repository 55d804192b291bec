// Stand-in for androidx.core's HandlerCompat (androidx.core is an AAR, so not on this class path).
package androidx.core.os;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class HandlerCompat {
    private HandlerCompat() {
    }

    /**
     * A handler whose messages are asynchronous (not held back by sync barriers); before API 28 a plain handler.
     */
    public static Handler createAsync(Looper looper) {
        return Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(looper) : new Handler(looper);
    }
}
