/*
 * Adapts an in-app bidding ad to the AdBase contract, reporting itself as Nimbus and delegating
 * type, values, template and callback to the data extractor. The optional mediator data supplies
 * the configured SDK, unit ID, placement, sizes and container; when it is absent, the fallbacks
 * are AdSdk.NONE, an empty unit ID and a banner size.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class InAppBiddingAdapter(
    private val bidding: InAppBidding,
    val dataExtractor: NimbusDataExtractor,
    private val mediatorExtraData: AdInfo2? = null,
    private val adNativeFormatClass: AdFormatClass? = null
) : AdBase(), AdInstanceProvider {

    override fun getConfiguredAdSdk(): AdSdk {
        return mediatorExtraData?.sdkOrigin ?: AdSdk.NONE
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.NIMBUS
    }

    override fun getAdType(): AdType {
        return dataExtractor.adType
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The loaded view is ignored; the extractor receives a weak reference to the bidding
        // object instead.
        dataExtractor.setAdRef(WeakReference(bidding))
    }

    override fun resolveValue(objectToSearch: Any?): String {
        return dataExtractor.extractValue()
    }

    override fun getNetworkName(): Nothing? {
        return null
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData?.defaultId ?: ""
    }

    override fun getPlacement(): String? {
        return mediatorExtraData?.creativeId
    }

    override fun getAdFormatConfig(): AdSizes {
        return mediatorExtraData?.getOrCreateSize(AdFormat.BANNER)
            ?: AdSizes(AdFormat.BANNER)
    }

    override fun getAdInstance(): AdFormatClass? {
        return adNativeFormatClass
    }

    /**
     * This replaces the base lookup through viewRef, so the container comes only from the mediator
     * data's ad object.
     */
    override fun getContainer(): ViewGroup? {
        return mediatorExtraData?.adObjectRef as? ViewGroup
    }

    override fun getAdCallback(): AdHolder<*> {
        return dataExtractor
    }

    override fun getTemplate(): String? {
        return dataExtractor.getTemplate()
    }

    override fun resolveJsonValue(): String {
        return dataExtractor.extractJsonValue()
    }

    override fun onReset() {
    }

    override fun releaseResources() {
        // The super call runs first to clear the weak references and the hooked flag, and then the
        // mediator data is cleared.
        super.releaseResources()
        mediatorExtraData?.clear()
    }
}
