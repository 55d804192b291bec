/*
 * Tracks a Prebid interstitial whose creative is VAST video played through ExoPlayer. The feature
 * manager is built with an ExoPlayerAdTracker as player muter. Construction loads the Prebid
 * interstitial config and calls bindAndStart; bindAdView wraps the ad view in a PrebidAdInfo. When
 * the ad shows, it marks the ad object consumed and publishes the display. It then searches the
 * shown view for the InterstitialVideo dialog to announce player data and the dialog.
 * pauseTracking reloads the cached config, and releaseResources unsubscribes the dialog close
 * handler.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidInterstitialVastAdapter(
    adNetworkParams: AdNetworkParams
) : AdBaseController(
        adNetworkParams,
        buildFeatureManager(adNetworkParams)
    ) {

    private var config: InterstitialJsonConfig? = null
    private val dialogCloseHandler: DialogCloseHandler = DialogCloseHandler(adNetworkParams = adNetworkParams)

    init {
        loadConfig()
        bindAndStart (
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun bindAdView(adView: Any?, adData: AdData?) {
        // The wrapper is built from the bound ad view itself rather than the params' in-app
        // bidding, so it is always set here; the adHolder cast must succeed.
        this.adWrapper = PrebidAdInfo(
            PrebidInAppBidding(adView),
            adNetworkParams.adHolder as PrebidMetaDataExtractor,
            adData,
            AdFormatClass.INTERSTITIAL_VAST
        )
    }

    private fun onVideoReady(dialog: InterstitialVideo?) {
        // A null dialog publishes neither event.
        dialog ?: return
        eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, dialog)
        eventListener.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
    }

    override fun onAdDisplayed(potentialAdView: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, potentialAdView)

        // The class check comes first because referencing InterstitialVideo::class.java when the
        // Prebid rendering library is missing would fail at run time.
        if (AppUtils.classExists("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Without dialogDetails, only ON_AD_DISPLAYED is published.
            config?.dialogDetails?.let {
                DeepSearch.findCachedAsync(
                    AdKey.PREBID_INTERSTITIAL_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    potentialAdView,
                    it.vastMD,
                ) { dialog ->
                    onVideoReady(dialog)
                }
            }
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun pauseVerification() {
        dialogCloseHandler.unsubscribe()
    }

    fun loadConfig() {
        // The cast throws if the registered Prebid interstitial adapter is not an
        // InterstitialJsonConfig.
        config = AdapterManager.getInstance().getAdapter(
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL
        ) as InterstitialJsonConfig
    }

    override fun releaseResources() {
        super.releaseResources()
        pauseVerification()
    }

    companion object {

        /**
         * Lives in the companion because it runs as a superclass constructor argument, before any
         * instance member exists.
         */
        private fun buildFeatureManager(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            val sdk = AdSdk.PREBID
            val adFormat = AdFormat.INTERSTITIAL
            val playerParams = PlayerParams(
                sdk,
                adFormat,
                adDataType = ResponseType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdKey.PREBID_INTERSTITIAL_VAST_EXOPLAYER
            )
            val adTracker = ExoPlayerAdTracker(playerParams = playerParams)

            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = sdk,
                    displayActivityClassNameList = emptyList(),
                    adFormat = adFormat,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = adTracker
                )
            )
        }

    }
}
