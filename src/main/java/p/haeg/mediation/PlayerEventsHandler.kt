/*
 * Registers two event-bus handlers, one for player data and one for the ad payload, and sends a
 * single ad report once a payload and unmuted player info are both present. Player data goes to
 * playerMuter, which calls back with player info. The duration is always published, but only info
 * whose playback starts unmuted reaches the combined flow. The report task runs on the IO
 * dispatcher, and releaseResources stops collection, releases the loader and drops the handler
 * registrations.
 */
package p.haeg.mediation

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

internal class PlayerEventsHandler(
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val playerMuter: ResourceLoader?
) : ResourceReleasable, EventsDataProvider {

    override val eventsData = mutableListOf<EventBusParams<*>>()

    private val paramsFlow = MutableStateFlow<AdPayload?>(null)
    private val playerInfoFlow = MutableStateFlow<PlayerInfo?>(null)

    private var collectJob: Job? = null

    private fun startCollecting() {
        // combine pairs the latest value of each flow, so a report goes out once both a payload
        // and player info are present, whichever came first.
        collectJob?.cancel()
        // Any earlier collector is cancelled first, so repeated unmuted player info leaves only
        // one collector feeding reports.
        collectJob = paramsFlow.combine(playerInfoFlow) { params, playerInfo ->
            if (params != null && playerInfo != null) {
                playerInfo.videoUrl?.let {
                    if (it.isNonFileUrl()) {
                        params.setVideoUrl(it)
                    }
                }
                withContext(Dispatchers.IO) {
                    EndPointExecutor.execute(AdReportTask(params))
                    cancel()
                }
                playerInfo
            } else null
        }.launchIn(coroutineScope)
    }

    private fun onPlayerDataReady(player: Any?) {
        playerMuter?.load(player, object : PlayerInfoListener {
            override fun onPlayerInfo(playerInfo: PlayerInfo) {
                eventBus.publish(AdEvent.ON_PLAYER_DURATION_READY, playerInfo.duration)
                // A muted start stops here, after the duration is published, so no collector
                // starts and no report is sent for it.
                if (playerInfo.initialPlaybackState == MuteState.UnMuted) {
                    startCollecting()
                    playerInfoFlow.value = playerInfo
                }
            }
        })
    }

    private fun onParamsReady(params: AdPayload?) {
        paramsFlow.value = params
    }

    override fun fillEventsData() {
        eventsData.add(EventBusParams(AdEvent.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        eventsData.add(EventBusParams(AdEvent.ON_PARAMS_READY, ::onParamsReady))
    }


    fun resolveMuter(): ResourceReleasable? {
        // Returns this handler as the releasable only when the SDK is not idle and a loader
        // exists. Otherwise it returns null.
        if (SdkManager.isIdle()) {
            return null
        }
        return if (playerMuter != null) this else null
    }

    override fun releaseResources() {
        collectJob?.cancel()
        collectJob = null
        playerMuter?.releaseResources()
        eventsData.clear()
    }

    private fun String.isNonFileUrl(): Boolean {
        val uri = Uri.parse(this)
        // If the URI or its scheme is null, the result is false, so such URLs count as file URLs.
        return uri?.scheme?.let { it != "file" } ?: false
    }

    fun getEventBus() = eventBus
}
