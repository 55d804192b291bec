package p.haeg.mediation

import kotlinx.coroutines.Job

/**
 * The WebView searches an adapter starts on display; clear() cancels the ones still running when
 * the adapter is released.
 */
class Disposables {
    private val jobs = mutableListOf<Job>()

    fun add(script: AdWebViewScript) {
        synchronized(jobs) {
            jobs.removeAll { it.isCompleted }
            jobs.add(script.start(this))
        }
    }

    fun reportReflectionFailure(adObject: Any?, md: Int, adNetworkClass: Class<*>, functionName: String, elapsedMillis: Long) {
        SdkLogger.logConfig(
            "no WebView found in ${adObject?.javaClass?.name} (depth $md) for ${adNetworkClass.simpleName}.$functionName after $elapsedMillis ms"
        )
    }

    fun clear() {
        synchronized(jobs) {
            jobs.forEach { it.cancel() }
            jobs.clear()
        }
    }
}
