/*
 * Verifies Appodeal interstitials through a network adapter chosen by AdNetworkAdapterFactory.
 * verifyAd runs the base check first, then stops early when checkAdapterSupport gives a reason.
 * Otherwise it builds AdInfo2 params, asks the factory for an adapter, and keeps that adapter in
 * adHandler. loadVerifiedAd runs the base handling and then passes the display on to whatever
 * adHandler holds, so it depends on verifyAd having set it.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealInterstitialVerifier(mediationParams: MediationParams) :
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
        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationEvent
        )
        // Unsupported network: the listener has already been told, so the caller should not wait
        // for a verdict.
        if (reportIfNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // The params' ad object is set to adContent, and the unit id prefers the network creative
        // id: adNetworkCid null with mediationCid "m1" gives "m1".
        val networkParams =
            createNetworkParams(adObject, mediationUnitId.orEmpty(), adContent)
                .apply {
                    setAdObject(adContent)
                    setAdUnitId(adNetworkCid ?: mediationCid)
                    setExtras(extraData, this@AppodealInterstitialVerifier.format)
                    setMediationId(adNetworkUnitId)
                    setSdk(adNetworkSdk)
                }

        val loaded = AdNetworkAdapterFactory.resolveAndCreateAdapter(
            createAdNetworkParams(
                adObject, networkParams, mediationEvent
            )
        )
        val adapter = loaded?.adapter
        adHandler = adapter
        // With no resolved adapter nothing can judge the ad, so DO_NOT_WAIT; otherwise the adapter
        // receives the ad object and its own status is returned.
        return when (adapter) {
            null -> {
                VerificationStatus.DO_NOT_WAIT
            }

            else -> {
                adapter.onAdLoaded(loaded?.ensureAdObject())
                adapter.getVerificationStatus()
            }
        }
    }

    override fun loadVerifiedAd(adObject: Any, adContent: String?, adNetworkSdk: AdSdk, mediationUnitId: String?, adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any>?, displayMediationEvent: AdQualityListener?) {
        super.loadVerifiedAd(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, displayMediationEvent)
        adHandler?.onAdDisplayed(adObject)
    }

    /**
     * When checkAdapterSupport yields a reason, the listener, if set, gets a not-verified
     * interstitial report with the SDK's id, name and the current time, and true is returned; a
     * null reason returns false.
     */
    fun reportIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val reason: DirectMediationAdNotVerifyReason? = checkAdapterSupport(adNetworkSdk)
        reason?.let {
            adNetworkSdk.id.let { id ->
                listener?.onAdNotVerified(
                    adObject,
                    AdFormat.INTERSTITIAL,
                    it, id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis()
                )
                return true
            }
        }
        return false
    }

    /**
     * excludedData is not used, and the params always name Appodeal and the interstitial format,
     * whatever SDK the caller passed.
     */
    fun createNetworkParams(view: Any, unitId: String, excludedData: Any?): AdInfo2 {
        return AdInfo2(AdSdk.APPODEAL, view, AdFormat.INTERSTITIAL, unitId)
    }
}
