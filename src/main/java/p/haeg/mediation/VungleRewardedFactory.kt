/*
 * Picks the listener for a Vungle rewarded ad. A VungleMetaDataExtractor that holds a weak
 * reference to the loaded ad becomes the params' adHolder, and its isSupported result selects
 * VungleRewardedAdapter or else VungleRewardedMraidAdapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class VungleRewardedFactory {
    fun createRewardedAdapter(adNetworkParams: AdNetworkParams): AdEventListener {
        val metadataExtractor = VungleMetaDataExtractor(AdFormat.REWARDED)
        metadataExtractor.setAdRef(WeakReference(adNetworkParams.loadedAd))
        adNetworkParams.adHolder = metadataExtractor
        val isSupportedVersion = metadataExtractor.isSupported()
        return if (isSupportedVersion) VungleRewardedAdapter(adNetworkParams) else VungleRewardedMraidAdapter(adNetworkParams)
    }

}
