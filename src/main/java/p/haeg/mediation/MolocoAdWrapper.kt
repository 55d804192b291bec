/*
 * Wraps a Moloco ad object for the mediation engine, holding it weakly in viewRef and delegating
 * metadata work to the injected extractor. onAdLoaded passes that reference to the extractor.
 * Placement id, JSON data and ad type then come from the extractor, while SDK origin, ad unit id,
 * container and creative id come from mediatorExtraData. releaseResources drops the reference and
 * clears both the extra data and the extractor, after which onAdLoaded does nothing.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MolocoAdWrapper(
    ad: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdData,
    private val extractor: BaseMetaDataExtractor<Any>,
) : AdBase(), AdInstanceProvider {

    init {
        // A weak reference does not keep the ad object reachable on its own.
        viewRef = WeakReference(ad)
    }

    override fun onAdLoaded(data: Any?) {
        viewRef?.let { extractor.setAdRef(it) }
    }

    override fun getConfiguredAdSdk(): AdSdk {
        return mediatorExtraData.sdkOrigin
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.MOLOCO
    }

    override fun getAdFormatConfig(): AdSizes {
        return AdSizes(adFormat)
    }

    override fun getAdCallback(): AdHolder<Any> {
        return extractor
    }

    override fun getAdInstance(): AdFormatClass? {
        return extractor.getAdConfig()
    }

    override fun getAdType(): AdType {
        // Falls back to UNKNOWN when the extractor reports no type.
        return extractor.getAdType() ?: AdType.UNKNOWN
    }

    override fun getAdUnitId(): String? {
        return mediatorExtraData.adUnitId
    }

    override fun getNetworkName(): String {
        return ""
    }

    override fun resolveValue(objectToSearch: Any?): String {
        // Prefers the extractor's id. Only when that is empty does it ask mediatorExtraData for an
        // id keyed by the configured SDK and MOLOCO, returning an empty string if that is null
        // too.
        return extractor.getPlacementId().ifEmpty {
            mediatorExtraData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())
                ?: ""
        }
    }

    override fun resolveJsonValue(): String? {
        // Returns null when the extractor has no data or the data isn't a String.
        return extractor.getData() as? String
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData.adObjectRef as? ViewGroup
    }

    override fun getTemplate(): String? {
        return extractor.getData() as? String
    }

    override fun getPlacement(): String? {
        return mediatorExtraData.creativeId
    }

    override fun onReset() {
        extractor.clear()
    }

    override fun releaseResources() {
        // Clearing and then nulling the reference makes a later onAdLoaded skip setAdRef.
        viewRef?.clear()
        viewRef = null
        mediatorExtraData.clear()
        extractor.release()
    }
}
