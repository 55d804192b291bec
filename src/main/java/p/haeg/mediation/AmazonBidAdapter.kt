/*
 * Adapts an Amazon in-app bidding result to the AdBase contract. Creative and bid ids are looked
 * up on demand through DtbResponseProvider from the bidding object and extra data. Unit id,
 * placement, container, size and configured SDK come straight from the extra data. Missing values
 * fall back to an empty string, null, a default banner size or AdSdk.NONE.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class AmazonBidAdapter(
    private val inAppBidding: InAppBidding,
    private val amazonConfig: AdConfigHolder,
    private val mediatorExtraData: AdInfo2?
) : AdBase() {

    override fun resolveValue(objectToSearch: Any?): String {
        return DtbResponseProvider.fetchDtbResponseByExtra(inAppBidding, mediatorExtraData)?.crid ?: ""
    }



    override fun onAdLoaded(data: Any?) {
        //Not in use
    }



    override fun onReset() {
        //Not in use
    }


    override fun releaseResources() {
        // When the bidding object is also a ViewGroup, its hierarchy listener is detached before
        // the base release so it stops receiving callbacks; the extra data is cleared afterwards.
        if (inAppBidding is ViewGroup)
            inAppBidding.setOnHierarchyChangeListener(null)
        super.releaseResources()
        mediatorExtraData?.clear()
    }



    /**
     * Applies when the payload tag is null, empty or only whitespace; any non-blank tag rejects
     * this adapter.
     */
    override fun isAvailableFor(params: AdPayload): Boolean {
        return params.tag?.isBlank() ?: true
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.AMAZON
    }

    override fun getNetworkName(): String? {
        return null
    }

    /**
     * Repeats the provider lookup on every call, so the id follows the current response; it is an
     * empty string when no response is found.
     */
    fun getBidId(): String {
        return DtbResponseProvider.fetchDtbResponseByExtra(inAppBidding, mediatorExtraData)?.bidId
            ?: ""
    }

    override fun getAdCallback(): Nothing? {
        return null
    }

    override fun getAdType(): AdType {
        return AdType.MRAID
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData?.defaultId ?: ""
    }

    override fun getPlacement(): String? {
        return mediatorExtraData?.creativeId
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData?.adObjectRef as? ViewGroup
    }

    override fun getAdFormatConfig(): AdSizes {
        return mediatorExtraData?.getOrCreateSize(AdFormat.BANNER) ?: AdSizes(AdFormat.BANNER)
    }

    override fun resolveJsonValue(): Nothing? {
        return null
    }

    override fun getConfiguredAdSdk(): AdSdk {
        return mediatorExtraData?.sdkOrigin ?: AdSdk.NONE
    }

}
