/*
 * Implements InAppBidding by returning the constructor's prebidData for every Prebid request,
 * whatever the format or ad unit id, and null for Amazon and Nimbus requests.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidInAppBidding(private val prebidData: Any?) : InAppBidding {
    override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }

    override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }

    override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any? {
        return prebidData
    }
}
