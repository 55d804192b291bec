/*
 * Controls a Prebid banner ad. The companion builds the feature parameters with an
 * ExoPlayerAdTracker muter, and init binds the loaded ad at once. bindAdView wraps the view and
 * the holder's metadata extractor into a PrebidAdInfo. Player data readiness is published on the
 * first display only. releaseResources drops the ExoPlayerBlocker and clears that flag, so a later
 * display publishes again.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Feature parameters are built in the companion because a superclass constructor argument cannot
 * use instance members.
 */
internal class PrebidBannerNetwork(adNetworkParams: AdNetworkParams) : AdBaseController(adNetworkParams, AdFeaturesManager(createFeaturesParams(adNetworkParams))) {
    private val initialized = AtomicBoolean(false)
    /**
     * This initializer runs after the superclass constructor, so eventListener is available, and
     * before the init block below.
     */
    private var bidHelper: ExoPlayerBlocker? =
        ExoPlayerBlocker(
            eventListener,
            PlayerParams(
                AdSdk.PREBID,
                AdFormat.BANNER,
                ResponseType.VAST,
                adNetworkParams.scope,
                AdObjectType.UNCACHEABLE
            )
        )

    companion object {
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams) =
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                playerMuter = ExoPlayerAdTracker(
                    PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.BANNER,
                        ResponseType.VAST,
                        adNetworkParams.scope,
                        AdObjectType.UNCACHEABLE
                    )
                )
            )
    }

    init {
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        val inAppBiddingAdCell = PrebidInAppBidding(adView)
        // The cast throws if the holder is not a PrebidMetaDataExtractor.
        val amazonMetaDataExtractor = adNetworkParams.adHolder as PrebidMetaDataExtractor
        adWrapper = PrebidAdInfo(inAppBiddingAdCell, amazonMetaDataExtractor, mediatorExtraData, AdFormatClass.NATIVE_BANNER_AD)
    }

    override fun onAdDisplayed(view: Any?) {
        // After the first display, further calls return until releaseResources resets the flag.
        if (initialized.get()) {
            return
        }

        initialized.set(true)
        adNetworkParams.eventBus.publish(AdEventType.ON_AD_PLAYER_DATA_READY, view)
    }

    override fun releaseResources() {
        super.releaseResources()
        bidHelper?.releaseResources()
        bidHelper = null
        initialized.set(false)
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }
}
