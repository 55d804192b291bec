package p.haeg.mediation

/**
 * Mutes the ExoPlayer found in an ad and reports it as ExoPlayerAdTracker does. The player is
 * searched under the given reflection key, and polled for with the network's ExoPlayer poller
 * settings when a config is given.
 */
open class ExoPlayerAdapter(
    config: ExoPlayerConfig?,
    playerParams: PlayerParams,
    reflectionId: AdObjectType = playerParams.reflectionId
) : PlayerTracker(playerParams), ResourceLoader {

    private val exoPlayerTracker = ExoPlayerAdTracker(
        playerParams.copy(
            reflectionId = reflectionId,
            dynamicPollerParams = config?.exoplayerDynamicPoller?.let {
                PollerConfig(
                    it.initialDelayMS,
                    it.timeoutMS,
                    it.delayMultiplayer,
                    playerParams.coroutineScope,
                    playerParams.playerExtractorDispatcher,
                    playerParams.callbackDispatcher,
                    playerParams.sharedPrefKeyForStats
                )
            } ?: playerParams.dynamicPollerParams
        )
    )

    override fun load(adObject: Any?, playerInfoListener: PlayerInfoListener) {
        exoPlayerTracker.load(adObject, playerInfoListener)
    }

    override fun releaseResources() {
        exoPlayerTracker.releaseResources()
    }
}
