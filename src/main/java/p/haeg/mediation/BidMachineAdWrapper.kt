/*
 * Adapts a BidMachine ad to the AdBase interface, holding the ad object only weakly. On load, that
 * reference is handed to the extractor, which then answers type, tag, placement and config
 * queries, while the mediator's AdData supplies unit id, creative id, container, size and origin
 * SDK.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineAdWrapper(
    adObject: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdData,
    private val extractor: BaseMetaDataExtractor<Any>
) : AdBase(), AdInstanceProvider {

    /**
     * The ad is held through a WeakReference, so it can be collected; if viewRef is null,
     * onAdLoaded passes nothing to the extractor.
     */
    init {
        viewRef = WeakReference(adObject)
    }

    override fun onAdLoaded(data: Any?) {
        viewRef?.let {
            extractor.setAdRef(it)
        }
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.BID_MACHINE
    }

    override fun getAdType(): AdType {
        return extractor.getAdType() ?: AdType.UNKNOWN
    }

    override fun getAdCallback(): AdHolder<*> {
        return extractor
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getPlacement(): String? {
        return mediatorExtraData.creativeId
    }

    /**
     * Null when the mediator's ad object is not a ViewGroup.
     */
    override fun getContainer(): ViewGroup? {
        return mediatorExtraData.adObjectRef as? ViewGroup
    }

    override fun getTemplate(): String? {
        return extractor.getTagId()
    }

    override fun onReset() {
        extractor.clear()
    }

    override fun getAdInstance(): p.haeg.mediation.AdFormatClass? {
        return extractor.getAdConfig()
    }

    override fun getAdFormatConfig(): AdSizes {
        return mediatorExtraData.getOrCreateSize(adFormat)
    }

    override fun getConfiguredAdSdk(): AdSdk {
        return mediatorExtraData.sdkOrigin
    }

    override fun getNetworkName(): Nothing? {
        return null
    }

    override fun resolveJsonValue(): String? {
        return extractor.getTagId()
    }

    /**
     * Ignores objectToSearch and takes the placement id from the extractor.
     */
    override fun resolveValue(objectToSearch: Any?): String {
        return extractor.getPlacementId()
    }

    /**
     * Base cleanup runs first, then the extractor and the mediator data are cleared.
     */
    override fun releaseResources() {
        super.releaseResources()
        extractor.release()
        mediatorExtraData.clear()
    }
}
