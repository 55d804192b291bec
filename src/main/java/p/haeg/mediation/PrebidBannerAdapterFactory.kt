package p.haeg.mediation

import java.lang.ref.WeakReference

class PrebidBannerAdapterFactory {

    fun    createAdapter(adNetworkParams: AdNetworkParams): AdEventListener
    {
        val prebidLoaderBidLoader = PrebidBidLoader(adNetworkParams)
        adNetworkParams.adHolder = prebidLoaderBidLoader
        // The winning bid is loaded before isVideoAd is checked, and that check picks which
        // banner adapter is returned.
        prebidLoaderBidLoader.setAdRef(WeakReference(adNetworkParams.loadedAd))
        return if(prebidLoaderBidLoader.isVideoAd()){
            PrebidBannerNetwork(adNetworkParams)
        }else{
            PrebidMraidBannerAdapter(adNetworkParams)
        }

    }
}
