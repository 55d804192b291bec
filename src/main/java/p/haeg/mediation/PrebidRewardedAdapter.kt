/*
 * Tracks a Prebid rewarded VAST ad: construction builds the features manager with an
 * ExoPlayerAdTracker as player muter, then binds and starts tracking the loaded ad. On load, it
 * searches the ad view for a WebView to attach to the verification session. On display, it
 * publishes the display event and looks for the interstitial video, then publishes player-data and
 * dialog events. Player config and the data provider both come from one PlayerConfigFactory, which
 * pauseTracking releases.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo
import p.haeg.mediation.AdEvent.ON_AD_DIALOG_DISPLAYED
import p.haeg.mediation.AdEvent.ON_AD_DISPLAYED
import p.haeg.mediation.AdEvent.ON_AD_PLAYER_DATA_READY

class PrebidRewardedAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams,
) : AdBaseController(adNetworkParams, AdFeaturesManager(createFeaturesParams(adNetworkParams, reflectionIdParams))),
    PlayerConfigProvider {

    /**
     * Declared before the init block, so it is already set when bindAndStart runs and anything
     * reading dataProvider finds it.
     */
    private val playerConfigRepository = PlayerConfigFactory(adNetworkParams)

    override fun getPlayerConfig(adDataType: ResponseType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return playerConfigRepository.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdDisplayed(adObject: Any?) {
        // Passes the mediator's own ad object, not the displayed object given to this method.
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventListener.publish(ON_AD_DISPLAYED, adObject)
        // The class check guards the InterstitialVideo::class.java reference, which would fail if
        // the Prebid rendering classes are not on the classpath; nothing is searched when the
        // config has no adDialog entry.
        if (AppUtils.classExists("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            dataProvider.adDialog?.let { adDialogData ->
                DeepSearch.findCachedAsync(
                    reflectionIdParams.androidDialog,
                    InterstitialVideo::class.java,
                    adObject,
                    adDialogData.md,
                ) { onPlayerDataReady(adDialogData, it) }
            }
        }
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        // adWrapper becomes null when no in-app bidding data was supplied.
        adWrapper = adNetworkParams.inAppBidding?.let { inAppBiddingData ->
            PrebidAdInfo(inAppBiddingData, AdViewBinder(adNetworkParams), mediatorExtraData, AdFormatClass.REWARDED_AD_VAST)
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        releaseSession()
    }

    override val dataProvider: PrebidConfigDetails get() {
        return playerConfigRepository.dataProvider
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * super runs first; the WebView lookup is skipped when the config has no webView entry, and
     * any result found goes to the verification session.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dataProvider.webView?.let { webViewModuleData ->
            DeepSearch.findCachedAsync(
                reflectionIdParams.webView,
                WebView::class.java,
                adNetworkView,
                webViewModuleData.md,
            ) { verificationSession.attachView(it) }
        }
    }

    private fun onPlayerDataReady(adDialogData: RefGenericConfigAdNetworksDetails, videoObject: Any?) {
        // A null search result publishes nothing; otherwise both events carry the same object,
        // with player data published before the dialog event.
        if (videoObject == null) return
        eventListener.publish(ON_AD_PLAYER_DATA_READY, videoObject)
        eventListener.publish(ON_AD_DIALOG_DISPLAYED, videoObject)
    }

    private fun releaseSession() {
        playerConfigRepository.release()
    }

    companion object {
        /**
         * A companion function because it runs as a constructor argument, before the instance
         * exists; adSdk is PREBID, while the mediation SDK and the player's SDK come from the
         * mediator's origin.
         */
        private fun createFeaturesParams(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: PrebidMediationRefIdParams,
        ): FeaturesParams {
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = ExoPlayerAdTracker(
                    PlayerParams(
                        adSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                        adFormat = AdFormat.REWARDED,
                        adDataType = ResponseType.VAST,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = reflectionIdParams.exoPlayer,
                        playerConfigOwner = PlayerConfigOwner.PREBID,
                    ),
                ),
            )
        }
    }

    init {
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }
}
