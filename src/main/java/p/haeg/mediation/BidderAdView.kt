package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * The in-app bidder's ad as the Prebid factories read it: loading it finds, in the Prebid object's
 * bid response, the bid whose hb_cache_id or hb_uuid is the bidder's uuid and records its creative
 * id and markup; the markup's type picks the verifier: VAST (the native banner's video verifier), JSON
 * or HTML (MRAID).
 */
class BidderAdView(adNetworkParams: AdNetworkParams, val bidderUuid: String) :
    PrebidBidResolver(adNetworkParams) {

    fun loadBidderAdView(prebidObject: WeakReference<Any>) {
        prebidObjectRef = prebidObject
        setAdRef(prebidObject)
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        try {
            processAdView(adView, bidderUuid)
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
    }

    fun isNativeBanner(): Boolean = responseType == ResponseType.VAST

    fun isBannerNetwork(): Boolean = responseType == ResponseType.JSON
}
