package p.haeg.mediation

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Sends a loader's request through the RequestManager and suspends until its callback hears the
 * first outcome, which is then handed to onResult.
 */
object EndPointExecutor {

    suspend fun <T> execute(loader: AdLoader<T>, onResult: ((RetryResult, String?, Any?) -> Unit)? = null) {
        val (status, raw, data) = suspendCancellableCoroutine { continuation ->
            // A queued request can be answered again on a later resend; only the first answer
            // resumes.
            val answered = AtomicBoolean(false)
            val callback = ResultCallback<T> { result, text, response ->
                if (answered.compareAndSet(false, true)) {
                    continuation.resume(Triple(result, text, response))
                }
            }
            if (loader is BaseConfigLoader<T>) {
                loader.updateCallback(callback)
            } else {
                loader.callback = callback
            }
            RequestManager.getInstance().execute(loader)
        }
        onResult?.invoke(status, raw, data)
    }
}
