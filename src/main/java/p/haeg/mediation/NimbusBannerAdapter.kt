/*
 * Adapts Nimbus banner ads onto the fullscreen adapter base, using a feature manager built for
 * Nimbus banners. Construction sets up the loaded ad with a file-URL data enricher and then
 * fetches the GAM banner config. When an ad loads, that config's web-view details drive an async
 * search for the MRAID WebView, and the view found is attached to the display tracker. onReset
 * fetches the GAM config again.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(
        adNetworkParams,
        AdFeaturesManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.NIMBUS,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.defaultId,
                null
            )
        ),
        false
    ) {

    private var gamConfig: GamBannerConfig? = null

    init {
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlDataEnricher()
        )
        // This runs after gamConfig's null initializer above, because Kotlin runs property
        // initializers and init blocks in declaration order, so the fetched config is what
        // remains.
        loadGamConfig()
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        // adWrapper stays null when there is no in-app bidding data; otherwise adHolder must be a
        // NimbusDataExtractor or the cast throws.
        adWrapper = adNetworkParams.inAppBidding?.let { bidData ->
            InAppBiddingAdapter(
                bidData,
                adNetworkParams.adHolder as NimbusDataExtractor,
                mediatorExtraData
            )
        }
    }

    fun onReset() {
        loadGamConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        gamConfig?.webViewDetails?.let {
            DeepSearch.findCachedAsync(AdObjectType.NIMBUS_MRAID_BANNER_WV, WebView::class.java, adNetworkView, it.md) {
                displayTracker.attachView(it)
            }
        }
    }

    fun loadGamConfig() {
        // The registry must return a GamBannerConfig for the GAM banner format; a null or
        // differently typed result throws at this cast.
        gamConfig = AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig
    }
}
