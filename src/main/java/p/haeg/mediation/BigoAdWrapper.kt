/*
 * Wraps a loaded Bigo ad so the generic ad base can query it. Placement, tag and creative ids, ad
 * type and config come from the metadata extractor. Unit id, placement, container and size come
 * from the mediator extra data. The ad is held only weakly, is handed to the extractor when
 * loading finishes, and is released together with the extractor and the extra data.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BigoAdWrapper(ad: Any, val adFormat: AdFormat, mediatorExtraData: MediatorExtraData, var extractor: BaseMetaDataExtractor<Any>) : AdInstanceProvider,  AdBase() {

    private val mediatorExtraData :MediatorExtraData

    init {
        this.mediatorExtraData = mediatorExtraData
        viewRef = WeakReference(ad)
    }

    override fun resolveValue(objectToSearch: Any?) = extractor.getPlacementId()

    override fun getAdCallback(): AdHolder<Any> = extractor

    override fun getAdInstance() = extractor.getAdConfig()

    override fun resolveJsonValue(): String? {
        return extractor.getTagId()
    }

    override fun getAdSdk(): AdSdk = AdSdk.BIGO_ADS
    override fun getNetworkName(): String? = ""
    /**
     * A null ad type from the extractor falls back to UNKNOWN.
     */
    override fun getAdType(): AdType = extractor.getAdType() ?: AdType.UNKNOWN
    override fun getConfiguredAdSdk(): AdSdk = mediatorExtraData.sdkOrigin
    override fun getAdUnitId(): String? = mediatorExtraData.adUnitId
    override fun getPlacement(): String? = mediatorExtraData.creativeId
    /**
     * Returns null when the stored ad object is not a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData.getAdObjectRef() as? ViewGroup
    override fun getTemplate(): String? = extractor.getCreativeId()
    override fun getAdFormatConfig(): AdSizes = mediatorExtraData.getOrCreateSize(adFormat)
    override fun onAdLoaded(data: Any?) {
        // Does nothing once releaseResources has dropped the reference.
        this.viewRef?.let { extractor.setAdRef(it) }
    }

    override fun onReset() {
        extractor.clear()
    }



    override fun releaseResources() {
        super.releaseResources()
        // Clearing the shared WeakReference, rather than only dropping the field, also empties the
        // reference the extractor was given in onAdLoaded.
        this.viewRef?.clear()
        viewRef = null
        mediatorExtraData.clear()
        extractor.release()
    }
}
