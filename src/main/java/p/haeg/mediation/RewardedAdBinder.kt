/*
 * Adapts one ad to AdBase and AdInstanceProvider by answering each query from one of two sources:
 * ad unit, placement, container, size and configured SDK come from mediatorExtraData, while type,
 * callback, template, config and placement id come from the extractor. releaseResources clears
 * both.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * The wrapper of a Yandex ad (banner, interstitial, rewarded): the ad is held weakly and handed to
 * the extractor on load; ids come from the mediator's data, the creative's values from the
 * extractor.
 */
class RewardedAdBinder(
    adObject: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdData,
    private val extractor: BaseMetaDataExtractor<Any>
) : AdBase(), AdInstanceProvider {

    init {
        viewRef = WeakReference(adObject)
    }

    override fun onAdLoaded(adObject: Any?) {
        // The adObject argument is ignored; the extractor gets the reference captured at
        // construction, or nothing if viewRef is null.
        viewRef?.let { extractor.setAdRef(it) }
    }

    override fun getAdSdk(): AdSdk = AdSdk.YANDEX

    override fun getAdType(): AdType = extractor.getAdType() ?: AdType.UNKNOWN

    override fun getAdCallback(): AdHolder<*> = extractor

    override fun getAdUnitId(): String? = mediatorExtraData.adUnitId

    override fun getPlacement(): String? = mediatorExtraData.creativeId

    /**
     * Null when the mediator's ad object is not a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData.adObjectRef as? ViewGroup

    override fun getTemplate(): String? = extractor.getTagId()

    override fun onReset() {
        extractor.clear()
    }

    override fun getAdInstance(): AdFormatClass? = extractor.getAdConfig()

    override fun getAdFormatConfig(): AdSizes = mediatorExtraData.getOrCreateSize(adFormat)

    override fun getConfiguredAdSdk(): AdSdk = mediatorExtraData.sdkOrigin

    override fun getNetworkName(): String? = null

    /**
     * Non-string or null data falls through to the tag id.
     */
    override fun resolveJsonValue(): String? = extractor.getData() as? String ?: extractor.getTagId()

    /**
     * objectToSearch is unused; the value always comes from the extractor.
     */
    override fun resolveValue(objectToSearch: Any?): String = extractor.getPlacementId()

    override fun releaseResources() {
        super.releaseResources()
        extractor.release()
        mediatorExtraData.clear()
    }
}
