/*
 * Tracks a Prebid banner that Google Ad Manager renders as MRAID, with the banner format and no
 * display-activity names. setupAd runs during construction. When the ad loads, the creative's
 * WebView is found in the ad view and attached to displayTracker. pauseTracking releases the
 * shared PlayerConfigFactory behind getPlayerConfig and dataProvider.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidGamMraidBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseFullscreenAdapter(
    adNetworkParams, AdFeaturesManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.sdkOrigin,
            adNetworkParams.mediatorExtraData.defaultId,
            null
        )
    ),
    false
), PlayerConfigProvider {

    private val bannerHelper = PlayerConfigFactory(adNetworkParams)

    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return bannerHelper.getPlayerConfig(adDataType, playerConfigOwner);
    }

    init {
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    /**
     * When PrebidInAppBiddingBannerFactory builds this adapter, adHolder is the BidderAdView that
     * loaded the bid, and the cast requires it to be a PrebidMetaDataExtractor; without in-app
     * bidding, adWrapper stays null.
     */
    override fun prepareAd(adObject: Any?, info: AdInfo2?) {
        adWrapper =
            adNetworkParams.inAppBidding?.let { bidding ->
                PrebidAdInfo(bidding, adNetworkParams.adHolder as PrebidMetaDataExtractor, info)
            }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        releaseHelper()
    }

    override val dataProvider: PrebidConfigDetails get() {
        return bannerHelper.dataProvider
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // The search runs only when the config has WebView details, and it passes the details' md
        // along with the GAM banner MRAID cache key.
        dataProvider.webView?.let { ref ->
            AdObjectReader.findCachedAsync(
                AdObjectType.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adView,
                ref.md
            ) { webView ->
                displayTracker.attachView(webView)
            }
        }
    }

    fun releaseHelper() {
        bannerHelper.release()
    }
}
