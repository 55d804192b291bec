/*
 * Verifies XMediator ads, treating every ad as rewarded. verifyAd runs the base checks and returns
 * DO_NOT_WAIT for an unsupported network SDK. Otherwise it builds an AdInfo2 and asks
 * AdNetworkAdapterFactory for an adapter, whose handler is told of the load and supplies the
 * verification status. loadVerifiedAd must follow verifyAd: it forwards the display to the handler
 * that verifyAd stored, so without one it only makes the base call.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class XMediatorAdVerifier(mediationParams: MediationParams) : AbstractAdWrapper<Any>(mediationParams) {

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

        // An unsupported network is reported as not verified, and the caller is told not to wait.
        if (reportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        // Inside apply, adObject becomes the content string and the unit id prefers the network
        // cid over the mediation cid. The mediation id takes the network unit id. The qualified
        // this passes the verifier's format to setExtras rather than the one on AdInfo2.
        val adInfo = createAdParams(adObject, mediationUnitId ?: "", adContent).apply {
            this.adObject = adContent
            adUnitId = adNetworkCid ?: mediationCid
            setExtras(extraData, this@XMediatorAdVerifier.format)
            mediationId = adNetworkUnitId

            sdk = adNetworkSdk

        }

        val loadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(createAdNetworkParams(adObject, adInfo, mediationEvent))
        // adState is overwritten even with null, which drops any earlier load result.
        adState = loadResult
        if (loadResult != null) {
            val handler = loadResult.adapter
            adHandler = handler
            // The handler learns of the load before its status is read; a null handler or null
            // status falls through to DO_NOT_WAIT.
            handler?.onAdLoaded(loadResult.ensureAdObject())
            handler?.getVerificationStatus()?.let { return it }
        }
        return VerificationStatus.DO_NOT_WAIT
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
        displayMediationEvent: AdQualityListener?,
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

        // The display is forwarded after the base call, to the handler kept from verifyAd.
        adHandler?.onAdDisplayed(adObject)
    }

    private fun createAdParams(view: Any, unitId: String, excludedData: Any?) =
        AdInfo2(AdSdk.XMEDIATOR, view, AdFormat.REWARDED, unitId)

    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        // A non-null reason triggers a not-verified event carrying the SDK id, name and current
        // time; null returns false with no event.
        val reason = checkAdapterSupport(adNetworkSdk) ?: return false
        listener?.onAdNotVerified(
            adObject, AdFormat.REWARDED, reason,
            adNetworkSdk.id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis()
        )
        return true
    }
}
