package p.haeg.mediation

import android.view.View
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Checks a banner of AdMob or GAM: when the banner view has loaded, the creative's WebView in it goes to the display
 * tracker. The banner is wrapped with that network's banner config.
 */
class AdMobBannerAdapter @JvmOverloads constructor(
    params: AdNetworkParams,
    private val adSdk: AdSdk = AdSdk.ADMOB
) : BaseFullscreenAdapter(
    params,
    AdFeaturesManager(
        FeaturesParams(
            params.eventBus,
            params.scope,
            adSdk,
            emptyList(),
            AdFormat.BANNER,
            params.mediatorExtraData.sdkOrigin,
            params.mediatorExtraData.defaultId,
            null
        )
    ),
    false
) {

    init {
        setupAd(params.loadedAd, params.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun prepareAd(ad: Any?, adData: AdInfo2?) {
        val config = AdapterManager.getInstance().getAdapter(adSdk, AdFormat.BANNER) as CidResolvingConfigBase
        val sdk = adSdk
        adWrapper = object : GamBannerWrapper(ad, adData, config) {
            override fun getAdSdk(): AdSdk = sdk
        }
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        (eventAdObject as? View)?.let { WebViewFinder.findWebViewIn(it) }?.let { displayTracker.attachView(it) }
    }
}
