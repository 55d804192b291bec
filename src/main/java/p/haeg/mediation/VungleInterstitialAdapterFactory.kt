/*
 * Picks the adapter for a Vungle interstitial by the kind of content it carries. A
 * VungleMetaDataExtractor is built over the loaded ad and stored as the params' ad holder. The
 * JSON adapter is returned when the content parsed as a JSON object, and VungleInterstitialAd
 * otherwise.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class VungleInterstitialAdapterFactory {
    fun createAdapter(
        adNetworkParams: AdNetworkParams
    ): AdEventListener {
        val vungleAd =
            VungleMetaDataExtractor(AdFormat.INTERSTITIAL).also {
                // Both adapters then find the extractor as the params' ad holder.
                it.setAdRef(
                    WeakReference(
                        adNetworkParams.loadedAd
                    )
                )
                adNetworkParams.adHolder = it
            }

        // isJsonAd is false both for page content and when no content was found, so both cases go
        // to VungleInterstitialAd.
        return if (vungleAd.isJsonAd) {
            VungleInterstitialJsonAdNetwork(adNetworkParams)
        } else VungleInterstitialAd(adNetworkParams)
    }
}
