/*
 * Wraps a Pangle ad for the verification flow. Ad unit, placement and SDK origin come from the
 * mediator's ad data, while the value, data and format class come from the given meta-data
 * extractor. onAdLoaded hands the extractor a weak reference to the loaded view (for a banner, the
 * PAGBannerAd's inner bannerView), and releaseResources lets the extractor drop its data.
 * Full-screen and banner formats take their format class from the extractor; other formats use the
 * native format class passed in.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

class PangleAdWrapper(
    private val mediatorExtraData: AdData,
    private val nativeFormatClass: AdFormatClass,
    private val adFormat: AdFormat,
    private val metaDataExtractor: BaseMetaDataExtractor<Any>,
) : AbstractAdSpec(), AdInstanceProvider {

    override fun releaseResources() {
        metaDataExtractor.release()
    }

    override fun onReset() {
    }

    private fun isPangleBannerView(nativeView: Any?): Boolean {
        // The is-check on PAGBannerAd is only evaluated when the class check passes, since &&
        // short-circuits.
        return AppUtils.classExists("com.cytedance.sdk.openadsdk.api.banner.PAGBannerAd")
                && nativeView is PAGBannerAd
    }

    override fun resolveJsonValue(): String? {
        return null
    }

    /**
     * This is whatever the extractor reports: PangleBannerMetaDataExtractor gives the creative id
     * it found, and PangleJsonDataLocator gives an empty string.
     */
    override fun resolveValue(objectToSearch: Any?): String {
        return metaDataExtractor.getPlacementId()
    }

    override fun onActivityAttached(activity: Activity) {

    }

    override fun getAdInstance(): AdFormatClass? {
        // For a Pangle banner, the extractor's format starts as NATIVE_BANNER_AD and becomes
        // UNIFIED_NATIVE_AD_WITH_VIDEO once its video mode applies.
        return when (adFormat) {
            AdFormat.BANNER,
            AdFormat.INTERSTITIAL,
            AdFormat.REWARDED,
                -> getAdCallback().getAdConfig()

            else -> nativeFormatClass
        }
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun getAdUnitId(): String {
        // Falls back to defaultId when the mediator gave no ad unit id.
        return mediatorExtraData.adUnitId ?: mediatorExtraData.defaultId
    }

    override fun getPlacement(): String? {
        return mediatorExtraData.creativeId
    }

    override fun getNetworkName(): String? {
        return null
    }

    override fun getContainer(): ViewGroup? {
        // An ad object that is a ViewGroup is the container itself. For a banner, a PAGBannerAd
        // yields its bannerView. Anything else, or a bannerView that is not a ViewGroup, gives
        // null.
        val returnView: Any? =
            if (mediatorExtraData.adObjectRef is ViewGroup) {
                mediatorExtraData.adObjectRef
            } else if (adFormat == AdFormat.BANNER) {
                if (!isPangleBannerView(mediatorExtraData.adObjectRef)) {
                    return null
                }
                val pangleBannerAd = mediatorExtraData.adObjectRef as PAGBannerAd
                val banner = pangleBannerAd.bannerView
                banner
            } else {
                return null
            }
        return if (returnView is ViewGroup) {
            returnView
        } else {
            null
        }
    }

    override fun getTemplate(): String? {
        return null
    }

    override fun onDestroy() {

    }

    override fun getAdFormatConfig(): AdSizes {
        return mediatorExtraData.getOrCreateSize(AdFormat.BANNER)
    }

    override fun getConfiguredAdSdk(): AdSdk {
        return mediatorExtraData.sdkOrigin
    }

    override fun getAdCallback(): BaseMetaDataExtractor<Any> {
        return metaDataExtractor
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Synchronized on the wrapper, so concurrent load callbacks hand the extractor their
        // references one at a time.
        synchronized(this) {
            val returnView = if (adFormat == AdFormat.BANNER && isPangleBannerView(adNetworkView)) {
                val pangleBannerAd = adNetworkView as PAGBannerAd
                pangleBannerAd.bannerView
            } else {
                adNetworkView
            }
            metaDataExtractor.setAdRef(WeakReference(returnView))
        }
    }
}
