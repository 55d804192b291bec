/*
 * Verifies Prebid banner ads by wiring a banner AdFeaturesManager into AdVerificationBase and
 * delegating player configuration to a PlayerConfigFactory. Construction immediately starts the ad
 * with the loaded ad and mediator data. When the ad view is available, a WebView is located and
 * attached to the viewability tracker. Ad data is read from the wrapper built in prepareAd.
 * Pausing tracking starts the banner helper.
 */
package p.haeg.mediation

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class PrebidBannerNetworkHandler(adNetworkParams: AdNetworkParams) :
    AdVerificationBase(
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

    /**
     * Initialized before the init block, so the helper exists if startAd reaches getPlayerConfig
     * or dataProvider.
     */
    private val bannerHelper = PlayerConfigFactory(adNetworkParams)

    init {
        startAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return bannerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        // Looks for a WebView directly in the view hierarchy first; a view that is not a ViewGroup
        // goes straight to the fallback.
        WebViewFinder.findWebViewIn(view as? ViewGroup)?.let { webView ->
            viewabilityTracker.attachView(webView)
        } ?: run {
            // Fallback: an asynchronous reflective lookup of a WebView inside the Prebid object,
            // using the md from the webView config; the fallback is skipped when no such config
            // exists.
            dataProvider.webView?.let { webViewConfig ->
                AdObjectReader.findCachedAsync(
                    AdKey.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams),
                    webViewConfig.md
                ) { webView ->
                    viewabilityTracker.attachView(webView)
                }
            }
        }
        // The view is returned unchanged; the only effect here is attaching the WebView.
        return view
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        // The wrapper stays null without in-app bidding data, which makes parseAdJson return null.
        // adHolder must be a PrebidMetaDataExtractor or the cast throws.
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
        loadBannerAd()
    }

    /**
     * The data argument is ignored; the JSON comes from the wrapper's callback and is dropped
     * unless it is a JSONObject.
     */
    override fun parseAdJson(data: Any): JSONObject? {
        return adWrapper?.getAdCallback()?.getData() as? JSONObject
    }

    override fun extractAdObject(adView: Any?): Any? = null

    /**
     * A getter, so each read goes to the helper's current provider.
     */
    override val dataProvider get() = bannerHelper.dataProvider

    fun loadBannerAd() {
        bannerHelper.start()
    }
}
