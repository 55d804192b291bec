/*
 * Turns a loaded MAX native ad into tracking for the network that served it. prepareAd builds
 * AdData from the ad and chooses an adapter class name. It then asks AdNetworkAdapterFactory for
 * an adapter and, unless shouldSkip rejects it, adopts that adapter's handler configs.
 * buildAdInstance reads adNetworkConfig, so its payload reflects whatever prepareAd last
 * installed.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.lanlevio.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdLoader(mediationParams: MediationParams) : BaseAdAdapter<MaxAd>(mediationParams, null) {

    /**
     * The payload pairs the ad unit id with adNetworkConfig.adSdk, which is the resolved network
     * once prepareAd has replaced adNetworkConfig.
     */
    override fun buildAdInstance(nativeAd: MaxAd, extractedData: JSONObject?): AdPayload {
        return AdPayload(
            nativeAd.adUnitId,
            adNetworkConfig.adSdk
        )
    }

    override fun getAdPayload(): Any? = null

    override fun prepareAd(nativeAd: MaxAd) {
        val adData = AdData(
            AdSdk.MAX,
            nativeAd,
            AdFormat.NATIVE,
            nativeAd.adUnitId
        )
            .apply {
                // The ad-unit slot is set to the creative id, while the mediation id holds the MAX
                // ad unit id.
                setAdUnitId(nativeAd.creativeId)
                setMediationId(nativeAd.adUnitId)
                setBundle(AdWaterfallHelper.getWaterfallCredentials(nativeAd))
            }

        // With InAppBidding present, an "adapter_class" entry in the waterfall bundle wins; a
        // missing bundle or key falls back to the name read from the ad.
        val adapterClassName = if (InAppBidding != null) {
            adData.bundle?.getString("adapter_class")
                ?: AdWaterfallHelper.getAdapterClassName(nativeAd)
        } else AdWaterfallHelper.getAdapterClassName(nativeAd)

        val trackingData = createTrackingData(
            nativeAd,
            adData,
            adapterClassName
        )

        adConfig = AdNetworkAdapterFactory.resolveAndCreateAdapter(trackingData)
        // Returning here leaves adRequestConfig and adNetworkConfig as they were; adConfig has
        // already been replaced.
        if (shouldSkip(adConfig, adapterClassName)) return

        // If no adapter or handler was resolved, both configs also stay unchanged.
        adConfig?.handler?.let { handler ->
            adRequestConfig = handler.adRequestConfig
            adNetworkConfig = handler.adNetworkConfig
        }
    }

}
