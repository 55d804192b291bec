/*
 * Verifies AdMost rewarded ads and reports their display. verifyAd lets the base wrapper run first
 * and stops early when the SDK check yields a reason. Otherwise it builds an AdInfo2, resolves a
 * network adapter through AdNetworkAdapterFactory, and stores the state and handler in inherited
 * fields. loadVerifiedAd later reports display through that stored handler, so it depends on
 * verifyAd having run first on the same wrapper; with no stored handler, only the base call
 * happens. Every path that cannot obtain a status returns DO_NOT_WAIT.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMostRewardedAdapter(mediationParams: MediationParams) :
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

        // isBlocked has already told the listener the ad was not verified, so the caller is told
        // not to wait.
        if (isBlocked(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id becomes an empty string here.
        val adParams = createAdParams(
            adObject,
            mediationUnitId ?: "",
            adContent
        ).apply {
            setAdObject(adContent)
            // The network cid wins over the mediation cid; when both are null, the unit id is set
            // to null.
            setAdUnitId(adNetworkCid ?: mediationCid)
            setExtras(extraData, this@AdMostRewardedAdapter.format)
            setMediationId(adNetworkUnitId)
            setSdk(adNetworkSdk)
        }

        val adHandle = createAdNetworkParams(adObject, adParams, mediationEvent)
        val state = AdNetworkAdapterFactory.resolveAndCreateAdapter(adHandle)
        // adState is assigned even when null, which drops any state left from an earlier
        // verification.
        adState = state
        if (state != null) {
            val adNetworkHandler = state.adapter
            adHandler = adNetworkHandler
            adNetworkHandler?.let { handler ->
                handler.onAdLoaded(state.ensureAdObject())
                // This returns from verifyAd itself, not just the lambda; a null status from the
                // handler maps to DO_NOT_WAIT.
                return handler.getVerificationStatus() ?: VerificationStatus.DO_NOT_WAIT
            }
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Always tags the params as ADMOST and REWARDED, whatever SDK was passed to verifyAd; the
     * apply block there then overwrites the SDK and other fields.
     */
    fun createAdParams(
        view: Any,
        unitId: String?,
        excludedData: Any?
    ): AdInfo2 {
        return AdInfo2(
            AdSdk.ADMOST,
            view,
            AdFormat.REWARDED,
            unitId,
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
        // Display is forwarded only after the base call finishes.
        adHandler?.onAdDisplayed(adObject)
    }

    /**
     * A non-null reason from checkAdapterSupport sends one onAdNotVerified callback with the SDK
     * id, SDK name and current wall-clock millis, then returns true; a null reason returns false
     * with no callback.
     */
    fun isBlocked(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        checkAdapterSupport(adNetworkSdk)?.let { reason ->
            listener?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }
}
