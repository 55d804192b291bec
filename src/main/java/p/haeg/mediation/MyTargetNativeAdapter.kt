/*
 * Prepares a myTarget native ad for tracking. prepareAd builds mediator extra data keyed by the
 * ad's source, resolves a network adapter from it, and copies that adapter's request and network
 * config. buildAdInstance reads the network config, so it relies on prepareAd having set it.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.nativeads.NativeAd
import org.json.JSONObject

internal class MyTargetNativeAdapter(mediationParams: MediationParams) : BaseAdAdapter<NativeAd>(mediationParams, null) {
    override fun getAdPayload(): Any? =
        null

    fun getAdSource(ad: NativeAd?): String{
        // A null ad or a missing source yields an empty string.
        return ad?.adSource ?: ""
    }

    override fun buildAdInstance(nativeAd: NativeAd, extractedData: JSONObject?): AdPayload {
        return AdPayload(getAdSource(nativeAd), adNetworkConfig!!.adSdk)
    }

    override fun prepareAd(nativeAd: NativeAd) {
        val adData = MediatorExtraData(
            AdSdk.MYTARGET,
            nativeAd,
            AdFormat.NATIVE,
            getAdSource(nativeAd)
        ).apply {
            mediationId = getAdSource(nativeAd)
        }

        val trackingData = createTrackingData(nativeAd, adData, "MyTargetMediationAdapter")

        adConfig = AdNetworkAdapterFactory.resolveAndCreateAdapter(trackingData)
        // When the resolved config is skipped or has no handler, the request and network configs
        // keep their previous values.
        if (shouldSkip(adConfig, "MyTargetMediationAdapter")) return
        
        val handler = adConfig?.handler ?: return
        adRequestConfig = handler.adRequestConfig
        adNetworkConfig = handler.adNetworkConfig
    }
}
