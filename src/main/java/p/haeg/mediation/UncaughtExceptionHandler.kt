package p.haeg.mediation

/**
 * The process's default handler while the SDK runs: the error goes to the callback first, wrapped
 * once (the crash reporter reads the frames of the wrapper's cause), then to the handler that was
 * installed before.
 */
class UncaughtExceptionHandler(private val callback: ErrorCallback) : Thread.UncaughtExceptionHandler {

    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            callback.onError(Exception(throwable))
        } finally {
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    interface ErrorCallback {
        fun onComplete()
        fun onError(exception: Throwable)
    }
}
