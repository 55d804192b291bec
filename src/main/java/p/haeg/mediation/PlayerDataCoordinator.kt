/*
 * Calls blockFunction with the player data when a block event arrives alongside it. Two event-bus
 * listeners write into state flows: one for player-data-ready and one for ad-blocked. A zip of the
 * two flows, running in the player's coroutine scope, pairs their emissions in order. Construction
 * subscribes and starts collecting. dispose must be called to stop the job and drop the
 * subscriptions.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.zip

class PlayerDataCoordinator(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {

    private var collectJob: Job? = null
    private val listeners = mutableListOf<EventBusParams<*>>()
    /**
     * Both flows start at null, so zip's first pair is (null, null) and triggers nothing.
     */
    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        registerListeners()
        startCollecting()
    }

    private fun registerListeners() {
        listeners.add(
            EventBusParams<Any?>(
                AdEvent.ON_AD_PLAYER_DATA_READY,
                ::onPlayerDataReady
            )
        )
        listeners.add(EventBusParams<Array<AdBlockReason>>(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
        eventBus.subscribeAll(listeners)
    }

    private fun onPlayerDataReady(playerData: Any?) {
        playerDataFlow.value = playerData
    }

    private fun onAdBlocked(blockReasons: Array<AdBlockReason>) {
        blockReasonsFlow.value = blockReasons
    }

    private fun startCollecting() {
        // zip pairs the n-th value of each flow; StateFlow keeps only the latest value, so values
        // set between collections are dropped.
        collectJob = playerDataFlow.zip(blockReasonsFlow) { playerData, blockReasons ->
            if (blockReasons != null && blockReasons.isNotEmpty()) {
                blockFunction(playerData)
            }
            blockReasons
        }.launchIn(playerParams.coroutineScope)
    }

    fun dispose() {
        // Cancelled before unsubscribing so no queued pair calls blockFunction during teardown.
        collectJob?.cancel()
        collectJob = null
        eventBus.unsubscribeAll(listeners)
        listeners.clear()
    }
}
