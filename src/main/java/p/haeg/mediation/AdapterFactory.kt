package p.haeg.mediation

import java.lang.ref.WeakReference

class AdapterFactory {
    
    fun createAdapter(adLoadParams: AdNetworkParams): AdEventListener {
        // The bid loader is the params' ad holder, which the verifiers read, and it gets only a
        // weak reference to the loaded ad.
        val bidLoader = PrebidBidLoader(adLoadParams).apply {
            adLoadParams.adHolder = this
            setAdRef(WeakReference(adLoadParams.loadedAd))
        }
        // isVideoAd is read after setAdRef returns and picks between the two interstitial
        // adapters.
        return if(bidLoader.isVideoAd())
            PrebidInterstitialVastAdapter(adLoadParams)
        else PrebidMraidInterstitialAdapter(adLoadParams)
    }
}
