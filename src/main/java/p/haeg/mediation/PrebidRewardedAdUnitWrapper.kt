/*
 * Wraps a Prebid RewardedAdUnit so that its callbacks reach both the SDK's checking adapter and
 * the publisher's listener. The constructor reads the Prebid rewarded config, takes the publisher
 * listener if it is a RewardedAdUnitListener, builds the internal listener and then calls
 * initialize. On load, a Prebid-direct ad gets an adapter from the adapter factory. Any other ad
 * is treated as GAM-rendered: the GAM RewardedAd found inside it goes to a GamRewardedAdWrapper,
 * whose callbacks are mapped back to the Prebid unit. While that wrapper exists, getAdResult
 * reports its result; resetState drops it and re-reads the config.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.bds.AdError
import com.google.android.gms.bds.FullScreenContentCallback
import com.google.android.gms.bds.LoadAdError
import com.google.android.gms.bds.rewarded.RewardedAd
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler

internal class PrebidRewardedAdUnitWrapper(private val mediationParams: MediationParams) :
    AdLoaderBase<RewardedAdUnit>(mediationParams) {
    /**
     * Prebid rewarded config holding the search paths for the event handler and the GAM ad; the
     * as? cast leaves it null when the registered adapter is not a RewardedConfig.
     */
    private var adDataSource: RewardedConfig? = null

    /**
     * Assigned by createListener in init, which runs before initialize.
     */
    private lateinit var internalAdListener: RewardedAdUnitListener

    /**
     * Publisher's listener, or null when the publisher passed a listener of another type; each
     * call on it is skipped when it is null.
     */
    private var externalListener: RewardedAdUnitListener? = null
    /** The GAM hook that checks the ad when GAM renders it: its verdict is this ad unit's. */
    private var gamAdapter: GamRewardedAdWrapper? = null

    init {
        loadAdDataSource()
        externalListener = mediationParams.publisherListener as? RewardedAdUnitListener
        createListener()
        initialize()
    }

    /**
     * Builds the ad network data, resolving the creative id from the Prebid event handler.
     */
    fun buildAdNetworkData(
        view: RewardedAdUnit,
        creativeId: String?,
        excludedData: Any?
    ) = AdInfo2(
        AdSdk.PREBID,
        view,
        AdFormat.REWARDED,
    ).apply {
        // The creative id comes from the RewardedEventHandler found inside the ad unit along the
        // config's path; with no config or no handler found it stays null.
        this.creativeId = DeepSearch.findFirst(RewardedEventHandler::class.java, view, adDataSource?.eventDetails?.md)
            ?.let { PrebidAdResolver.resolveCreativeId(it) }
    }

    /**
     * Example: after a GAM-rendered load gamAdapter is set and its result is returned; after
     * resetState or a Prebid-direct load it is null and the base result is used.
     */
    override fun getAdResult(): AdResult = gamAdapter?.adResult ?: super.getAdResult()

    override fun resetState() {
        super.resetState()
        gamAdapter = null
        loadAdDataSource()
    }

    override fun onResume() {}

    override fun onPause() {}

    override fun getInternalListener() = internalAdListener

    /**
     * Creates the listener that forwards Prebid events to the ad adapter and to the external listener.
     */
    fun createListener() {
        internalAdListener = object : RewardedAdUnitListener {
            // For GAM-rendered ads, GAM callbacks are mapped back to the Prebid unit, so the
            // external listener sees a single ad unit. adEventListener gets none of these events.
            fun createGamLoadCallback(prebidAd: RewardedAdUnit, gamAd: RewardedAd?): RewardedAdLoadCallback {
                // The fullscreen callback is installed only when a GAM RewardedAd was found;
                // otherwise show-time events of the GAM ad are not forwarded.
                gamAd?.let {
                    it.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            externalListener?.onAdClicked(prebidAd)
                        }

                        override fun onAdDismissedFullScreenContent() {
                            externalListener?.onAdClosed(prebidAd)
                        }

                        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                            externalListener?.onAdFailed(
                                prebidAd,
                                AdException("SDK internal error", gamError.message)
                            )
                        }

                        override fun onAdImpression() {
                        }

                        override fun onAdShowedFullScreenContent() {
                            externalListener?.onAdDisplayed(prebidAd)
                        }
                    }
                }
                // This load callback is passed as the publisher listener in the params of the GAM
                // wrapper, so load success or failure is reported to the external listener against
                // the Prebid unit.
                return object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(gamError: LoadAdError) {
                        externalListener?.onAdFailed(
                            prebidAd,
                            AdException("SDK internal error", gamError.message)
                        )
                    }

                    override fun onAdLoaded(gamAd: RewardedAd) {
                        externalListener?.onAdLoaded(prebidAd)
                    }
                }
            }

            fun prepareAd(ad: RewardedAdUnit) {
                try {
                    // Both optional arguments are null; the creative id is resolved inside
                    // buildAdNetworkData.
                    val adNetworkData = buildAdNetworkData(ad, null, null)
                    // The carrier's mediator SDK (sdkOrigin) is AdSdk.PREBID from its constructor.
                    val adParams =
                        createAdNetworkParams(ad, adNetworkData, "PrebidRewardedAdapter")
                    // When no adapter is created, adEventListener stays unset. Exceptions are only
                    // logged, so the external onAdLoaded call still runs afterwards.
                    adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(adParams)
                    // The created adapter becomes adEventListener, so the click, close and display
                    // events of this ad reach it afterwards.
                    adLoadResult?.let { loadedAdData ->
                        adEventListener = loadedAdData.adapter
                        adEventListener?.onAdLoaded(loadedAdData.ensureAdObject())
                    }
                } catch (exception: Exception) {
                    SdkLogger.logException(exception)
                }
            }

            /** Pass events **/

            override fun onAdClicked(ad: RewardedAdUnit?) {
                adEventListener?.onAdClicked()
                externalListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: RewardedAdUnit?) {
                // On close the adapter is told the ad closed and is then stopped, before the
                // publisher hears of it.
                adEventListener?.apply {
                    onAdClosed()
                    onStop()
                }
                externalListener?.onAdClosed(ad)
            }

            override fun onAdDisplayed(ad: RewardedAdUnit?) {
                // Analysis is disabled before either listener is notified.
                verificationReporter.disableAnalysis()
                adEventListener?.onAdDisplayed(ad)
                externalListener?.onAdDisplayed(ad)
            }

            override fun onAdFailed(adUnit: RewardedAdUnit?, exception: AdException?) {
                // Failures go only to the publisher; the adapter gets no failure event.
                externalListener?.onAdFailed(adUnit, exception)
            }

            /** Prepare and start adapter **/

            override fun onAdLoaded(ad: RewardedAdUnit?) {
                // State from any earlier ad, including a GAM wrapper, is cleared and the config
                // re-read before the new ad is examined; a null ad leaves everything reset and
                // notifies no one.
                resetState()
                if (ad == null) {
                    return
                }

                // A Prebid-direct ad is prepared before the publisher's onAdLoaded, so the adapter
                // is in place when the publisher reacts.
                if (PrebidAdResolver.isPrebidDirect(ad)) {
                    prepareAd(ad)
                    externalListener?.onAdLoaded(ad)
                } else {
                    // On this path the publisher's onAdLoaded is not called directly; it can
                    // arrive only through the GAM load callback.
                    val gamAd = DeepSearch.findFirst(RewardedAd::class.java, ad, adDataSource?.adDetails?.md)
                    val gamCallback = createGamLoadCallback(ad, gamAd)
                    val clonedParams =
                        mediationParams.copy(adObject = AHGamRewardedAd(), publisherListener = gamCallback)
                    // onAdLoaded runs inside apply, before the assignment, so gamAdapter is still
                    // null while the wrapper handles the load; the GAM ad passed may be null.
                    gamAdapter = GamRewardedAdWrapper(clonedParams).apply { onAdLoaded(gamAd) }
                }
            }

            override fun onUserEarnedReward(ad: RewardedAdUnit?) {
                externalListener?.onUserEarnedReward(ad)
            }
        }
    }

    fun loadAdDataSource() {
        // Called at construction and on every reset, so a config replaced in AdapterManager is
        // picked up by the next ad.
        adDataSource = AdapterManager.getInstance().getAdapter(AdSdk.PREBID, AdFormat.REWARDED) as? RewardedConfig
    }
}
