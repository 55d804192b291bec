package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class InterstitialAdapterFactory2 {
    fun createAdapter(
        adNetworkParams: AdNetworkParams
    ): AdEventListener {
        val vungleAd =
            VungleMetaDataExtractor(AdFormat.INTERSTITIAL).also {
                // setAdRef must read loadedAd before it is overwritten with the extractor. Both
                // adapters then receive the extractor, not the raw ad.
                it.setAdRef(
                    WeakReference(
                        adNetworkParams.loadedAd
                    )
                )
                adNetworkParams.loadedAd = it
            }

        // isJsonAd is read after setAdRef, so it reflects the wrapped ad.
        return if (vungleAd.isJsonAd) {
            VungleInterstitialJsonAdNetwork(adNetworkParams)
        } else VungleInterstitialAd(adNetworkParams)
    }
}
