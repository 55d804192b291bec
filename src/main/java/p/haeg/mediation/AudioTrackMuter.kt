/*
 * Mutes an AudioTrack located inside an ad's view object. load starts a DynamicPoller whose
 * content step looks up the track and whose callback sets its volume to zero. Poll timing comes
 * from playerConfig, while the scope and dispatchers come from PlayerParams. The poller handle is
 * the only mutable state, and releaseResources cancels and clears it.
 */
package p.haeg.mediation

import android.media.AudioTrack
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

open class AudioTrackMuter(
    private val playerParams: PlayerParams,
) : AudioPlayerBase(playerParams),
    ResourceLoader {

    private var audioTrackTask: DynamicPoller<AudioTrack>? = null

    override fun load(completionValue: Any?, callback: PlayerInfoListener) {
        // A null completion value starts no poller.
        completionValue?.let { startVolumeMute(it) }
    }

    private fun startVolumeMute(viewObject: Any) {
        // Nothing is polled when AdMuter disallows muting or the configured audio-track limit is
        // negative, e.g. -1.
        if (shouldSkipMute()) return
        checkPlayerState(viewObject)

        // Each call overwrites audioTrackTask, so releaseResources cancels only the latest poller;
        // the timeout is configured in seconds and converted, e.g. 5 becomes 5000 ms.
        audioTrackTask = DynamicPoller.create(
            dynamicPollerParams = PollerConfig(
                initialDelayMS = playerConfig().getAudioTrackInitialDelay(),
                maxDurationMS = TimeUnit.SECONDS.toMillis(playerConfig().getAudioTrackTimeout()),
                delayMultiplier = playerConfig().getAudioTrackDelayMultiplayer(),
                coroutineScope = playerParams.coroutineScope,
                pollerDispatcher = playerParams.playerExtractorDispatcher,
                callbackDispatcher = playerParams.callbackDispatcher,
                sharedPrefKeyForStats = playerParams.sharedPrefKeyForStats
            ),
            content = { findAudioTrack(viewObject) },
            callback = { handleAudioTrack(it) }
        )
    }

    private fun shouldSkipMute(): Boolean {
        return if (!AdMuter.isMutingAllowed) true
        else playerConfig().getAudioTrackMD() < 0
    }

    private fun checkPlayerState(viewObject: Any) {
        if (playerParams.reflectionId == AdObjectType.ADCOLONY_BANNER_WEBVIEW) {
            // no extra handling for this type
        }
    }

    private fun findAudioTrack(viewObject: Any): AudioTrack? {
        // Only APPLOVIN_REWARDED_JSON_AUDIO_TRACK uses the synchronous lookup, and every other
        // type goes through the async one.
        return if (playerParams.reflectionId == AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK) {
            DeepSearch.findCached(
                playerParams.reflectionId,
                AudioTrack::class.java,
                viewObject,
                playerConfig().getAudioTrackMD()
            )
        } else {
            // The future carries the async callback's result back into this blocking content step.
            val found = CompletableFuture<AudioTrack?>()
            DeepSearch.findCachedAsync(
                playerParams.reflectionId,
                AudioTrack::class.java,
                viewObject,
                playerConfig().getAudioTrackMD()
            ) { found.complete(it) }
            try {
                // Waits at most getDeepSearch() milliseconds; a timeout, interruption or failure
                // makes this lookup return null.
                found.get(playerConfig().getDeepSearch(), TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                null
            }

        }
    }

    private fun handleAudioTrack(audioTrack: AudioTrack?) {
        checkTrackNotNull(audioTrack)
        // A null track is left alone, and volume 0f silences a found one.
        audioTrack?.setVolumeSafely(0f)
    }


    private fun <T> checkTrackNotNull(track: T) {
        track?.let {

        }
    }

    private fun AudioTrack.setVolumeSafely(volume: Float) {
        // Any Throwable from setVolume is logged instead of reaching the poller callback.
        try {
            setVolume(volume)
        } catch (e: Throwable) {
            SdkLogger.logThrowable(e)
        }
    }

    override fun releaseResources() {
        // Nulling after cancel makes a second release a no-op.
        audioTrackTask?.cancelPolling()
        audioTrackTask = null
    }
}
