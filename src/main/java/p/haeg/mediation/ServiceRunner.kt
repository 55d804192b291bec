/*
 * Runs one repeating config sync loop: each enabled fetcher downloads in parallel, the callback
 * gets the result on its own dispatcher, then the loop waits for the shortest positive expiry and
 * repeats. The running job lives in synchronizerJob, and startSynchronizer cancels any earlier
 * loop before launching a new one.
 */
package p.haeg.mediation

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object ServiceRunner {

/**
 * Failure path: logs the throwable and reports FAILURE_AND_STOP; it passes no fetchers, so no
 * callbacks are cleared here.
 */
private fun createExceptionHandler(
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ConfigCallback
): CoroutineExceptionHandler {
    return object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            SdkLogger.logThrowable(exception)
            notifyResult(callbackCoroutineDispatcher, ahCallback, ResultCode.FAILURE_AND_STOP)
        }
    }
}

lateinit var synchronizerJob: Job

fun cancelSynchronizer() {
    // Guards against calling cancel before any synchronizer was ever started.
    if (::synchronizerJob.isInitialized) {
        synchronizerJob.cancel()
    }
}

fun startSynchronizer(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ConfigCallback,
    vararg ahServices: ConfigFetcher
) {
    // Cancelling first ensures only the newest loop keeps running.
    cancelSynchronizer()

    // Downloads all enabled services, then repeats at the shortest configured timeout
    synchronizerJob =
        CoroutineHolder.defaultScope.launch(
            context = serviceCoroutineDispatcher
                    + createExceptionHandler(callbackCoroutineDispatcher, ahCallback),
            block = {
                var result = ResultCode.SUCCESS
                if (!isActive) return@launch
                downloadAll(this, ahServices, ahCallback).awaitAll()
                while (true) {
                    // The first pass reports SUCCESS; every later pass reports SUCCESS_PERIODIC.
                    notifyResult(
                        callbackCoroutineDispatcher,
                        ahCallback,
                        result,
                        *ahServices
                    )
                    // If no fetcher has a positive expiry this is delay(0), which returns at once.
                    delay(findMinTimeout(ahServices))
                    result = ResultCode.SUCCESS_PERIODIC
                    if (!isActive) return@launch
                    downloadAll(this, ahServices, ahCallback).awaitAll()
                }
            })
}

fun notifyResult(
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ConfigCallback,
    result: ResultCode,
    vararg ahServices: ConfigFetcher
) {
    // Callbacks are cleared on every passed fetcher before the result is posted.
    ahServices.forEach { it.clearCallback() }
    CoroutineHolder.defaultScope.launch(callbackCoroutineDispatcher) {
        ahCallback.onResult(result)
    }
}

// Shortest positive timeout among the services, or 0 if none has one
private fun findMinTimeout(configServiceList: Array<out ConfigFetcher>): Long {
    // Example: expiry times 0, 300000 and 60000 give 60000; if all are zero or negative the result
    // is 0.
    return configServiceList.filter { it.getExpiryTime() > 0 }.minOfOrNull { it.getExpiryTime() } ?: 0L
}

private suspend fun downloadAll(
    scope: CoroutineScope,
    configServiceList: Array<out ConfigFetcher>,
    ahCallback: ConfigCallback
): List<Deferred<Unit>> {
    val asyncs = mutableListOf<Deferred<Unit>>()
    configServiceList.forEach {
        if (it.isEnabled()) {
            // add on a mutable list returns true, so markStarted runs for each enabled fetcher
            // once its async is created.
            if (asyncs.add(
                    scope.async {
                        val result = it.fetch(ahCallback)
                        // Throwing fails this async, which cancels the sibling downloads and the
                        // synchronizer coroutine.
                        if (result == ResultCode.FAILURE_AND_STOP) {
                            throw Exception("Was not able to download ${it.javaClass.simpleName} correctly")
                        }
                    }
                )
            ) {
                it.markStarted()
            }
        }
    }
    return asyncs
}
}
