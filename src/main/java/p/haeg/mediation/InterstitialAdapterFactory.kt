/*
 * Builds the event listener for a MyTarget interstitial. It wraps the loaded ad in a
 * NativeAdHandler and stores that holder on the params. It then chooses
 * MyTargetInterstitialHandler or MyTargetInterstitialAdapter2 based on the holder's isJsonType.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory {
    
    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdEventListener {

        val adFormat: AdFormat = AdFormat.INTERSTITIAL
        val adapter = AdapterManager.getInstance().getAdapter(
            AdSdk.MYTARGET, adFormat
        )
        // A registered adapter of any other type leaves mediationSdk null.
        val mediationSdk = if (adapter is InterstitialWebViewConfig)
            adapter else null
        val adHolder = NativeAdHandler(adFormat, mediationSdk)

        adHolder.setAdRef(WeakReference(adNetworkParams.loadedAd))
        // The holder is stored before either handler is built from adNetworkParams.
        adNetworkParams.adHolder = adHolder
        val useClientBidding = adHolder.isJsonType
        return if (useClientBidding) MyTargetInterstitialHandler(adNetworkParams)
        else MyTargetInterstitialAdapter2(adNetworkParams)

    }

}
