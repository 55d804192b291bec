/*
 * Verifies custom-mediation interstitial ads. It builds an AdInfo2 event, resolves a network
 * adapter through AdNetworkAdapterFactory and asks that adapter for a verdict. verifyAd first runs
 * the base checks. It gives up early when the loaded SDK configuration is explicitly not in debug
 * mode, or when shouldBlockAd reports the network as unsupported. The resolved adapter is kept in
 * adState and adHandler, so that loadVerifiedAd can later tell it the ad was displayed. Every path
 * that produces no verdict returns DO_NOT_WAIT.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomMediationAdapter(mediationParams: MediationParams):
    AbstractAdWrapper<Any>(mediationParams) {


    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationEvent: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, mediationEvent)
        val configuration = SdkManager.sdkConfiguration
        val debug = configuration?.debugSettings
        // Custom mediation is only allowed while the SDK runs in debug mode
        if (configuration != null && debug?.isDebug == false) {
            SdkLogger.logSevere("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }
        if (shouldBlockAd(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null mediationUnitId becomes an empty string here.
        val adEvent = createAdEvent(adObject, mediationUnitId.orEmpty(), adContent)
        adEvent.setAdObject(adContent)
        // adNetworkCid takes precedence; mediationCid is used only when it is null.
        adEvent.setAdUnitId(adNetworkCid ?: mediationCid)
        adEvent.setExtras(extraData, format)
        adEvent.setMediationId(adNetworkUnitId)
        adEvent.setSdk(adNetworkSdk)
        val adHandle = createAdNetworkParams(adObject, adEvent, mediationEvent)
        val resolveResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(adHandle)
        // This is assigned even when resolution fails, so a null result replaces any earlier
        // state.
        adState = resolveResult
        if (resolveResult != null) {
            val handler = resolveResult.adapter
            adHandler = handler
            handler?.let {
                // The handler gets the loaded ad before its verification status is read. A null
                // status falls back to DO_NOT_WAIT.
                it.onAdLoaded(resolveResult.ensureAdObject())
                return it.getVerificationStatus()
                    ?: VerificationStatus.DO_NOT_WAIT
            }
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Always tags the event as AdSdk.CUSTOM and INTERSTITIAL. excludedData is not read.
     */
    fun createAdEvent (
        view: Any,
        unitId: String?,
        excludedData: Any?,
    ): AdInfo2 {
        return AdInfo2(
            AdSdk.CUSTOM,
            view,
            AdFormat.INTERSTITIAL,
            unitId
        )
    }

    override fun loadVerifiedAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.loadVerifiedAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            displayMediationEvent
        )
        // If verifyAd never resolved an adapter, adHandler is null and the display goes
        // unreported.
        adHandler?.onAdDisplayed(adObject)
    }

    /**
     * A non-null result from checkAdapterSupport blocks the ad and is passed to onAdNotVerified as
     * the reason. The method returns true even when listener is null.
     */
    fun shouldBlockAd(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val isAdapterSupported = checkAdapterSupport(adNetworkSdk)
        if (isAdapterSupported != null) {
            listener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                isAdapterSupported,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

}
