package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * InMobi's verifiers (interstitial, banner, rewarded): the format's config is read before setupAd and again on each
 * reset, the creative WebView is searched in the ad at the config's WebView depth ("wv") under [webViewKey] and
 * watched by the display tracker, and [wrap] makes the format's wrapper from the ad and its config.
 */
abstract class InMobiWebViewVerifier(
    params: AdNetworkParams,
    private val adFormat: AdFormat,
    private val configType: Class<out InMobiFormatConfig>,
    private val webViewKey: AdObjectType,
) : BaseFullscreenAdapter(params, createFeatures(params, adFormat), false) {

    private var config: InMobiFormatConfig? = null

    init {
        loadConfig()
        setupAd(params.loadedAd, params.mediatorExtraData, null, null)
    }

    /** The format's wrapper; [config] is of the verifier's config type. */
    protected abstract fun wrap(ad: Any, adInfo: AdInfo2, config: InMobiFormatConfig): AdWrapper

    override fun prepareAd(ad: Any?, adInfo: AdInfo2?) {
        ad ?: return
        adInfo ?: return
        config?.let { adWrapper = wrap(ad, adInfo, it) }
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        DeepSearch.findCachedAsync(
            webViewKey,
            WebView::class.java,
            eventAdObject,
            config?.genericConfig?.md
        ) { displayTracker.attachView(it) }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    private fun loadConfig() {
        config = AdapterManager.instance.getAdapter(AdSdk.INMOBI, adFormat)?.takeIf { configType.isInstance(it) } as InMobiFormatConfig?
    }

    companion object {
        private fun createFeatures(params: AdNetworkParams, adFormat: AdFormat) = AdFeaturesManager(
            FeaturesParams(
                params.eventBus,
                params.scope,
                AdSdk.INMOBI,
                emptyList(),
                adFormat,
                params.mediatorExtraData.sdkOrigin,
                params.mediatorExtraData.defaultId,
                null
            )
        )
    }
}
