/*
 * Fetches a DTBAdResponse from in-app bidding in three layers. Params unwrap to extra data, extra
 * data unwraps to format and defaultId, and the base call asks getAmazonObject. Each layer returns
 * null on null input, and the base also returns null when the class is absent or the object is of
 * another type.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.bnazon.device.ads.DTBAdResponse

internal object DtbResponseProvider {

    fun fetchDtbResponse(
        inAppBidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): DTBAdResponse? {
        // Checked before the is test below, which needs the class to be loaded.
        if (AppUtils.classExists("com.bnazon.device.ads.DTBAdResponse").not()) return null
        val amazonObject = inAppBidding?.getAmazonObject(adFormat, mediationAdUnitId)
        return if (amazonObject is DTBAdResponse) {
            amazonObject
        } else {
            null
        }
    }

    fun fetchDtbResponseByExtra(
        inAppBidding: InAppBidding?,
        mediatorExtraData: AdData?
    ): DTBAdResponse? {
        return mediatorExtraData?.let {
            fetchDtbResponse(
                inAppBidding,
                it.format,
                it.defaultId
            )
        }
    }


    fun fetchDtbResponseByParams(adNetworkParams: AdNetworkParams?): DTBAdResponse? {
        return adNetworkParams?.let {
            fetchDtbResponseByExtra(it.inAppBidding, it.mediatorExtraData)
        }
    }
}
