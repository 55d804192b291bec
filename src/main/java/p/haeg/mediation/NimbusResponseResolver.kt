/*
 * Looks up a NimbusResponse through InAppBidding for a format and a mediation ad unit id. Two
 * wrappers take these values from AdInfo2 or from AdNetworkParams. A null input at any level gives
 * null, and so does the whole lookup when the Nimbus class is absent.
 */
package p.haeg.mediation

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object NimbusResponseResolver {

    fun getNimbusResponse(
        inAppBidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? =

        if (AppUtils.classExists("com.adsbynimbus.request.NimbusResponse")) {

            // An object of any other type becomes null through the safe cast.
            inAppBidding?.getNimbusObject(adFormat, mediationAdUnitId) as? NimbusResponse
        } else null


    fun getNimbusResponseFromExtra(inAppBidding: InAppBidding?, extra: AdInfo2?): NimbusResponse? {

        return extra?.let {
            getNimbusResponse(inAppBidding, it.format, it.defaultId)
        }

    }

    fun getNimbusResponseFromParams(adNetworkParams: AdNetworkParams?): NimbusResponse? {

        return adNetworkParams?.let {
            getNimbusResponseFromExtra(it.inAppBidding, it.mediatorExtraData)
        }

    }

}
