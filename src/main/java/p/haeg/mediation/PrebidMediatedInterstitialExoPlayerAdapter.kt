/*
 * Tracks a mediated Prebid interstitial whose VAST video plays in ExoPlayer, taking its reflection
 * cache keys from reflectionIdParams. The companion builds the feature manager with an
 * ExoPlayerAdTracker keyed by the exoPlayer id and owned by Prebid, and construction calls
 * bindAndStart with the loaded ad. On load, the WebView is found and attached to the verification
 * session. On display, the ad object is marked consumed, ON_AD_DISPLAYED is published, and the
 * InterstitialVideo found in the view is published as both player data and the shown dialog. Pause
 * releases the player config; releaseResources unsubscribes the dialog close handler.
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

internal class PrebidMediatedInterstitialExoPlayerAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams,
) : AdBaseController(adNetworkParams, createFeaturesManager(adNetworkParams, reflectionIdParams)), PlayerConfigProvider {

    companion object {
        /**
         * In the companion because it is a superclass constructor argument, called before any
         * instance exists.
         */
        fun createFeaturesManager(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: PrebidMediationRefIdParams,
        ): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PREBID,
                    emptyList(),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.sdkOrigin,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    ExoPlayerAdTracker(
                        PlayerParams(
                            adNetworkParams.mediatorExtraData.sdkOrigin,
                            AdFormat.INTERSTITIAL,
                            ResponseType.VAST,
                            adNetworkParams.scope,
                            reflectionIdParams.exoPlayer,
                            playerConfigOwner = PlayerConfigOwner.PREBID
                        )
                    )
                )
            )
        }

        fun onPlayerReady(
            parent: PrebidMediatedInterstitialExoPlayerAdapter,
            dialog: RefGenericConfigAdNetworksDetails,
            inPlayer: InterstitialVideo?,
        ) {
            // If no video was found, neither event is published; the events go straight to the
            // params' event bus.
            val view = inPlayer ?: return

            parent.adNetworkParams.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, view)
            parent.adNetworkParams.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, view)
        }
    }

    override val dataProvider: PrebidConfigDetails
        get() = prebidPlayerHelper.dataProvider
    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    /**
     * Declared before init, so it is set when bindAndStart runs; the dataProvider getter above
     * reads it only when called.
     */
    private val prebidPlayerHelper = PlayerConfigFactory(adNetworkParams)

    /**
     * Here displayTracker is a DialogCloseHandler, unsubscribed in releaseTracking.
     */
    private val displayTracker = DialogCloseHandler(adNetworkParams)

    init {
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        // adWrapper stays null without in-app bidding, and the adHolder cast must succeed.
        adWrapper = adNetworkParams.inAppBidding?.let {
            PrebidAdInfo(
                inAppBidding = it,
                dataExtractor = adNetworkParams.adHolder as PrebidMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdFormatClass.INTERSTITIAL_VAST
            )
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dataProvider.webView?.let {
            // The session is read once here, so the async callback attaches to the session that
            // was current at load time even if verificationSession changes before the search
            // finishes.
            val session = verificationSession
            AdObjectReader.findCachedAsync(
                reflectionIdParams.webView,
                WebView::class.java,
                adNetworkView,
                it.md,
            ) { view -> session.attachView(view) }
        }
    }

    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase {
        return prebidPlayerHelper.getPlayerConfig(
            adDataType,
            playerConfigOwner
        )
    }

    override fun onAdDisplayed(view: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, view)

        // The class check guards the InterstitialVideo class literal, which cannot be loaded when
        // the Prebid rendering library is missing; a missing adDialog config skips the search.
        if (AppUtils.classExists("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            dataProvider.adDialog?.let { details ->
                AdObjectReader.findCachedAsync(
                    reflectionIdParams.androidDialog,
                    InterstitialVideo::class.java,
                    view,
                    details.vastMD
                ) { video ->
                    onPlayerReady(this, details, video)
                }
            }
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        releaseAdPlayer()
    }

    fun releaseTracking() {
        displayTracker.unsubscribe()
    }

    fun releaseAdPlayer() {
        prebidPlayerHelper.release()
    }

    override fun releaseResources() {
        super.releaseResources()
        releaseTracking()
    }
}
