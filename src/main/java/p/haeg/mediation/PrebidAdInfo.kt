/*
 * Presents a Prebid in-app bidding ad through the AdBase contract. Creative id, ad type, callback
 * and video markup come from PrebidMetaDataExtractor, and unit id, container, size and configured
 * SDK come from the optional MediatorExtraData. onAdLoaded stores the resolved Prebid object on
 * the extractor, and onReset and releaseResources clear the extractor or the extra data.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class PrebidAdInfo(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: PrebidMetaDataExtractor,
    private val mediatorExtraData: MediatorExtraData? = null,
    private val nativeFormatClass: AdFormatClass? = null
) : AdBase(), AdInstanceProvider {

    /**
     * Placement and resolveValue both return the extractor's creative id, and resolveValue ignores
     * its argument.
     */
    override fun getPlacement(): String {
        return dataExtractor.creativeId
    }

    fun onAdDisplayed() {
    }

    override fun resolveValue(objectToSearch: Any?): String = dataExtractor.creativeId

    override fun getAdSdk(): AdSdk = AdSdk.PREBID

    override fun getAdType(): AdType = dataExtractor.adType

    /**
     * Without extra data the unit id is an empty string and the configured SDK is NONE.
     */
    override fun getAdUnitId(): String = mediatorExtraData?.defaultId ?: ""

    val creativeId: String?
        get() = mediatorExtraData?.creativeId

    override fun getContainer(): ViewGroup? = mediatorExtraData?.adObjectRef as? ViewGroup

    override fun getNetworkName(): String? = null

    /**
     * Without extra data a new banner-format AdSizes is returned, so callers never get null.
     */
    override fun getAdFormatConfig(): AdSizes = mediatorExtraData?.getOrCreateSize(AdFormat.BANNER) ?: AdSizes(AdFormat.BANNER)

    override fun getConfiguredAdSdk(): AdSdk = mediatorExtraData?.sdkOrigin ?: AdSdk.NONE

    val nativeAdObject: Nothing?
        get() = null

    override fun getAdInstance() = nativeFormatClass

    override fun getAdCallback(): AdHolder<*> = dataExtractor

    /** A video bid's markup (the VAST content the verifier checks when the ad loads); none for other bids. */
    override fun resolveJsonValue(): String? = (dataExtractor.data as? String)?.takeIf { dataExtractor.isVideoAd }

    override fun onReset() {
        dataExtractor.clear()
    }

    override fun onAdLoaded(adObject: Any?) {
        // The extractor holds the resolved Prebid object weakly, so this reference does not keep
        // it from being garbage collected.
        dataExtractor.prebidObjectRef = WeakReference(
            PrebidObjectResolver.getPrebidObject(
                inAppBidding,
                mediatorExtraData
            )
        )
    }

    /**
     * When the bidding object is a ViewGroup, its hierarchy listener is removed before the base
     * release and the clearing of the extra data.
     */
    override fun releaseResources() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.releaseResources()
        mediatorExtraData?.clear()
    }

}
