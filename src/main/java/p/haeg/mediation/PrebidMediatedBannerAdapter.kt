/*
 * Tracks a Prebid banner delivered through mediation, taking the WebView search's cache key from
 * reflectionIdParams. setupAd runs at construction. The ad wrapper takes a PrebidIdResolverNetwork
 * built from the params where the other adapters pass the ad holder. When the ad loads, the
 * WebView is found in the ad view and attached to displayTracker. pauseTracking releases the
 * PlayerConfigFactory that backs getPlayerConfig and dataProvider.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidMediatedBannerAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : BaseFullscreenAdapter(
    adNetworkParams,
    AdFeaturesManager(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
            adUnitId = adNetworkParams.mediatorExtraData.defaultId,
            playerMuter = null,
        )
    ),
    false
), PlayerConfigProvider {

    /**
     * Declared before init, so it exists when setupAd runs.
     */
    private val playerConfigProvider = PlayerConfigFactory(adNetworkParams)

    init {
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlDataEnricher()
        )
    }

    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Without in-app bidding, adWrapper stays null.
        adWrapper = adNetworkParams.inAppBidding?.let { bidding ->
            PrebidAdInfo(
                bidding,
                PrebidIdResolverNetwork(adNetworkParams),
                mediatorExtraData
            )
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        releaseConfig()
    }

    override val dataProvider: PrebidConfigDetails
        get() = playerConfigProvider.dataProvider

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        // Without WebView details in the config, nothing is attached.
        dataProvider.webView?.let {
            DeepSearch.findCachedAsync(
                reflectionIdParams.webView,
                WebView::class.java,
                adNetworkView,
                it.md,
                displayTracker::attachView
            )
        }
    }

    fun releaseConfig() {
        playerConfigProvider.release()
    }
}
