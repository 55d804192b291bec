/*
 * Connects a Prebid MRAID interstitial to the shared fullscreen checks. The constructor reads the
 * Prebid interstitial config and hands the loaded ad to setupAd, and prepareAd wraps the ad for
 * metadata extraction. The load and display callbacks search the ad object for its WebView and
 * dialog along paths taken from that config, so onReset re-reads the config, and a missing config
 * or missing details skips the search. releaseResources runs the base release, then unsubscribes
 * the dialog close handler.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidMraidInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(
        adNetworkParams,
        AdFeaturesManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.defaultId,
                null
            )
        ),
        false
    ) {

    private var prebidConfig: InterstitialJsonConfig? = null
    private val dialogController = DialogCloseHandler(adNetworkParams)

    init {
        loadPrebidConfig()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun onAdDisplayed(view: Any?) {
        super.onAdDisplayed(view)
        // The class check comes before the AdInterstitialDialog class reference below, so without
        // that Prebid rendering class the display callback skips the dialog search instead of
        // failing on the reference.
        if (AppUtils.classExists("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            prebidConfig?.dialogDetails?.let { details ->
                DeepSearch.findCachedAsync(AdObjectType.PREBID_INTERSTITIAL_MRAID_DIALOG, AdInterstitialDialog::class.java, view, details.md)
                { dialog ->
                    dialog?.let { eventListener.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, it) }
                }
            }
        }
    }


    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo?) {
        val prebidInAppBidding = PrebidInAppBidding(adView)
        adWrapper = PrebidAdInfo(prebidInAppBidding, adNetworkParams.adHolder as PrebidMetaDataExtractor, mediatorExtraData)
    }

    fun onReset() {
        loadPrebidConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        prebidConfig?.webViewDetails?.let {
            // The WebView found inside the loaded ad is attached to the display tracker; without
            // config details no view is attached.
            DeepSearch.findCachedAsync(AdObjectType.PREBID_INTERSTITIAL_MRAID_WEBVIEW, WebView::class.java, adNetworkView, it.md) {
                displayTracker.attachView(it)
            }
        }
    }

    fun destroyDialog() {
        dialogController.unsubscribe()
    }

    fun loadPrebidConfig() {
        // Called at construction and from onReset, so a config replaced in AdapterManager is used
        // by the next search.
        prebidConfig = AdapterManager.getInstance().getAdapter(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialJsonConfig
    }

    override fun releaseResources() {
        super.releaseResources()
        destroyDialog()
    }

}
