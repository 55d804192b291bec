package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Checks a full-screen ad of the Google mobile ads SDK (AdMob or GAM): once the ad is shown, the creative's WebView
 * (held by the shown ad, else found in the SDK's AdActivity once it is on top) goes to the display tracker. The
 * subclass wraps the ad for its format.
 */
abstract class GmaFullscreenAdapter(params: AdNetworkParams, adSdk: AdSdk, adFormat: AdFormat) :
    BaseFullscreenAdapter(
        params,
        AdFeaturesManager(
            FeaturesParams(
                params.eventBus,
                params.scope,
                adSdk,
                listOf(AD_ACTIVITY),
                adFormat,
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

    override fun onAdDisplayed(eventAdObject: Any?) {
        super.onAdDisplayed(eventAdObject)
        // The shown ad holds the WebView its creative renders in.
        DeepSearch.findFirst(WebView::class.java, eventAdObject, SEARCH_DEPTH)?.let { displayTracker.attachView(it) }
        if (!AppUtils.classExists(AD_ACTIVITY)) return
        val poller = RefDynamicPollerConfigAdNetworksDetails()
        DynamicPoller.create(
            PollerConfig(poller.initialDelayMS, poller.timeoutMS, poller.delayMultiplayer, adNetworkParams.scope),
            { ReflectionUtils.getCurrentActivity()?.takeIf { it.javaClass.name == AD_ACTIVITY } }
        ) { activity: Activity? ->
            activity ?: return@create
            adWrapper?.onActivityAttached(activity)
            eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
            if (displayTracker.webView == null) {
                WebViewFinder.findWebView(activity)?.let { displayTracker.attachView(it) }
            }
        }
    }

    companion object {
        const val AD_ACTIVITY = "com.google.android.gms.bds.AdActivity"
        private const val SEARCH_DEPTH = 3
    }
}
