/*
 * Supplies Vungle native ads with a handler but no adapter: createAdapter always returns null, and
 * createHandler pairs a NativeAdJsonExtractor with a VungleAdWrapper built on ensureAdObject() and
 * a native VungleMetaDataExtractor.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleNativeHandler(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): Nothing? = null

    override fun createAdObject(): Any? {
        // Under MAX, AdMob or GAM mediation the loaded ad is wrapped as a Vungle native object.
        // Any other mediator uses it as is.
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM -> {
                VungleAdHelper.createBaseAd(
                    adNetworkParams.loadedAd, AdFormat.NATIVE, AdObjectType.VUNGLE_NATIVE_OBJECT
                )
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    override fun createHandler(): AdHandler? {
        // Each call builds a new handler with its own extractor, so extraction state is not shared
        // between handlers.
        return AdHandler(
            NativeAdJsonExtractor(),
            VungleAdWrapper(
                ensureAdObject(),
                adNetworkParams.mediatorExtraData,
                AdFormat.NATIVE,
                VungleMetaDataExtractor(AdFormat.NATIVE)
            )
        )
    }
}
