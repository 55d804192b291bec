package p.haeg.mediation

import java.lang.ref.WeakReference

class AdapterFactory {
    
    fun createAdapter(adLoadParams: AdNetworkParams): AdEventListener {
        // The bid loader registers itself as the loaded ad before loading the winning bid, and it
        // gets only a weak reference to that ad.
        val bidLoader = PrebidBidLoader(adLoadParams).apply {
            adLoadParams.setLoadedAd(this)
            setAdRef(WeakReference(adLoadParams.loadedAd))
        }
        // isVideoAd is read after setAdRef returns and picks between the two interstitial
        // adapters.
        return if(bidLoader.isVideoAd())
            PrebidInterstitialAdapter3(adLoadParams)
        else PrebidInterstitialAdapter2(adLoadParams)
    }
}
