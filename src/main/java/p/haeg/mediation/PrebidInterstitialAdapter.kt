/*
 * Wraps a Prebid InterstitialAdUnit so its lifecycle events pass through internal tracking before
 * reaching the publisher's listener. On each load the adapter resets its state and then takes one
 * of two paths. A Prebid-direct ad is resolved to an adapter through AdNetworkAdapterFactory, and
 * the publisher is told of the load at once. Otherwise the GAM interstitial is located inside the
 * unit by DeepSearch and wrapped in a GamInterstitialAdapter. That wrapper's callbacks forward GAM
 * events to the publisher as events of the Prebid unit, and its AdResult becomes this adapter's
 * result.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.bds.AdError
import com.google.android.gms.bds.FullScreenContentCallback
import com.google.android.gms.bds.LoadAdError
import com.google.android.gms.bds.admanager.AdManagerInterstitialAd
import com.google.android.gms.bds.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

class PrebidInterstitialAdapter(private val mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAdUnit>(mediationParams) {

    /**
     * Set once, by createInternalListener in init.
     */
    private lateinit var internalAdListener: InterstitialAdUnitListener
    /**
     * Null when the publisher listener is not an InterstitialAdUnitListener; publisher callbacks
     * are then dropped.
     */
    private val adListener: InterstitialAdUnitListener?
    private var prebidWrapper: AdDetailsConfig? = null
    /** The GAM hook that checks the ad when GAM renders it: its verdict is this ad unit's. */
    private var gamAdapter: GamInterstitialAdapter? = null

    init {
        loadPrebidWrapper()
        adListener = mediationParams.publisherListener as? InterstitialAdUnitListener
        // This must run before anything calls getInternalListener, because reading the lateinit
        // field earlier throws.
        createInternalListener()
        initialize()
    }

    override fun getInternalListener(): InterstitialAdUnitListener {
        return internalAdListener
    }

    /**
     * Once a GAM ad has been wrapped, that wrapper's result is reported; otherwise the base result
     * is used.
     */
    override fun getAdResult(): AdResult = gamAdapter?.adResult ?: super.getAdResult()

    fun createAdEvent(
        view: InterstitialAdUnit,
        creativeId: String?,
        excludedData: Any?
    ): AdInfo2 {

        val details = prebidWrapper?.eventDetails
        // md is read from eventDetails here, while onAdLoaded reads adDetails. Both are null when
        // no AdDetailsConfig is registered for Prebid.
        val md = details?.md
        val eventListener = DeepSearch.findFirst(InterstitialEventHandler::class.java, view, md)
        // The id comes from the first InterstitialEventHandler found inside the unit, and is null
        // when none is found.
        val creativeId = eventListener?.let { PrebidAdResolver.resolveCreativeId(it) }

        return AdInfo2(
            AdSdk.PREBID,
            view,
            AdFormat.INTERSTITIAL,
            creativeId
        )
    }

    /**
     * Drops the GAM wrapper and reloads the config, so a new load does not reuse the previous ad's
     * state.
     */
    override fun resetState() {
        super.resetState()
        gamAdapter = null
        loadPrebidWrapper()
    }

    fun onDestroy() {
        // Empty implementation
    }

    override fun onPause() {
        // Empty implementation
    }

    /**
     * The cast yields null when the adapter registered for PREBID is not an AdDetailsConfig.
     */
    private fun loadPrebidWrapper() {
        prebidWrapper = AdapterManager.getInstance().getAdapter(
            AdSdk.PREBID, AdFormat.INTERSTITIAL
        ) as? AdDetailsConfig
    }

    private fun createInternalListener() {
        internalAdListener = object : InterstitialAdUnitListener {
            override fun onAdLoaded(ad: InterstitialAdUnit?) {
                // This runs before the null check, so even a null ad clears the previous GAM
                // wrapper.
                resetState()

                if (ad == null) return

                // If handlePrebidLoad fails, it logs the exception and returns normally, so the
                // publisher still gets onAdLoaded.
                if (PrebidAdResolver.isPrebidDirect(ad)) {
                    handlePrebidLoad(ad)
                    adListener?.onAdLoaded(ad)
                    return
                }

                // Handle GAM content
                val details = prebidWrapper?.adDetails
                val md = details?.md
                // gamAd may be null. createGamCallback then sets no full-screen callback, but the
                // wrapper is still created.
                val gamAd = DeepSearch.findFirst(AdManagerInterstitialAd::class.java, ad, md)
                // This callback becomes the GAM wrapper's publisher listener. For GAM content, the
                // publisher's onAdLoaded therefore comes from GamLoadCallback rather than from
                // this method.
                val callback = createGamCallback(ad, gamAd)
                gamAdapter = GamInterstitialAdapter(
                    mediationParams.copy(
                        publisherListener = callback,
                        adObject = AHGamInterstitialAd(),
                    )
                ).apply { setAdObject(gamAd) }


            }

            override fun onAdFailed(interstitialAdUnit: InterstitialAdUnit?, exception: AdException?) {
                adListener?.onAdFailed(interstitialAdUnit, exception)
            }

            override fun onAdDisplayed(interstitialAdUnit: InterstitialAdUnit?) {
                // Analysis is turned off before the display is forwarded.
                verificationReporter.disableAnalysis()
                adEventListener?.onAdDisplayed(interstitialAdUnit)
                adListener?.onAdDisplayed(interstitialAdUnit)
            }

            override fun onAdClicked(interstitialAdUnit: InterstitialAdUnit?) {
                adEventListener?.onAdClicked()
                adListener?.onAdClicked(interstitialAdUnit)
            }

            override fun onAdClosed(interstitialAdUnit: InterstitialAdUnit?) {
                adEventListener?.onAdClosed()
                // The internal adapter gets onAdClosed and then onStop, before the publisher hears
                // of the close.
                adEventListener?.onStop()
                adListener?.onAdClosed(interstitialAdUnit)
            }

            private fun handlePrebidLoad(ad: InterstitialAdUnit) {
                try {
                    val adNetworkParams = createAdNetworkParams(
                        ad,
                        createAdEvent(ad, null, null),
                        "PrebidInterstitialAdapter"
                    )
                    // The result is stored even when null. A non-null result replaces
                    // adEventListener with the resolved adapter, which then receives the loaded
                    // ad.
                    adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(
                        adNetworkParams
                    )
                    adLoadResult?.let {
                        this@PrebidInterstitialAdapter.adEventListener = it.adapter
                        adEventListener?.onAdLoaded(it.ensureAdObject())
                    }
                } catch (e: Exception) {
                    SdkLogger.logException(e)
                }
            }

            private fun createGamCallback(
                prebidAd: InterstitialAdUnit,
                gamAd: AdManagerInterstitialAd?
            ): AdManagerInterstitialAdLoadCallback {
                // Replaces any full-screen callback the GAM ad already had.
                gamAd?.fullScreenContentCallback = GamFullScreenCallback(this@PrebidInterstitialAdapter, prebidAd)
                return GamLoadCallback(this@PrebidInterstitialAdapter, prebidAd)
            }
        }
    }

    /**
     * Turns GAM load results into publisher calls on the Prebid unit; the GAM ad itself is not
     * passed on.
     */
    private class GamLoadCallback(
        private val outerAdapter: PrebidInterstitialAdapter,
        private val adUnit: InterstitialAdUnit
    ) : AdManagerInterstitialAdLoadCallback() {

        override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
            outerAdapter.adListener?.onAdLoaded(adUnit)
        }

        override fun onAdFailedToLoad(
            gamError: LoadAdError
        ) {
            outerAdapter.adListener?.onAdFailed(
                adUnit,
                AdException("SDK internal error", gamError.message),
            )
        }
    }

    /**
     * Maps GAM full-screen events to the publisher listener only; adEventListener is not called,
     * and impressions are not forwarded.
     */
    private class GamFullScreenCallback(
        private val outerAdapter: PrebidInterstitialAdapter,
        private val adUnit: InterstitialAdUnit
    ) : FullScreenContentCallback() {

        override fun onAdClicked() {
            outerAdapter.adListener?.onAdClicked(adUnit)
        }

        override fun onAdDismissedFullScreenContent() {
            outerAdapter.adListener?.onAdClosed(adUnit)
        }

        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
            outerAdapter.adListener?.onAdFailed(
                adUnit,
                AdException("SDK internal error", gamError.message)
            )
        }

        override fun onAdImpression() {
        }

        override fun onAdShowedFullScreenContent() {
            outerAdapter.adListener?.onAdDisplayed(adUnit)
        }
    }
}
