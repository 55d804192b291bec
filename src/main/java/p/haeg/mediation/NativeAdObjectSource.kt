package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.lanlevio.mediation.MaxAd
import java.lang.ref.WeakReference

/**
 * A MAX native ad as the native flow reads it (AdNetworkAdapterFactory's AppLovin native branch):
 * the ad is held weakly, its unit, network, placement and creative come from the MaxAd, its
 * configured SDK and size from the ad's carrier.
 */
class NativeAdObjectSource(nativeAd: Any, private val adInfo: AdInfo2) : AdBase(), AdInstanceProvider {

    private val adRef = WeakReference(nativeAd)

    private val maxAd: MaxAd?
        get() = adRef.get() as? MaxAd

    override fun resolveValue(o: Any?): String? = maxAd?.creativeId ?: adInfo.creativeId

    override fun getAdCallback(): AdHolder<*>? = null

    override fun onReset() {
    }

    override fun resolveJsonValue(): String? = null

    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN

    override fun getNetworkName(): String? = maxAd?.networkName

    override fun getAdUnitId(): String? = maxAd?.adUnitId

    override fun getPlacement(): String? = maxAd?.networkPlacement

    override fun getTemplate(): String? = null

    override fun getAdFormatConfig(): AdSizes = adInfo.getOrCreateSize(AdFormat.NATIVE)

    override fun getConfiguredAdSdk(): AdSdk = adInfo.sdk

    override fun onAdLoaded(adObject: Any?) {
    }

    override fun getAdInstance(): AdFormatClass = AdFormatClass.NATIVE_AD

    override fun releaseResources() {
        super.releaseResources()
        adRef.clear()
    }
}
