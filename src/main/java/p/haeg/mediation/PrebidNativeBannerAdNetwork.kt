/*
 * Controls a Prebid native banner. The controller is built with Prebid banner feature settings and
 * binds and starts itself during construction, using the params' loaded ad. Player config and data
 * provider come from a PlayerConfigFactory delegate, which is released whenever tracking pauses.
 * When the ad loads, the Prebid object is resolved from the params. If a WebView config exists, a
 * cached async deep search then finds the WebView and attaches it to the verification session.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidNativeBannerAdNetwork(adNetworkParams: AdNetworkParams) :
    AdBaseController(
        adNetworkParams,
        AdFeaturesManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.defaultId,
                null
            )
        )
    ), PlayerConfigProvider {

    private val delegate = PlayerConfigFactory(adNetworkParams)

    init {
        // Runs after delegate is assigned, because property initializers and init blocks run in
        // source order.
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: ResponseType, playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdDisplayed(adView: Any?) {
        // do nothing
    }

    override fun bindAdView(adNetworkView: Any?, mediatorExtraData: AdData?) {
        // Without in-app bidding data the wrapper is set to null; the holder cast throws if the
        // holder is not a PrebidMetaDataExtractor.
        adWrapper = adNetworkParams.inAppBidding?.let {
            PrebidAdInfo(
                it,
                adNetworkParams.adHolder as PrebidMetaDataExtractor,
                mediatorExtraData,
                AdFormatClass.NATIVE_BANNER_AD
            )
        }
    }


    override fun pauseTracking() {
        super.pauseTracking()
        resetDelegate()
    }

    override val dataProvider: PrebidConfigDetails get() {
        return delegate.dataProvider
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        val resolvedAdView = PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams)
        super.onAdLoaded(resolvedAdView)
        val details = dataProvider.webView
        // Without a WebView config no search runs, and the session gets no view from this path.
        if (details !== null) {
            DeepSearch.findCachedAsync(
                AdKey.PREBID_GAM_BANNER_VAST_WEBVIEW,
                WebView::class.java,
                resolvedAdView,
                details.md,
            ) {
                // The search may deliver null, and that null is passed to attachView as it is.
                verificationSession.attachView((it as WebView?))
            }
        }
    }

    private fun resetDelegate() {
        delegate.release()
    }
}
