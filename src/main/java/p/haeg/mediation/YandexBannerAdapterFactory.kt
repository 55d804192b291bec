/*
 * Picks the verifier for a loaded Yandex banner. A probe built from the banner config inspects the
 * ad: a creative WebView selects the MRAID adapter, and anything else selects the plain banner
 * adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexBannerAdapterFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener {
        val adapterManager = AdapterManager.getInstance()
        val adaptType = AdSdk.YANDEX
        val adFormat = AdFormat.BANNER
        val bannerConfig = adapterManager.getAdapter(adaptType, adFormat) as? BannerJsonAd
        val yandexBannerProbe = YandexBannerProbe(bannerConfig)
        yandexBannerProbe.setAdRef(WeakReference(adNetworkParams.loadedAd))
        // The probe is the params' ad holder, which both adapters below read as their extractor.
        adNetworkParams.adHolder = yandexBannerProbe
        // isReady is false when the config is missing or the ad was already collected, so those
        // cases also go to YandexBannerAdapter.
        return if (yandexBannerProbe.isReady()) {
            YandexBannerMraidAdapter(adNetworkParams)
        } else {
            YandexBannerAdapter(
                adNetworkParams
            )
        }
    }
}
