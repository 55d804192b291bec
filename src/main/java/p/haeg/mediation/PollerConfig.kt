/*
 * Holds the settings for a poller: initial delay, maximum duration, delay multiplier, the
 * coroutine scope, dispatchers for polling and callbacks, an optional stats key for shared
 * preferences, and a description. Only the scope has no default.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PollerConfig(
    val initialDelayMS: Long = 0L,
    val maxDurationMS: Long = 150L,
    val delayMultiplier: Int = 3,
    val coroutineScope: CoroutineScope,
    val pollerDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val sharedPrefKeyForStats: String? = null,
    private val description: String? = null,
) {

    /**
     * For callers that pass every value except the dispatchers; both dispatchers are set to
     * Dispatchers.Default, the same as the primary defaults.
     */
    constructor(
        initialDelayMS: Long,
        maxDurationMS: Long,
        delayMultiplayer: Int,
        coroutineScope: CoroutineScope,
        sharedPrefKeyForStats: String?,
        description: String?,
    ) : this(
        initialDelayMS,
        maxDurationMS,
        delayMultiplayer,
        coroutineScope,
        Dispatchers.Default,
        Dispatchers.Default,
        sharedPrefKeyForStats,
        description,
    )
}
