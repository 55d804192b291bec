package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Ad info that reads ids, type and network from the Prebid extractor. Without mediator data, the
 * unit id is empty, the size defaults to banner and the configured SDK is NONE.
 */
class PrebidAdInfo(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: PrebidMetaDataExtractor,
    private val mediatorExtraData: MediatorExtraData? = null,
    private val nativeFormatClass: AdType2? = null
) : AdBase(), AdInstanceProvider {

    override fun getPlacement(objectToSearch: Any?): String {
        return dataExtractor.placementName
    }

    override fun onAdDisplayed() {
    }

    override val resolveValue: String
        get() = dataExtractor.biddingId

    override val adSdk: AdSdk
        get() = AdSdk.PREBID

    override val adType: AdType
        get() = dataExtractor.adType

    override val adUnitId: String
        get() = mediatorExtraData?.defaultId ?: ""

    override val creativeId: String?
        get() = mediatorExtraData?.creativeId

    override val container: ViewGroup?
        get() = mediatorExtraData?.adObjectRef as? ViewGroup

    override val networkName: String
        get() = dataExtractor.networkName

    override val adFormatConfig: AdSizes
        get() = mediatorExtraData?.getOrCreateSize(AdFormat.BANNER) ?: AdSizes(AdFormat.BANNER)

    override val configuredAdSdk: AdSdk
        get() = mediatorExtraData?.sdkOrigin ?: AdSdk.NONE

    override val nativeAdObject: Nothing?
        get() = null

    override fun getAdInstance() = nativeFormatClass

    override fun getDataExtractor() = dataExtractor

    override fun onAdLoaded(adObject: Any?) {
        // Held weakly so the resolved Prebid object does not outlive the ad. The adObject argument
        // is not used.
        dataExtractor.prebidObjectRef = WeakReference(
            PrebidObjectResolver.getPrebidObject(
                inAppBidding,
                mediatorExtraData
            )
        )
    }

    /**
     * The hierarchy listener is cleared only when the bidding object is a ViewGroup. Base release
     * runs before the mediator data is cleared.
     */
    override fun releaseResources() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.releaseResources()
        mediatorExtraData?.clear()
    }

}
