/*
 * Calls a supplier on a coroutine until it returns non-null or maxDurationMS passes, then hands
 * the result, or null, to a callback on the callback dispatcher. start launches a single job that
 * takes its first delay from stats stored under a key built from sharedPrefKeyForStats, polls with
 * a growing delay, and after the callback adds the measured duration to those stats and saves them
 * as JSON. attempts, currentDelay and pollerData belong to the instance and start does not reset
 * them, so a second start on one instance continues from the previous values.
 */
package p.haeg.mediation

import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Polls content dynamically with adaptive delay logic.
 * Automatically collects poll duration stats if a SharedPrefKey is provided.
 */
internal class DynamicPoller<T>(
    private val params: PollerConfig,
) {

    private var attempts = 0
    private var pollerData: DynamicPollerStats? = null
    /**
     * Fallback first delay when no stats exist; replaced in start and grown while polling.
     */
    private var currentDelay = params.initialDelayMS
    private var cacheKey: String? = null
    private var pollingJob: Job? = null

    /**
     * Without sharedPrefKeyForStats, cacheKey stays null and no stats are read or written.
     */
    init {
        params.sharedPrefKeyForStats?.let {
            cacheKey = "dynamic_poller_durations_$it"
        }
    }

    companion object {
        fun <T : Any> create(
            dynamicPollerParams: PollerConfig,
            content: () -> T?,
            callback: ((T?) -> Unit)
        ): DynamicPoller<T> {
            return DynamicPoller<T>(dynamicPollerParams).start(content, callback)
        }
    }

    fun start(
        content: () -> T?,
        callback: ((T?) -> Unit),
    ): DynamicPoller<T> = apply {
        pollingJob = params.coroutineScope.launch(params.pollerDispatcher) {
            // The stored average is capped below the timeout, so the first call still runs; e.g.
            // maxDurationMS 3000 and a stored 5000 give a first delay of 2900.
            currentDelay = loadDuration().coerceAtMost(params.maxDurationMS - 100)


            val (content, pollingDuration) = measureDuration(content)

            withContext(params.callbackDispatcher) {
                onResult(content, pollingDuration)
                callback.invoke(content)
            }

            // Runs back on pollerDispatcher, after the callback has returned.
            persistDuration(pollingDuration)
        }
    }

    fun cancelPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun persistDuration(pollingDuration: Long?) {
        // Timeouts and cancellations are measured as -1, so only successful durations enter the
        // stats.
        if (pollingDuration == null || pollingDuration < 0 || cacheKey.isNullOrBlank()) return
        // loadDuration has set pollerData whenever cacheKey is non-blank, either from storage or
        // as a fresh object.
        pollerData?.apply {
            addDuration(pollingDuration)
            val updatedJson = Gson().toJson(this)
            LocalStorage.getInstance().putString(cacheKey!!, updatedJson)
        }
    }

    private fun onResult(content: T?, pollingDuration: Long?) {
        content?.apply {

        }
    }

    /**
     * Reads the stored JSON and asks it for an average, passing currentDelay; when nothing is
     * stored it creates empty stats so persistDuration has something to add to.
     */
    private fun loadDuration(): Long {
        if (cacheKey.isNullOrBlank()) return currentDelay

        pollerData = LocalStorage.getInstance().getString(cacheKey!!, null)?.let {
            Gson().fromJson(it, DynamicPollerStats::class.java)
        }

        return pollerData?.averageDuration(currentDelay) ?: run {
            pollerData = DynamicPollerStats()
            currentDelay
        }
    }


    private suspend fun pollUntilValid(content: () -> T?): T? {
        // The timeout covers the first delay as well; when it expires the result is null.
        return withTimeoutOrNull(params.maxDurationMS) {
            if (!isActive) return@withTimeoutOrNull null
            delay(currentDelay)
            var result = content()
            while (result == null) {
                currentDelay = computeNextDelay(currentDelay, params.delayMultiplier)
                if (!isActive) return@withTimeoutOrNull null
                delay(currentDelay)
                result = content()
            }
            result
        }
    }

    private suspend fun measureDuration(content: () -> T?): Pair<T?, Long?> {
        val startTime = System.currentTimeMillis()
        val result = pollUntilValid(content)
        val duration = System.currentTimeMillis() - startTime
        val safeDuration = if (result == null) -1L else duration
        return Pair(result, safeDuration)
    }

    /**
     * attempts counts null results for the whole instance, and the delay doubles only on every
     * delayMultiplier-th one: with multiplier 2 and 100 ms, the delays are 100, 200, 200, 400. A
     * zero delay becomes the attempt count instead, so 2, then 4.
     */
    private fun computeNextDelay(currentDelay: Long, delayMultiplier: Int): Long {
        attempts++
        var newDelay = currentDelay
        if (attempts % delayMultiplier == 0) {
            newDelay = if (newDelay == 0L) attempts.toLong() else newDelay * 2
        }
        return newDelay
    }
}
