/*
 * Verifies a Bigo interstitial loaded through a mediator. The constructor loads the Bigo
 * interstitial config from AdapterManager and then calls setupAd with the loaded ad. When the ad
 * loads, its WebView is searched for asynchronously within the config's "wv" depth and attached to
 * the display tracker. When the ad displays, an activity is handed to the wrapper and published as
 * ON_AD_ACTIVITY_DISPLAYED.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BigoInterstitialVerifier(
    params: AdNetworkParams
) : BaseFullscreenAdapter(
    params,
    createFeatures(params),
    false
) {

    companion object {
        /**
         * Bigo's full-screen activity class names. They are passed to the features manager and to
         * containsAdActivity on display.
         */
        private fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }

        private fun createFeatures(params: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    params.eventBus,
                    params.scope,
                    AdSdk.BIGO_ADS,
                    getActivityClassNames(),
                    AdFormat.INTERSTITIAL,
                    params.mediatorExtraData.sdkOrigin,
                    params.mediatorExtraData.defaultId,
                    null
                )
            )
        }
    }

    /**
     * Declared above init, so this null initializer runs before loadConfig. Moving it below init
     * would wipe the loaded config.
     */
    private var interstitialConfig: BigoInterstitialConfig? = null

    init {
        loadConfig()
        // Runs after loadConfig, so prepareAd can find the config and build the wrapper.
        setupAd(
            params.loadedAd,
            params.mediatorExtraData,
            null,
            null
        )
    }

    private fun forwardWebView(adapter: BigoInterstitialVerifier, webView: WebView?) {
        adapter.displayTracker.attachView(webView)
    }

    override fun onAdDisplayed(eventAdObject: Any?) {
        super.onAdDisplayed(eventAdObject)
        containsAdActivity(getActivityClassNames()).let {
            // Fall back to the current foreground activity when the event does not carry one
            val activity =
                if (eventAdObject is Activity) eventAdObject else ReflectionUtils.getCurrentActivity()
            adWrapper.onActivityAttached(activity)
            eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        }
    }

    /**
     * Without the ad, the mediator data or a loaded config, no wrapper is built and adWrapper
     * keeps its previous value.
     */
    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        adView ?: return
        mediatorExtraData ?: return
        interstitialConfig?.let {
            adWrapper = BigoAdWrapper(
                adView,
                AdFormat.INTERSTITIAL,
                mediatorExtraData,
                BigoAdAdapter(
                    AdFormat.INTERSTITIAL, it,
                    AdKey.BIGO_INTERSTITIAL_DATA
                )
            )
        }
    }

    /**
     * The config is reloaded when tracking pauses, so later binds read what AdapterManager holds now.
     */
    override fun pauseTracking() {
        super.pauseTracking()
        // Re-reads the config after the base class pauses tracking. Later prepareAd and WebView
        // searches then use what AdapterManager holds at that point.
        loadConfig()
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        // The search is cached under BIGO_INTERSTITIAL_WV. With no config loaded, the depth passed
        // is null. The found WebView, possibly null, goes to attachView.
        DeepSearch.findCachedAsync(
            AdKey.BIGO_INTERSTITIAL_WV,
            WebView::class.java,
            eventAdObject,
            interstitialConfig?.wvDetails?.md
        ) {
            forwardWebView(this, it)
        }
    }

    private fun loadConfig() {
        // The non-null cast throws if AdapterManager returns null or a different config type for
        // Bigo interstitials.
        interstitialConfig = AdapterManager.instance.getAdapter(
            AdSdk.BIGO_ADS,
            AdFormat.INTERSTITIAL
        ) as BigoInterstitialConfig
    }
}
