/*
 * A mediator hands each ad it loaded to verifyAd, which describes the ad, has
 * AdNetworkAdapterFactory build the filling network's verifier and stores the state and handler in
 * the base's adState and adHandler. loadVerifiedAd later reads adHandler to report the display, so
 * it reports only after a verifyAd has stored a handler. The one-line classes at the end bind a
 * mediator SDK to this shared logic.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk

/**
 * The mediator-side verifier of one mediator for the format the builder stamped on the params:
 * what the per-format verifiers of AdMost, Appodeal, Custom and XMediator do (the mediator hands
 * over each ad its waterfall loaded, verifyAd resolves the filling network's verifier, and
 * loadVerifiedAd reports the display to it), for the mediator/format pairs without a class of
 * their own. Custom mediation runs only while the SDK is in debug mode, as for its interstitials.
 */
open class MediatorAdVerifier(mediationParams: MediationParams, private val mediatorSdk: AdSdk) :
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
        // Comparing with false means that a missing configuration or missing debug settings (null)
        // lets custom mediation run; only a setting that is explicitly not debug stops it.
        if (mediatorSdk == AdSdk.CUSTOM && SdkManager.sdkConfiguration?.debugSettings?.isDebug == false) {
            SdkLogger.logSevere("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }
        // A non-null reason ends verification: the listener gets the reason with the current time,
        // and the mediator is told not to wait.
        checkAdapterSupport(adNetworkSdk)?.let { reason ->
            listener?.onAdNotVerified(adObject, format, reason, adNetworkSdk.id, adNetworkSdk.getName(), System.currentTimeMillis())
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null mediation unit id becomes an empty string, and the network's cid wins over the
        // mediation cid; for example, adNetworkCid null and mediationCid "m1" gives "m1".
        val adInfo = AdInfo2(mediatorSdk, adObject, format, mediationUnitId ?: "").apply {
            setAdObject(adContent)
            setAdUnitId(adNetworkCid ?: mediationCid)
            setExtras(extraData, format)
            setMediationId(adNetworkUnitId)
            setSdk(adNetworkSdk)
        }
        // State is stored before the null check, so a failed resolution leaves adState null rather
        // than holding an earlier ad's state.
        val state = AdNetworkAdapterFactory.resolveAndCreateAdapter(createAdNetworkParams(adObject, adInfo, mediationEvent))
        adState = state
        // With no adapter there is nothing to wait for; adHandler is not touched on this path.
        val handler = state?.adapter ?: return VerificationStatus.DO_NOT_WAIT
        adHandler = handler
        // The handler's own status, given after it has seen the loaded ad, decides whether the
        // mediator waits.
        handler.onAdLoaded(state.ensureAdObject())
        return handler.getVerificationStatus()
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
        super.loadVerifiedAd(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, displayMediationEvent)
        // This is the handler stored by verifyAd; nothing is reported when none was stored.
        adHandler?.onAdDisplayed(adObject)
    }
}

/**
 * Each subclass fixes only the mediator SDK; the format comes from the params the builder stamped.
 */
class AdMostBannerAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.ADMOST)

class AdMostInterstitialAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.ADMOST)

class AppodealRewardedAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.APPODEAL)

class AutomatticBannerAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.AUTOMATTIC)

class AutomatticInterstitialAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.AUTOMATTIC)

class AutomatticRewardedAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.AUTOMATTIC)

class CustomBannerAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.CUSTOM)

class CustomRewardedAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.CUSTOM)

class XMediatorBannerAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.XMEDIATOR)

class XMediatorInterstitialAdapter(mediationParams: MediationParams) : MediatorAdVerifier(mediationParams, AdSdk.XMEDIATOR)
