package p.haeg.mediation

import java.lang.ref.WeakReference

class AdapterFactory2 {

    fun    createAdapter(adNetworkParams: AdNetworkParams): AdEventListener
    {
        val prebidLoaderBidLoader = PrebidBidLoader(adNetworkParams)
        adNetworkParams.bidLoader = prebidLoaderBidLoader
        // The winning bid is loaded before isAvailable is checked, and that check picks which
        // banner adapter is returned.
        prebidLoaderBidLoader.loadWinningBid(WeakReference(adNetworkParams.loadedAd))
        return if(prebidLoaderBidLoader.isAvailable()){
            PrebidBannerNetwork(adNetworkParams)
        }else{
            PrebidBannerAdapter2(adNetworkParams)
        }

    }
}
