/*
 * Verifies Appodeal banner ads by resolving a network-specific adapter for the loaded ad and then
 * telling that adapter when the ad is shown. verifyAd first reports and skips ad networks that
 * fail the adapter support check. It then builds an AdInfo2 describing the ad, resolves the
 * adapter through AdNetworkAdapterFactory and stores it in adState and adHandler. loadVerifiedAd
 * relies on that stored handler, so it has an effect only after verifyAd found an adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AppodealVerifier(
    mediationParams: MediationParams
) : AbstractAdWrapper<Any>(mediationParams) {


    /**
     * excludedData is not used, and the sdk set here is replaced by the caller's sdk in verifyAd.
     */
    fun createMediatorData(view: Any, unitId: String?, excludedData: Any?): AdInfo2 {
        return AdInfo2(
            AdSdk.APPODEAL,
            view,
            AdFormat.BANNER,
            unitId
        )
    }

    override fun verifyAd(
        adTarget: Any,
        adContent: String?,
        sdk: AdSdk,
        mediationAdUnitId: String?,
        adNetworkUnitId: String?,
        mediationPlacementId: String?,
        adNetworkPlacementId: String?,
        extraParams: Map<String, Any>?,
        timeoutListener: AdQualityTimeoutListener?
    ): VerificationStatus? {
        super.verifyAd(
            adTarget,
            adContent,
            sdk,
            mediationAdUnitId,
            adNetworkUnitId,
            mediationPlacementId,
            adNetworkPlacementId,
            extraParams,
            timeoutListener
        )

        if (shouldSkipVerification(sdk, adTarget)) return VerificationStatus.DO_NOT_WAIT

        val mediatorData = createMediatorData(adTarget, mediationAdUnitId.orEmpty(), adContent)

        mediatorData.setAdObject(adContent)
        // The network placement wins; the mediation placement is used only when that one is null.
        mediatorData.setAdUnitId(adNetworkPlacementId ?: mediationPlacementId)
        mediatorData.setExtras(extraParams, format)
        mediatorData.mediationId = adNetworkUnitId
        mediatorData.sdk = sdk

        val result = AdNetworkAdapterFactory.resolveAndCreateAdapter(
            createAdNetworkParams(adTarget, mediatorData, timeoutListener)
        )
        adState = result
        adHandler = result?.adapter
        // Gives the adapter's status only when an adapter exists, onAdLoaded returns non-null and
        // the status itself is non-null. Every other path yields DO_NOT_WAIT, so this method never
        // returns null.
        return adHandler?.onAdLoaded(adState?.ensureAdObject())?.let {
            adHandler?.getVerificationStatus()
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun loadVerifiedAd(
        adTarget: Any,
        adContent: String?,
        sdk: AdSdk,
        mediationAdUnitId: String?,
        adNetworkUnitId: String?,
        mediationPlacementId: String?,
        adNetworkPlacementId: String?,
        extraParams: Map<String, Any>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.loadVerifiedAd(
            adTarget,
            adContent,
            sdk,
            mediationAdUnitId,
            adNetworkUnitId,
            mediationPlacementId,
            adNetworkPlacementId,
            extraParams,
            displayMediationEvent
        )
        // Uses the handler stored by the latest verifyAd; without one, this call does nothing.
        adHandler?.onAdDisplayed(adTarget)
    }

    fun shouldSkipVerification(sdk: AdSdk, adTarget: Any): Boolean {
        checkAdapterSupport(sdk)?.let { reason ->
            listener?.onAdNotVerified(
                adTarget, AdFormat.BANNER, reason, sdk.id,
                sdk.getName(), System.currentTimeMillis()
            )
            return true
        }
        return false
    }

}
