/*
 * Supplies the myTarget native ad for verification. Under MAX, GAM, AdMost or AdMob, the BaseAd is
 * searched for inside the loaded ad with the native config's obj settings. Any other origin uses
 * the loaded ad directly. createHandler pairs the native JSON extractor with a MyTargetExtractor
 * over the ad object, and no adapter is made.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.common.BaseAd

class MyTargetNativeHandler(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): Nothing? {
        return null
    }

    /**
     * Read lazily, so AdapterManager is queried only when a search or the handler needs it. The
     * cast requires the registered native adapter to be a MyTargetNativeConfig.
     */
    private val nativeConfig by lazy {
        AdapterManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.NATIVE) as MyTargetNativeConfig
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX, AdSdk.GAM, AdSdk.ADMOST, AdSdk.ADMOB -> {
                createAd()
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    private fun createAd(): Any? {
        // Null is returned when BaseAd is absent, before the search code that names that class
        // runs.
        return if (AppUtils.classExists("com.nz.target.common.BaseAd")) {
            DeepSearch.findCached(
                AdObjectType.MYTARGET_NATIVE_AD_OBJECT,
                BaseAd::class.java,
                adNetworkParams.loadedAd,
                nativeConfig.objDetails.md
            )
        } else null
    }

    override fun createHandler(): AdHandler {
        // The same nativeConfig feeds both the object search and the NativeAdHandler.
        return AdHandler(
            MyTargetNativeAdJsonExtractor(),
            MyTargetExtractor(
                    ensureAdObject(),
                    AdFormat.NATIVE,
                    adNetworkParams.mediatorExtraData,
                    NativeAdHandler(AdFormat.NATIVE ,nativeConfig)
                )
            )
    }
}
